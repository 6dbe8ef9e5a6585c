/*
 * Plain mutable record of book metadata (title, subtitle, author, publisher, year, rating, cover
 * address, summary and page count) with no behaviour; callers fill and read the public fields
 * directly.
 */
package com.torbedor.iReader.bookshelf.item;

import com.android.internal.util.Predicate;

public class BookInfo {

    /***
     * 书名
     */
    public String title;
    /***
     * 副标题
     */
    public String subtitle;
    /***
     * 作者
     */
    public String author;

    /***
     * 出版社
     */
    public String publisher;
    /***
     * 出版年份
     */
    public int year;
    /***
     * 评分
     */
    public int rating;
    /***
     * 封面地址
     */
    public String coverUrl;
    /**
     * Nothing is assigned in the constructor, so string fields stay null and numeric fields such
     * as year, rating and pageCount stay 0 until a caller fills them.
     */
    public String summary;
    public int pageCount;

    public BookInfo() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}

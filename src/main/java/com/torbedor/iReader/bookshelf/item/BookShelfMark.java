/*
 * Final plain record holding a name, a one-byte flag, an offset and a length. All are public and
 * the constructor sets none of them, so they start at null and 0 until callers assign them.
 */
package com.torbedor.iReader.bookshelf.item;

import com.android.internal.util.Predicate;

public final class BookShelfMark {
    public String name;
    public byte flag;
    public int offset;
    public int length;


    public BookShelfMark() {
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

/*
 * Mutable holder with public title, url, count, path, selected flag, index and level, and no
 * behaviour of its own; the constructor assigns nothing, so every field starts at null, 0 or
 * false.
 */
package com.torbedor.iReader.bookshelf.item;

import com.android.internal.util.Predicate;

public class BookShelfExtra {

    public BookShelfExtra() {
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

    public String title;

    public String url;

    public int count;

    public String path;

    public boolean selected;

    public int index;

    public int level;
}

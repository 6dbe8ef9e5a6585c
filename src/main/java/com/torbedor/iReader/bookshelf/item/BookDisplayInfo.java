/*
 * Plain mutable holder of display attributes with no behaviour: visibility and enabled flags, an
 * icon resource id, a width and height, a label and a text colour, all read and written directly
 * by callers.
 */
package com.torbedor.iReader.bookshelf.item;

import com.android.internal.util.Predicate;

public class BookDisplayInfo {

    /**
     * Both flags start false, so a new instance is hidden and disabled until a caller sets them.
     */
    public boolean visible = false;

    public boolean enabled = false;

    public int iconRes;

    public int width;

    public int height;

    public CharSequence label;

    public int textColor;

    public BookDisplayInfo() {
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

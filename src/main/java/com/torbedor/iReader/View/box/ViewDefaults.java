/*
 * Holds one shared integer constant, DEFAULT_VALUE, set to 100; the class keeps no state, and its
 * constructor sets nothing up.
 */
package com.torbedor.iReader.View.box;

import com.android.internal.util.Predicate;

public final class ViewDefaults {
    public static final int DEFAULT_VALUE = 100;

    public ViewDefaults() {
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

/*
 * Carries a per-instance state id, count and progress plus one process-wide visibility flag. The
 * STATE_ constants define the ids 0 to 4. The int constructor stores any value without checking it
 * against them, while the no-argument constructor resets to STATE_NORMAL with zero count and
 * progress.
 */
package com.torbedor.iReader.bookshelf.item;

import com.android.internal.util.Predicate;

public final class BookShelfState {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_EDITING = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_DONE = 4;

    public int stateId;
    public int count;
    public float progress;

    /** Whether the shelf screen has been built. */
    public static boolean sShelfVisible;

    /**
     * Writes the static flag, which is shared by all instances and callers rather than stored per
     * state object.
     */
    public static void setVisible(boolean visible) {
        sShelfVisible = visible;
    }

    /**
     * Stores the given id as is, so values outside 0 to 4 are kept; count and progress keep their
     * 0 defaults.
     */
    public BookShelfState(int state) {
        stateId = state;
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

    public BookShelfState() {
        stateId = STATE_NORMAL;
        count = 0;
        progress = 0;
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

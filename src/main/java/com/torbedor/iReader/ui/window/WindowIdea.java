package com.torbedor.iReader.ui.window;

import android.content.Context;

/**
 * The popup of the ideas on a paragraph or page; it grows in only when it has ideas to show.
 */
public class WindowIdea extends WindowSite {

    public WindowIdea(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);
    }

    public WindowIdea(Context context, int x, int y, int width, int height, boolean animate) {
        super(context, x, y, width, height);
        mAnimate = animate;
    }
}

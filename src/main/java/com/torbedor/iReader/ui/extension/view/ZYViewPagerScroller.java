/*
 * Replaces the duration of every startScroll with its own value, 250 ms unless setZYDuration
 * changes it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Page scroller whose scrolls all last the set duration.
 */
public class ZYViewPagerScroller extends Scroller {
    private int mDuration = 250;

    public ZYViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setZYDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a scroll requested for 600 ms still runs for mDuration ms.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}

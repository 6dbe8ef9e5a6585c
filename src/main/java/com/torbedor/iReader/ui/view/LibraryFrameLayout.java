/*
 * Scrolls its content up by an animated offset, and reports whether the last offset it was asked
 * for is zero.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 书城主体：上滚offset收起头部，offset为0时展开
 */
public class LibraryFrameLayout extends FrameLayout {

    private int mOffset;

    public LibraryFrameLayout(Context context) {
        super(context);
    }

    public LibraryFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int offset) {
        if (offset != mOffset) {
            mOffset = offset;
            // The animation starts from the view's current scrollY, not from the old offset, so a
            // call made mid-animation continues from where the view is; for example, 0 to 120 px
            // over 200 ms.
            ObjectAnimator.ofInt(this, "scrollY", getScrollY(), offset).setDuration(200).start();
        }
    }

    public boolean isExpanded() {
        return mOffset == 0;
    }
}

package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose over-scroll mode and top padding are set by code.
 */
public class OverScrollListView extends ListView {

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One of View.OVER_SCROLL_ALWAYS (0), IF_CONTENT_SCROLLS (1), NEVER (2). */
    public void setScrollMode(int mode) {
        setOverScrollMode(mode);
    }

    /** Shown where the list has no rows, also while it is pulled past its ends. */
    public void setOverScrollBackground(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}

/*
 * Adds nothing to RelativeLayout; its three constructors pass through to the matching superclass
 * ones, so it can be built in code or inflated from XML, with or without a style attribute.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the app's themed RelativeLayouts.
 */
public class ThemeRelativeLayout extends RelativeLayout {

    public ThemeRelativeLayout(Context context) {
        super(context);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

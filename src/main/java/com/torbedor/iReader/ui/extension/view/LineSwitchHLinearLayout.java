/*
 * Adds nothing to LinearLayout beyond the constructor; it declares the callback through which
 * tab-switching code reports the chosen tab index.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal row of switchable tabs.
 */
public class LineSwitchHLinearLayout extends LinearLayout {

    public interface ListenerSwitchTab {
        void onSwitchTab(int index);
    }

    public LineSwitchHLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

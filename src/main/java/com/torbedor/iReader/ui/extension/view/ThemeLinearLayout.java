/*
 * Keeps a drawable resource id. On each theme-change callback it reloads that drawable from
 * ThemeManager as the background, and setBackgroundID applies it at once. An id of 0 means there
 * is no themed background, and the current one is left alone.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * LinearLayout whose background follows the theme.
 */
public class ThemeLinearLayout extends LinearLayout implements OnThemeChangedListener {
    private int mBackgroundId;

    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundID(int resId) {
        mBackgroundId = resId;
        onThemeChanged(true);
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        if (mBackgroundId != 0) {
            setBackgroundDrawable(ThemeManager.getInstance().getDrawable(mBackgroundId));
        }
    }
}

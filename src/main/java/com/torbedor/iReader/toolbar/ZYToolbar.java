/*
 * Toolbar that places custom views by gravity, tints its icons and moves its content below a
 * translucent status bar. setImmersive tracks its state, so padding and height change only on a
 * real switch. onThemeChanged reapplies the themed background.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;

/**
 * Title bar of the app's pages.
 */
public class ZYToolbar extends Toolbar implements OnThemeChangedListener {
    /**
     * Records whether the status bar offset is currently added to the padding and height; it
     * starts false, with no offset applied.
     */
    private boolean mImmersive;

    public ZYToolbar(Context context) {
        super(context);
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZYToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With a translucent status bar the bar reaches under it, so its content moves down by the
     * status bar height.
     */
    public void setImmersive(boolean immersive) {
        // Calling twice with the same value returns here; otherwise two calls with true would add
        // the offset twice.
        if (mImmersive == immersive) {
            return;
        }
        mImmersive = immersive;
        // Example: with a 24 px status bar, top padding 0 and height 48, turning on gives padding
        // 24 and height 72, and turning off restores both. A wrap or match height (negative) or 0
        // is left alone.
        int offset = immersive ? Util.getStatusBarHeight() : -Util.getStatusBarHeight();
        setPadding(getPaddingLeft(), getPaddingTop() + offset, getPaddingRight(), getPaddingBottom());
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += offset;
            setLayoutParams(lp);
        }
    }

    public void addLeftView(View view, LayoutParams params) {
        // Overwrites any gravity the caller set in params.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        addView(view, params);
    }

    public void setCenterView(View view) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(view, params);
    }

    public void addCustomView(View view) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(view, params);
    }

    /**
     * Tints the navigation and overflow icons.
     */
    public void setColorFilter(int color) {
        Drawable navigation = getNavigationIcon();
        if (navigation != null) {
            // mutate keeps the tint from spreading to other drawables that share the same state.
            navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflow = getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }
}

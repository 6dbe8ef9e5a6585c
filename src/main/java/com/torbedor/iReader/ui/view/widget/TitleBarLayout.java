/*
 * Stacks three full-size layers in a frame, in drawing order: a shade hidden until
 * setShadeVisible, a title background in the theme colour at alpha 0, and a toolbar at the bottom.
 * Callers reach the background through getTitleContainer to raise its alpha, and the toolbar
 * through getToolbar.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;

/**
 * 叠在内容上方的标题栏：背景层（随滚动显示）、标题栏和顶部阴影
 */
public class TitleBarLayout extends FrameLayout {

    private View mTitleContainer;
    private ZYToolbar mToolbar;
    private View mShade;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShade = new View(context);
        // A vertical gradient, darker at the top and fading to transparent at the bottom.
        mShade.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x40000000, 0x00000000}));
        mShade.setVisibility(GONE);
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleContainer = new View(context);
        ColorDrawable background = new ColorDrawable(ThemeManager.getInstance().getColor(R.color.color_common_theme_background));
        // Starts fully transparent, so the content underneath shows through until a caller raises
        // the alpha.
        background.setAlpha(0);
        mTitleContainer.setBackgroundDrawable(background);
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mToolbar = new ZYToolbar(context);
        // Added last so it is drawn above the shade and the background.
        addView(mToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ZYToolbar getToolbar() {
        return mToolbar;
    }

    public View getTitleContainer() {
        return mTitleContainer;
    }

    public void setShadeVisible(boolean visible) {
        mShade.setVisibility(visible ? VISIBLE : GONE);
    }
}

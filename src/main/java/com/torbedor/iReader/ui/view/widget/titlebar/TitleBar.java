/*
 * A toolbar that shows its title in its own single-line TextView, added as a child at the start,
 * and places menu views at the end. setTitle and getTitle are overridden to use that TextView, and
 * the title setters style it directly.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbedor.iReader.toolbar.ZYToolbar;

/**
 * Title bar with its own title text at the start and menus (Menu) at the end.
 */
public class TitleBar extends ZYToolbar {
    private TextView mTitleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleView = new TextView(context);
        mTitleView.setSingleLine();
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTitleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Skips a call made while mTitleView is still null, as happens during construction before
        // the field is assigned.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setTitleSize(int sizeSp) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setTitleColor(ColorStateList color) {
        mTitleView.setTextColor(color);
    }

    public void setTitlePadding(int padding) {
        mTitleView.setPadding(padding, 0, padding, 0);
    }

    public void setContentInsetLeft(int inset) {
        // Changes only the start inset and keeps the current end inset.
        setContentInsetsAbsolute(inset, getContentInsetRight());
    }

    public void setTitleOnClickListenerWithoutWaterWave(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    public void setNavigationIconDefault() {
        setNavigationIcon(com.torbedor.iReader.R.drawable.titlebar_navi_back_icon);
    }

    /** The button that shows the navigation icon, null while there is none. */
    public View getNavigationView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches the image button whose drawable is the very object returned by
            // getNavigationIcon, not an equal copy.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == getNavigationIcon()) {
                return child;
            }
        }
        return null;
    }

    public void addMenu(Menu menu) {
        // The menu receives the context before getMenuView is called. Each menu view is added with
        // the menu's own margins, aligned to the end and centered vertically.
        menu.setContextRef(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL);
        lp.setMargins(menu.getLeftMargin(), menu.getTopMargin(), menu.getRightMargin(), menu.getBottomMargin());
        addView(menu.getMenuView(), lp);
    }
}

/*
 * Extends the center tab strip with fixed tabs, custom tab text size and padding, and a drawn
 * indicator. setViewPager registers a scroll listener that records the current page and scroll
 * fraction and then redraws. dispatchDraw paints the bottom border and an indicator placed between
 * the current tab and the next. The styling setters go through styleTabs, which rewrites the tab
 * TextViews held in the first child.
 */
package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.booklibrary.SlidingCenterTabStrip;

/**
 * A tab strip of fixed tabs with an indicator under the current tab that follows the pager's
 * scroll, and a border line along the bottom.
 */
public class SlidingTabStrip extends SlidingCenterTabStrip {

    public interface TabClickListener extends OnTabClickListener {
    }

    private final Paint mPaint = new Paint();
    private int mIndicatorColor;
    private int mIndicatorHeight;
    private int mBorderColor;
    private int mBorderHeight;
    /**
     * -1 here, like a text size of 0, means unset, and styleTabs then leaves that attribute of the
     * tabs alone.
     */
    private int mTabPadding = -1;
    private int mTextSize;
    private boolean mThemeEnabled;
    private int mPosition;
    private float mOffset;

    /**
     * Only scroll callbacks are used. position is the page to the left of the scroll, and
     * positionOffset is the fraction scrolled toward the next page, in [0, 1).
     */
    private final ViewPager.OnPageChangeListener mScrollListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPosition = position;
            mOffset = positionOffset;
            invalidate();
        }
    };

    public SlidingTabStrip(Context context) {
        super(context);
        setFixedTabs(true);
        setWillNotDraw(false);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setBottomBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setBottomBorderHeight(int height) {
        mBorderHeight = height;
        invalidate();
    }

    public void setTabPaddingLeftRight(int padding) {
        mTabPadding = padding;
        styleTabs();
    }

    /** In sp. */
    public void setTabTextSize(int size) {
        mTextSize = size;
        styleTabs();
    }

    /** Only an enabled strip follows the theme. */
    public void setThemeEnabled(boolean enabled) {
        mThemeEnabled = enabled;
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        if (mThemeEnabled) {
            super.onThemeChanged(isChanged);
        }
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        super.setViewPager(viewPager);
        // Removing first means a strip attached twice to the same pager still registers only one
        // listener.
        viewPager.removeOnPageChangeListener(mScrollListener);
        viewPager.addOnPageChangeListener(mScrollListener);
        // Seeds the position so the indicator sits under the current page before any scroll event
        // arrives.
        mPosition = viewPager.getCurrentItem();
        styleTabs();
    }

    private void styleTabs() {
        // Assumes the first child is the tab container and that every tab in it is a TextView.
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            if (mTextSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            }
            if (mTabPadding >= 0) {
                tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the border and indicator lie on top of the tabs. The
        // indicator is drawn after the border and covers it where they overlap.
        super.dispatchDraw(canvas);
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        mPaint.setColor(mBorderColor);
        canvas.drawRect(0, getHeight() - mBorderHeight, tabs.getWidth(), getHeight(), mPaint);
        View tab = tabs.getChildAt(mPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(mPosition + 1);
        if (next != null && mOffset > 0) {
            // Moves each edge toward the next tab by the scroll fraction. With the current tab at
            // 100 to 200, the next at 200 to 320 and an offset of 0.25, the indicator spans 125 to
            // 230.
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
    }
}

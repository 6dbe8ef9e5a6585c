/*
 * Builds a row of text tabs from a ViewPager's page titles inside a horizontal scroller, and keeps
 * the selected tab colored and scrolled to the center. setViewPager builds the tabs and hooks up
 * the page listener. From then on, page selection recolors and recenters the tabs, and every pager
 * event is passed on to a delegate. A tab tap goes to the tab click listener if one is set;
 * otherwise it switches the pager's page. Theme changes redo the coloring with the theme's current
 * colors.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;

/**
 * 书城频道标签条，选中的标签滚动到中间
 */
public class SlidingCenterTabStrip extends HorizontalScrollView implements OnThemeChangedListener {

    private LinearLayout mTabs;
    private ViewPager mViewPager;
    /**
     * Read only when tabs are built, so setFixedTabs must come before setViewPager to change their
     * layout.
     */
    private boolean mFixedTabs;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabClickListener mTabClickListener;

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Forwards every pager event to the delegate; only selection also updates the tabs.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingCenterTabStrip(Context context) {
        this(context, null);
    }

    public SlidingCenterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setFixedTabs(boolean fixedTabs) {
        mFixedTabs = fixedTabs;
        // Fill viewport stretches the tab row to the strip's width, so weighted tabs share it
        // equally.
        setFillViewport(fixedTabs);
    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setDelegateTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Removing the listener first keeps repeated setViewPager calls on the same pager from
        // registering it twice.
        viewPager.removeOnPageChangeListener(mPageListener);
        viewPager.addOnPageChangeListener(mPageListener);
        mTabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // A null adapter yields no tabs. Each tab captures its own position for its click handler.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClick(position);
                    } else {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            // Fixed tabs get width 0 and weight 1 to split the width equally. Otherwise each tab
            // is as wide as its text plus 12 dp on each side.
            mTabs.addView(tab, mFixedTabs ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colors and centers the current page's tab at once, without waiting for a page change.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * @return 选中的频道，适配器不是频道适配器时为null
     */
    public Channel getSelectedItem() {
        if (mViewPager == null || !(mViewPager.getAdapter() instanceof ChannelPagerAdapter)) {
            return null;
        }
        ChannelPagerAdapter adapter = (ChannelPagerAdapter) mViewPager.getAdapter();
        int position = mViewPager.getCurrentItem();
        // Returns null when the channel list is null or shorter than the current position.
        return adapter.getChannels() == null || position >= adapter.getChannels().size() ? null : adapter.getChannels().get(position);
    }

    private void selectTab(int position) {
        // Colors are read from the theme on each call, so a call after a theme change picks up the
        // new colors.
        int selectedColor = ThemeManager.getInstance().getColor(R.color.theme_big_title_color);
        int normalColor = ThemeManager.getInstance().getColor(R.color.color_common_text_primary);
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(i == position ? selectedColor : normalColor);
        }
        // getChildAt returns null for an out-of-range position, and then nothing is scrolled.
        final View selected = mTabs.getChildAt(position);
        if (selected != null) {
            // Posted so the scroll uses the tab's laid-out position. For example, a tab at left
            // 300 with width 100 in a 400 px strip scrolls to 300+50-200 = 150, putting its middle
            // at the strip's middle. The scroller keeps the value within its range.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft() + selected.getWidth() / 2 - getWidth() / 2, 0);
                }
            });
        }
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        if (mViewPager != null) {
            selectTab(mViewPager.getCurrentItem());
        }
    }
}

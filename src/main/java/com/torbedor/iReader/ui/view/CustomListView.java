/*
 * A ListView whose scroll across a header view drives a progress from 0 to 1. The progress fades
 * in the title container's background and shows the toolbar title once it is complete. The
 * constructor installs its own scroll listener; any listener set later becomes an extra one,
 * called after the progress update. When the status-bar state derived from progress changes, the
 * head offset listener is told. Progress only updates after setHeadView; setTitleView and
 * setStatusHeight affect the range and what changes.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torbedor.iReader.toolbar.ZYToolbar;

/**
 * 带沉浸式头部的列表：头部滚出时标题栏背景逐渐显示，并通知状态栏模式
 */
public class CustomListView extends ListView {

    private ZYToolbar mToolbar;
    private View mTitleContainer;
    private View mHeadView;
    private int mStatusHeight;
    private boolean mFontStatusColor;
    private float mProgress;
    /**
     * Boxed so that null means nothing has been reported yet, which forces the first state to be
     * sent.
     */
    private Boolean mStatusBarOpen;
    private OnHeadOffsetListener mHeadOffsetListener;
    private AbsListView.OnScrollListener mExtraScrollListener;

    public interface OnHeadOffsetListener {
        void onHeadOffsetChanged(boolean isStatusBarOpen);
    }

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super so the overridden setter below does not store this internal listener as the
        // extra one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mExtraScrollListener != null) {
                    mExtraScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateProgress();
                if (mExtraScrollListener != null) {
                    mExtraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored rather than installed, so callers are chained after the internal progress
        // listener instead of replacing it.
        mExtraScrollListener = listener;
    }

    public void setTitleView(ZYToolbar toolbar, View titleContainer) {
        mToolbar = toolbar;
        mTitleContainer = titleContainer;
        // Reapplies the current progress so newly attached title views match the scroll position.
        setProgress(mProgress);
    }

    public void setHeadView(View headView) {
        mHeadView = headView;
    }

    /**
     * @param fontStatusColor 状态栏文字可以变色时，标题栏显示后状态栏用深色文字
     */
    public void setSupportFontStatusColor(boolean fontStatusColor) {
        mFontStatusColor = fontStatusColor;
    }

    public void setStatusHeight(int statusHeight) {
        mStatusHeight = statusHeight;
    }

    public void setOnHeadOffsetChangedListener(OnHeadOffsetListener listener) {
        mHeadOffsetListener = listener;
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * @param progress 0 头部完全显示，1 头部已滚出
     */
    public void setProgress(float progress) {
        // Clamped to the 0–1 range: for example, 1.4 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0, Math.min(1, progress));
        if (mTitleContainer != null && mTitleContainer.getBackground() != null) {
            // mutate keeps the alpha change from reaching other views that share the same
            // background drawable.
            mTitleContainer.getBackground().mutate().setAlpha((int) (255 * mProgress));
        }
        if (mToolbar != null) {
            // The title is opaque only at full progress and fully transparent below it, with no
            // fade in between.
            mToolbar.setTitleTextColor(mProgress >= 1 ? 0xFF222222 : 0x00000000);
        }
        // The status bar counts as open unless the header is fully scrolled out and font status
        // colour is supported.
        boolean open = mProgress < 1 || !mFontStatusColor;
        // Notified only when the state changes, so scrolling within one state makes no repeated
        // calls.
        if (mHeadOffsetListener != null && (mStatusBarOpen == null || mStatusBarOpen != open)) {
            mStatusBarOpen = open;
            mHeadOffsetListener.onHeadOffsetChanged(open);
        }
    }

    private void updateProgress() {
        if (mHeadView == null || getChildCount() == 0) {
            return;
        }
        // The distance over which the fade runs is the header height minus the toolbar and status
        // bar. For example, 600 - 144 - 72 = 384 px.
        int range = mHeadView.getHeight() - (mToolbar == null ? 0 : mToolbar.getHeight()) - mStatusHeight;
        // A header no taller than the toolbar plus the status bar leaves nothing to fade, so
        // progress stays as it is.
        if (range <= 0) {
            return;
        }
        // Once the header row is off screen, progress is full. Otherwise the first child's
        // negative top is the distance scrolled, e.g. a top of -192 over a range of 384 gives 0.5.
        int scrolled = getFirstVisiblePosition() > 0 ? range : -getChildAt(0).getTop();
        setProgress(scrolled / (float) range);
    }
}

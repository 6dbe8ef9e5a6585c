/*
 * Vertical drags are routed through NestedScrollingChildHelper, so a nested scrolling parent can
 * take part of each move before and after the web view scrolls. Scroll changes go to an
 * OnScrollChangedListener as deltas. mNestedOffsetY builds up during a gesture to record how far
 * the parent has moved this view in the window. Each event is copied and shifted by that amount,
 * which keeps the web view's coordinates steady while the view itself moves.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;

/**
 * 支持嵌套滚动的WebView，可放在CoordinatorLayout等嵌套滚动父布局中，并向书城头部报告滚动
 */
public class NestedWebView extends AbsDownloadWebView implements NestedScrollingChild, ILibraryTabLinkageItem {

    /**
     * The helper fills this with this view's move in the window, with y at index 1.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * The helper fills this with the parent's consumed share of a pre-scroll, with y at index 1.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * The finger's y at the previous move, corrected by this view's own window shift.
     */
    private int mLastY;
    private int mNestedOffsetY;
    private NestedScrollingChildHelper mChildHelper;
    private OnScrollChangedListener mScrollChangedListener;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper must exist before setNestedScrollingEnabled, because the override below uses
        // it.
        mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy is shifted so the caller's event stays unchanged; the copy is recycled at the
        // end.
        MotionEvent event = MotionEvent.obtain(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with no offset, so a DOWN reaches the web view unshifted.
            mNestedOffsetY = 0;
        }
        event.offsetLocation(0, mNestedOffsetY);
        // The raw y, not the shifted copy, is what mLastY tracks.
        int eventY = (int) ev.getY();
        boolean result = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(event);
                mLastY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, a move from 500 to 480 gives 20.
                int deltaY = mLastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    // If the parent consumes 8 of the 20, 12 are left for the web view.
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                mLastY = eventY - mScrollOffset[1];
                int oldY = getScrollY();
                result = super.onTouchEvent(event);
                // The web view's own scroll is measured around super.onTouchEvent, not taken from
                // deltaY.
                int scrolledDeltaY = getScrollY() - oldY;
                // Whatever the web view could not scroll goes back to the parent. If it scrolled
                // 12, 0 is left over; if it was already at its end, all 12 are.
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, mScrollOffset)) {
                    mLastY -= mScrollOffset[1];
                    mNestedOffsetY += mScrollOffset[1];
                }
                break;
            // UP, CANCEL and every other action end the nested scroll.
            default:
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            // The listener gets the change since the last scroll, not the absolute position.
            mScrollChangedListener.onScrollChanged(this, l - oldl, t - oldt);
        }
    }

    @Override
    public int getCustomScrollY() {
        return getScrollY();
    }

    @Override
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    /**
     * The NestedScrollingChild methods below only delegate to the helper, which finds the parent
     * and forwards to it.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}

/*
 * List view with one text footer that shows loading, a network error or nothing, and that reports
 * scrolling to two optional listeners. onScroll calls LoadMoreListener on every scroll callback
 * while the last item, footer included, is visible, so that listener must guard against duplicate
 * loads. The idle scroll state goes to OnScrollIdleListener.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.CustomListView;

/**
 * 书单书目列表：滚动到底部时加载下一页，底部显示加载状态
 */
public class ViewLoadMore extends CustomListView {

    private TextView mFooter;
    private boolean mHasAddBooksFootView;
    private LoadMoreListener mLoadMoreListener;
    private OnScrollIdleListener mScrollIdleListener;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollIdleListener {
        void onScrollIdle();
    }

    public ViewLoadMore(Context context) {
        this(context, null);
    }

    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setText(R.string.dealing_tip);
        // Added as a non-selectable footer with no data, before any adapter is set.
        addFooterView(mFooter, null, false);
        refreshNightMode();
        // Setting another scroll listener later would replace this one and stop both callbacks.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mScrollIdleListener != null) {
                    mScrollIdleListener.onScrollIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. 10 rows plus the footer make 11 items; with first 6 and 5 visible, 11 >= 11
                // fires. An empty list never fires.
                if (mLoadMoreListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setILoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setIOnScrollIdleListener(OnScrollIdleListener listener) {
        mScrollIdleListener = listener;
    }

    /**
     * Shows even when the supplement footer flag is set.
     */
    public void setNoNet() {
        mFooter.setVisibility(VISIBLE);
        mFooter.setText(R.string.tip_net_error);
    }

    public void showEmptyFooter() {
        mFooter.setVisibility(GONE);
    }

    public void showLoadMoreFooter() {
        // Stays hidden once the supplement footer has been added.
        mFooter.setVisibility(mHasAddBooksFootView ? GONE : VISIBLE);
        mFooter.setText(R.string.dealing_tip);
    }

    public void hideLoadMoreFooter() {
        mFooter.setVisibility(GONE);
    }

    /**
     * 已添加补充书目时，加载提示不再显示
     */
    public void setHasAddBooksFootView(boolean has) {
        // Passing false does not reshow the footer; the next showLoadMoreFooter does.
        mHasAddBooksFootView = has;
        if (has) {
            mFooter.setVisibility(GONE);
        }
    }

    public void refreshNightMode() {
        mFooter.setTextColor(ThemeManager.getInstance().getColor(R.color.color_dark_text_secondary));
        // invalidateViews rebuilds and redraws all rows, not only the footer.
        invalidateViews();
    }
}

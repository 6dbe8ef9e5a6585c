/*
 * Lays out an adapter's item views one under another in a vertical LinearLayout, with no scrolling
 * or view reuse. setAdapter registers an observer, so each onChanged of the adapter, like
 * setAdapter itself, runs bindItems, which replaces the leading adapter views.
 */
package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：按适配器依次加入子View，用在另一个列表的底部
 */
public class ListLayoutView extends LinearLayout {

    private BaseAdapter mAdapter;
    /**
     * Number of leading children that came from the adapter at the last bind.
     */
    private int mItemCount;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }
    };

    public ListLayoutView(Context context) {
        this(context, null);
    }

    public ListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        bindItems();
    }

    /**
     * 适配器的项在前，之后加入的其他子View（如“查看更多”）保留在后面
     */
    private void bindItems() {
        // min guards against children removed from outside since the last bind: with 3 items bound
        // but 2 children left, only 2 are removed.
        removeViews(0, Math.min(mItemCount, getChildCount()));
        mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < mItemCount; i++) {
            // A null convertView makes every bind create new views through getView, none reused.
            addView(mAdapter.getView(i, null, this), i);
        }
    }
}

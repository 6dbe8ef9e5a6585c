/*
 * Assembles one download page as a vertical LinearLayout: a 40dp ManageView, then a FrameLayout
 * holding the RecyclerView and an initially hidden EmptyView, then a DeleteView sized from a
 * dimen. The tab holds no behaviour of its own. Callers reach the parts through the getters to
 * show, hide or wire them, and DownloadPagerAdapter puts getView's root into the pager.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.ManageView;
import com.torbedor.iReader.tools.Util;

/**
 * A page of the download screen: the manage bar (a manage bar for the downloaded list), the
 * list or its empty line, and the delete bar.
 */
public class DownloadTab {

    private final String mTitle;
    private final LinearLayout mView;
    private final ManageView mManageView;
    private final RecyclerView mRecyclerView;
    private final EmptyView mEmptyView;
    private final DeleteView mDeleteView;

    public DownloadTab(Context context, String title, RecyclerView.Adapter adapter) {
        mTitle = title;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mManageView = new ManageView(context);
        // The bar's type follows the adapter's class: any DownloadedAdapter, DownloadDetailAdapter
        // included, gives the manage type, and DownloadingAdapter does not.
        mManageView.setIsManageType(adapter instanceof DownloadedAdapter);
        mView.addView(mManageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 40)));
        FrameLayout frame = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);
        // Added after the list, so when made visible it draws over the list.
        frame.addView(mRecyclerView);
        mEmptyView = new EmptyView(context);
        mEmptyView.setVisibility(View.GONE);
        frame.addView(mEmptyView);
        // Height 0 with weight 1 gives the list area whatever the two bars leave.
        mView.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mDeleteView = new DeleteView(context);
        mView.addView(mDeleteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.download_delete_view_height)));
    }

    public String getTitle() {
        return mTitle;
    }

    public View getView() {
        return mView;
    }

    public ManageView getManageView() {
        return mManageView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    public DeleteView getDeleteView() {
        return mDeleteView;
    }
}

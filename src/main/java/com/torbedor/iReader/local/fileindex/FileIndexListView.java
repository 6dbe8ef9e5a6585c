/*
 * Adds to the over-scrolling list the coordinates of the latest touch event, taken before the
 * event is passed on, and a sort type whose name it looks up in the app's strings. It also exposes
 * a label callback field and the adapter without its wrapper.
 */
package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.OverScrollListView;

import app.bookfile.LabelCallback;

/**
 * The list of the device scan. It keeps the last touch point (for the item menu) and its sort type
 * (1 time, 2 name, 3 size).
 */
public class FileIndexListView extends OverScrollListView {

    public LabelCallback labelCall;
    private int mDownX;
    private int mRawDownY;
    private int mSortType;

    public FileIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListenerLabelCall(LabelCallback callback) {
        labelCall = callback;
    }

    public int getDownX() {
        return mDownX;
    }

    public int getRawDownY() {
        return mRawDownY;
    }

    public void setSortType(int type) {
        mSortType = type;
    }

    public int getSortType() {
        return mSortType;
    }

    public String getSortName() {
        int[] names = {R.string.bookshelf_sort_by_time, R.string.bookshelf_sort_by_name, R.string.shelf_sort_by_size};
        // Types 1 to 3 index the array (1 time, 2 name, 3 size). Any other type, including 0
        // before setSortType is called, gives an empty name.
        return mSortType >= 1 && mSortType <= 3 ? APP.getString(names[mSortType - 1]) : "";
    }

    /** The adapter without the footer's wrapper. */
    public ListAdapter getIndexAdapter() {
        ListAdapter adapter = getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping gives back the adapter that was set.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event overwrites these, not only a press; x is in the view's coordinates and y in
        // screen coordinates.
        mDownX = (int) ev.getX();
        mRawDownY = (int) ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }
}

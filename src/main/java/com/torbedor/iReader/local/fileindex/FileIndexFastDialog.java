/*
 * Wraps a six-column GridView as the dialog's whole content. The click listener is given at
 * construction; the adapter is set afterwards and kept so that getFastAdapter can return it, which
 * is null until setFastAdapter is called.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid of group titles; a tap on one goes to the click listener.
 */
public class FileIndexFastDialog extends Dialog {

    private final GridView mGrid;
    private FileIndexFastBaseAdapter mAdapter;

    public FileIndexFastDialog(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity);
        mGrid = new GridView(activity);
        mGrid.setNumColumns(6);
        mGrid.setOnItemClickListener(listener);
        setContentView(mGrid);
    }

    public void setFastAdapter(FileIndexFastBaseAdapter adapter) {
        mAdapter = adapter;
        mGrid.setAdapter(adapter);
    }

    public FileIndexFastBaseAdapter getFastAdapter() {
        return mAdapter;
    }
}

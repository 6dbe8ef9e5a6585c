/*
 * Fills the title grid from the scan adapter: each title row gives a cell, kept with its row
 * position in the list. Call setSource again after each sort, since the positions move.
 */
package com.torbedor.iReader.local.fileindex;

import android.content.Context;

/**
 * The group titles of the device scan list.
 */
public class FileIndexFastAdapter extends FileIndexFastBaseAdapter {

    public FileIndexFastAdapter(Context context) {
        super(context);
    }

    public void setSource(FileIndexAdapter source) {
        mTitles.clear();
        mPositions.clear();
        for (int i = 0; i < source.getCount(); i++) {
            if (source.getIndexItem(i).isTitle()) {
                mTitles.add(source.getIndexItem(i).mFileName);
                mPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }
}

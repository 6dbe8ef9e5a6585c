/*
 * Builds the fast-scroll index of the folder list from its label rows, the ones groupByName
 * inserts.
 */
package com.torbedor.iReader.local.filelocal;

import android.content.Context;

import com.torbedor.iReader.local.fileindex.FileIndexFastBaseAdapter;

/**
 * The group titles of the local folder list.
 */
public class LocalFastAdapter extends FileIndexFastBaseAdapter {

    public LocalFastAdapter(Context context) {
        super(context);
    }

    public void setSource(FileLocalAdapter source) {
        // Both lists are rebuilt from scratch and stay parallel: the title at index k belongs to
        // the list position stored at index k.
        mTitles.clear();
        mPositions.clear();
        for (int i = 0; i < source.getCount(); i++) {
            if (source.getFileItem(i).isLabel()) {
                mTitles.add(source.getFileItem(i).mTitle);
                mPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }
}

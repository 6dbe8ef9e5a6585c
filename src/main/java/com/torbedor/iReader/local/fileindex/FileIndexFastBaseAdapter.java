/*
 * Holds two parallel lists that subclasses fill: titles, and the list row of each title at the
 * same index. Each cell shows one title as a centered, padded TextView, and getSectionPosition
 * turns a title back into the row to jump to.
 */
package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * The group titles of a list, for jumping to a group: each cell is a title, and its section
 * position is the list row of that title.
 */
public abstract class FileIndexFastBaseAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final ArrayList<String> mTitles = new ArrayList<String>();
    /**
     * Must stay the same length as mTitles; entry i is the list row of title i.
     */
    protected final ArrayList<Integer> mPositions = new ArrayList<Integer>();

    public FileIndexFastBaseAdapter(Context context) {
        mContext = context;
    }

    public int getSectionPosition(String title) {
        int index = mTitles.indexOf(title);
        // An unknown title gives row 0, the top of the list. With duplicate titles, the first
        // one's row wins.
        return index < 0 ? 0 : mPositions.get(index);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int padding = Util.dipToPixel2(mContext, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(mTitles.get(position));
        return view;
    }
}

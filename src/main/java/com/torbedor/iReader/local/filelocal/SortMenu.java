/*
 * Builds a vertical list of three text rows for the sort menu and maps a tap on row 0, 1 or 2 to
 * the listener's time, name or size callback. The selected row is set selected and coloured red.
 * setListener may be called after construction, because each click reads the field at the moment
 * of the tap.
 */
package com.torbedor.iReader.local.filelocal;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

/**
 * The sort menu of the local book lists: by time, by name, by size; the current one is marked.
 */
public class SortMenu {

    public interface SortListener {
        void onSortByTime();

        void onSortByName();

        void onSortBySize();
    }

    private final LinearLayout mView;
    private SortListener mListener;

    /** @param selected 0 time, 1 name, 2 size */
    public SortMenu(Activity activity, int selected) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);
        int[] labels = {R.string.bookshelf_sort_by_time, R.string.bookshelf_sort_by_name, R.string.shelf_sort_by_size};
        int padding = Util.dipToPixel2(activity, 14);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(labels[i]);
            // The menu's indexes run from 0, so they differ from the 1 time, 2 name, 3 size values
            // used for the lists' stored orders.
            item.setSelected(i == selected);
            item.setTextColor(i == selected ? Color.RED : Color.BLACK);
            // The right padding is double the other sides.
            item.setPadding(padding, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before a listener is set does nothing.
                    if (mListener == null) {
                        return;
                    }
                    if (index == 0) {
                        mListener.onSortByTime();
                    } else if (index == 1) {
                        mListener.onSortByName();
                    } else {
                        mListener.onSortBySize();
                    }
                }
            });
            mView.addView(item);
        }
    }

    public void setListener(SortListener listener) {
        mListener = listener;
    }

    public View getView() {
        return mView;
    }
}

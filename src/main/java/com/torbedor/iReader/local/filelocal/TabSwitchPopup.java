/*
 * Builds a vertical menu of two text rows: the first calls onFirstTab and the second calls
 * onSecondTab, through whichever listener is set when the tap happens. The row whose index equals
 * selected is coloured red and the other black; nothing else marks the current tab.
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
 * The menu that switches the local book screen between its two tabs; the current one is marked.
 */
public class TabSwitchPopup {

    public interface TabSwitchListener {
        void onFirstTab();

        void onSecondTab();
    }

    private final LinearLayout mView;
    private TabSwitchListener mListener;

    /**
     * A selected value of 0 marks the first row and 1 marks the second; any other value marks
     * neither.
     */
    public TabSwitchPopup(Activity activity, int selected) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);
        int[] labels = {R.string.local_book_bar_menu_right, R.string.local_book_bar_menu_left};
        int padding = Util.dipToPixel2(activity, 14);
        for (int i = 0; i < labels.length; i++) {
            // Each click handler captures whether its row is the first, so the mapping is fixed
            // when the row is built.
            final boolean first = i == 0;
            TextView item = new TextView(activity);
            item.setText(labels[i]);
            item.setTextColor(i == selected ? Color.RED : Color.BLACK);
            // The right padding is double the other sides, matching the sort menu.
            item.setPadding(padding, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setListener is called do nothing.
                    if (mListener == null) {
                        return;
                    }
                    if (first) {
                        mListener.onFirstTab();
                    } else {
                        mListener.onSecondTab();
                    }
                }
            });
            mView.addView(item);
        }
    }

    public void setListener(TabSwitchListener listener) {
        mListener = listener;
    }

    public View getView() {
        return mView;
    }
}

/*
 * Builds a vertical white list of four text entries in code and forwards every click to one
 * IBottomClickListener, which tells the entries apart by tag.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

import shelfedit.IBottomClickListener;

/**
 * The shelf's "add" menu. Each entry carries its action as tag: 7 recommended books, 8 WLAN
 * transfer, 9 import from the device, 10 my books.
 */
public class BookShelfMenuHelper {

    private final LinearLayout mRootView;
    /**
     * Read when a click happens, not when the entries are built, so the listener may be set after
     * construction. Clicks made while none is set are dropped.
     */
    private IBottomClickListener mListener;

    public BookShelfMenuHelper(Activity activity) {
        mRootView = new LinearLayout(activity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(Color.WHITE);
        int[] labels = {R.string.shelf_menu_recommend, R.string.shelf_menu_wifi, R.string.shelf_menu_local,
                R.string.shelf_menu_mybooks};
        int padding = Util.dipToPixel2(activity, 14);
        for (int i = 0; i < labels.length; i++) {
            TextView item = new TextView(activity);
            item.setText(labels[i]);
            // Tags run from 7 upward in label order, so index 2, the local import entry, carries
            // 9.
            item.setTag(7 + i);
            // Padding is 14 dp on the left, top and bottom, and twice that, 28 dp, on the right.
            item.setPadding(padding, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBottomClick(v);
                    }
                }
            });
            mRootView.addView(item);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    public void setIBottomClickListener(IBottomClickListener listener) {
        mListener = listener;
    }
}

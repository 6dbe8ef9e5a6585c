/*
 * Builds a vertical list pinned to the right edge of the window, with one text row per menu item,
 * and sends a tapped item to the site listener. setItems can be called again: it clears the old
 * rows first, so the list shows only the last item list given. setWidth and setTopMargin change
 * the list's layout params in place, so they take effect on the next layout pass.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.List;

/**
 * A list of menu items dropped down at the top right, under the menu bar.
 */
public class WindowListSite extends AbsWindow {
    private final LinearLayout mList;
    private ListenerSite mListener;

    public WindowListSite(Context context) {
        super(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundColor(0xEE333333);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mList, lp);
    }

    public void setWidth(int width) {
        // The params are never null here, because the constructor adds the list with its own
        // params.
        mList.getLayoutParams().width = width;
    }

    public void setTopMargin(int top) {
        ((LayoutParams) mList.getLayoutParams()).topMargin = top;
    }

    /** TXT books list the same items. */
    public void setIsTXT(boolean isTxt) {
    }

    public void setListenerSite(ListenerSite listener) {
        mListener = listener;
    }

    public void setItems(List<MenuItem> items) {
        // Without this, calling setItems again would append the new rows below the old ones.
        mList.removeAllViews();
        for (final MenuItem item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.mName);
            view.setTextColor(0xFFFFFFFF);
            view.setPadding(32, 24, 32, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setItems still gets
                    // taps; with none set, a tap does nothing.
                    if (mListener != null) {
                        mListener.onSite(item);
                    }
                }
            });
            mList.addView(view);
        }
    }
}

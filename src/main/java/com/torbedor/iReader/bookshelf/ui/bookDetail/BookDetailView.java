/*
 * Builds a vertical panel with a pager of the selected books' details above a cancel button. The
 * books are a snapshot of BookShelfModeManager's selected map taken at construction, so later
 * selection changes do not alter the pages. The caller places getContentView and sets the close
 * listener, which the button calls.
 */
package com.torbedor.iReader.bookshelf.ui.bookDetail;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfModeManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * Details of the selected books, one page each, with a button that closes them.
 */
public class BookDetailView {

    private final LinearLayout mContent;
    private BookDetailPagerAdapter.OnCloseListener mCloseListener;

    public BookDetailView(Activity activity) {
        mContent = new LinearLayout(activity);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(Color.WHITE);
        ViewPager pager = new ViewPager(activity);
        // Copying the map's values into a list gives the pager fixed positions; page order follows
        // the map's iteration order.
        pager.setAdapter(new BookDetailPagerAdapter(activity,
                new ArrayList<BookShelfItem>(BookShelfModeManager.getInstance().getSelectedMap().values())));
        // -1 is MATCH_PARENT: the pager is full width and 160dp tall; the button below is 48dp.
        mContent.addView(pager, new LinearLayout.LayoutParams(-1, Util.dipToPixel2(activity, 160)));
        TextView close = new TextView(activity);
        close.setGravity(Gravity.CENTER);
        close.setText(R.string.btn_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction; with
                // none set the click does nothing.
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }
        });
        mContent.addView(close, new LinearLayout.LayoutParams(-1, Util.dipToPixel2(activity, 48)));
    }

    public View getContentView() {
        return mContent;
    }

    public void setOnCloseListener(BookDetailPagerAdapter.OnCloseListener listener) {
        mCloseListener = listener;
    }
}

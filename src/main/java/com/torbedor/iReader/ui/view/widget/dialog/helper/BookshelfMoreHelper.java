/*
 * Opens a bottom sheet with two rows, share and send to desktop, for the shelf's edit bar. Each
 * row carries its action code as an Integer tag. A tap closes the sheet and passes the row's view
 * to the IBottomClickListener, which can read the code from that tag. Each call to show builds a
 * new sheet.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import shelfedit.IBottomClickListener;

/**
 * The shelf edit bar's "more" actions: share (4) and send to desktop (11). A click closes the
 * sheet and reaches the bar's listener with the action as the view's tag.
 */
public class BookshelfMoreHelper {
    private Activity mActivity;
    private IBottomClickListener mListener;

    public BookshelfMoreHelper(Activity activity, IBottomClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void show() {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(ThemeUtil.getContentBackground());
        final ZYDialog dialog = ZYDialog.newDialog(mActivity).setRootView(root).setGravity(Gravity.BOTTOM)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT).create();
        // Each pair is {action code, label string}: the code goes into the tag and the label into
        // the text.
        int[][] actions = {{4, R.string.uifw_shelf_more_share}, {11, R.string.uifw_shelf_more_desktop}};
        for (int[] action : actions) {
            TextView item = new TextView(mActivity);
            item.setGravity(Gravity.CENTER);
            item.setText(action[1]);
            item.setTag(action[0]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, and the listener is called
                    // without a null check, so one must be given to the constructor.
                    dialog.dismiss();
                    mListener.onBottomClick(v);
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(50)));
        }
        dialog.show();
    }
}

/*
 * Builds a row of equal-width cells, one per menu item, each with a label, the item's icon above
 * it and a hidden red dot in its top right corner. buildMenuRow reads the menu list and the
 * listeners once while it builds the cells, so setMenus and the red dot listener must be set
 * before it runs. A click closes the window before it passes the item on. The eye care icon is
 * chosen from the read config when the row is built and again each time refreshEyeProtectImage is
 * called.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.List;

/**
 * Menu window with a row of menu items; a click goes to the IWindowMenu, and each item's red dot
 * is shown or hidden by the IRedPointListener.
 */
public class WindowMenu_Bar extends WindowBase {
    protected IWindowMenu mWindowMenu;
    protected IRedPointListener mRedPointListener;
    protected List<MenuItem> mMenus;
    private LinearLayout mMenuRow;

    public interface IRedPointListener {
        void onViewShow(int menuId, View redIcon);
    }

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public void setIWindowMenu(IWindowMenu menu) {
        mWindowMenu = menu;
    }

    public void setIRedPointListener(IRedPointListener listener) {
        mRedPointListener = listener;
    }

    public void setMenus(List<MenuItem> menus) {
        mMenus = menus;
    }

    /** The row of the menu items, for build to place. */
    protected View buildMenuRow() {
        mMenuRow = new LinearLayout(getContext());
        // The null check sits in the loop condition, so a missing list gives an empty row instead
        // of an exception.
        for (int i = 0; mMenus != null && i < mMenus.size(); i++) {
            final MenuItem item = mMenus.get(i);
            FrameLayout cell = new FrameLayout(getContext());
            TextView view = new TextView(getContext());
            view.setText(item.mName);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 16, 0, 16);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.mImageId, 0, 0);
            // The item is kept as the tag so that refreshEyeProtectImage can find each cell's icon
            // later.
            view.setTag(item);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing comes first, so the window is already closing when the menu handler
                    // runs.
                    close();
                    if (mWindowMenu != null) {
                        mWindowMenu.onClickItem(item, v);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mWindowMenu != null) {
                        mWindowMenu.onLongClickItem(item, v);
                    }
                    // The long click is consumed only when a handler is set; otherwise it is left
                    // to the view's default handling.
                    return mWindowMenu != null;
                }
            });
            cell.addView(view);
            View red = new View(getContext());
            red.setBackgroundColor(0xFFE8554D);
            // The dot starts hidden; only the red point listener can show it, through the view it
            // is handed with the item id.
            red.setVisibility(GONE);
            cell.addView(red, new FrameLayout.LayoutParams(12, 12, Gravity.TOP | Gravity.RIGHT));
            if (mRedPointListener != null) {
                mRedPointListener.onViewShow(item.mId, red);
            }
            // Zero width with weight 1 splits the row width equally; for example, five items each
            // take a fifth.
            mMenuRow.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refreshEyeProtectImage();
        return mMenuRow;
    }

    /** Items with the eye care icon show whether eye care is on. */
    public void refreshEyeProtectImage() {
        boolean on = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        // Does nothing before the row is built. Each cell must hold its label as its first child,
        // as buildMenuRow adds it.
        for (int i = 0; mMenuRow != null && i < mMenuRow.getChildCount(); i++) {
            TextView view = (TextView) ((FrameLayout) mMenuRow.getChildAt(i)).getChildAt(0);
            int icon = ((MenuItem) view.getTag()).mImageId;
            // Both eye icons are matched, so an item set up with either one is refreshed; the tag
            // keeps the item's own image id, which the swap does not change.
            if (icon == R.drawable.menu_eyes_icon1 || icon == R.drawable.menu_eyes_icon2) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, on ? R.drawable.menu_eyes_icon2 : R.drawable.menu_eyes_icon1, 0, 0);
            }
        }
    }
}

/*
 * Shows a list of menu items in a focusable popup at a chosen spot on screen. Items are set first
 * with setMenuList. Then show builds a new ListView over them, puts it in as the popup's content
 * in place of the view given to the constructor, and opens the popup. Each row shows the item's
 * name. The id handed to the click listener is the item's mId, so callers can tell items apart by
 * id rather than by position.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * Popup list of menu items; a click reports the item's id and closes the popup.
 */
public class ZYMenuPopWindow extends PopupWindow {
    private ArrayList<MenuItem> mItems = new ArrayList<MenuItem>();
    private AdapterView.OnItemClickListener mListener;

    /**
     * Focusable is passed as true, and setting a background together with outside-touchable lets a
     * tap outside the popup close it.
     */
    public ZYMenuPopWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setMenuList(ArrayList<MenuItem> items) {
        mItems = items;
    }

    public void setOnMenuItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int gravity, int x, int y) {
        ListView list = new ListView(anchor.getContext());
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mItems.get(position).mId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled TextViews, but padding and text are set again on every call,
                // so a reused row never keeps an old item's name.
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                int padding = Util.dipToPixel2(12);
                view.setPadding(padding, padding, padding, padding);
                view.setText(mItems.get(position).mName);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed first, and the caller's listener then gets the same position
                // and id; with no listener set, a click only closes the popup.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(list);
        showAtLocation(anchor, gravity, x, y);
    }
}

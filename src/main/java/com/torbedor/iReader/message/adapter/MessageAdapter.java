/*
 * Binds each MessageItem to a row built in code: a vertical LinearLayout with three TextViews for
 * title, content and time. The title is bold until isRead is set. A tap on the row passes that
 * row's item to MessagePresenter.onItemClick. The list is used as given, so the owner's changes
 * appear after notifyDataSetChanged.
 */
package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.message.MessageItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

import java.util.List;

/**
 * Rows of a message list: title (bold while unread), content and time; a tap goes to the
 * presenter.
 */
public class MessageAdapter<T extends MessageItem> extends BaseAdapter {

    private final Context mContext;
    private final MessagePresenter mPresenter;
    private final List<T> mList;

    public MessageAdapter(Context context, MessagePresenter presenter, List<T> list) {
        mContext = context;
        mPresenter = presenter;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be a row built below, with its children in the order title,
        // content, time.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // The 16 dp padding is converted to pixels once per new row.
            int padding = Util.dipToPixel2(mContext, 16);
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            for (int i = 0; i < 3; i++) {
                row.addView(new TextView(mContext));
            }
        }
        final T item = getItem(position);
        TextView title = (TextView) row.getChildAt(0);
        title.setText(item.title);
        title.setTypeface(null, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) row.getChildAt(1)).setText(item.content);
        ((TextView) row.getChildAt(2)).setText(item.time);
        // The listener is replaced on every bind, so a recycled row always reports its current
        // item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onItemClick(item);
            }
        });
        return row;
    }
}

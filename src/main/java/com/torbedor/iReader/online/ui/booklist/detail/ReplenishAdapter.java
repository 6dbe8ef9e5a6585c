/*
 * Shows at most the first three supplementary books, reusing BookListAdapter's row layout and
 * detail-page route. Rows have no intro line and every tap opens the book detail page.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 读者补充的书目，最多显示3本
 */
public class ReplenishAdapter extends BaseAdapter {

    private static final int MAX_SHOWN = 3;

    private Activity mActivity;
    private ArrayList<AbsBeanDetail> mBooks;

    public ReplenishAdapter(Activity activity, ArrayList<AbsBeanDetail> books, String bookListId, String bookListName, String canAdd) {
        mActivity = activity;
        // Null becomes an empty list; a non-null list is kept by reference.
        mBooks = books == null ? new ArrayList<AbsBeanDetail>() : books;
    }

    @Override
    public int getCount() {
        // E.g. 5 books show 3 rows and 2 books show 2; getItem still indexes the full list.
        return Math.min(MAX_SHOWN, mBooks.size());
    }

    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AbsBeanDetail book = mBooks.get(position);
        View view = BookListAdapter.createBookRow(parent.getContext(), book);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookListAdapter.openBook(mActivity, book);
            }
        });
        return view;
    }
}

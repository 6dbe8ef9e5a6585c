/*
 * Feeds a grid one cell per book of a folder and reports, after every data refresh, how many of
 * those books are selected. Selection lives in BookShelfModeManager's selected map, looked up by
 * each item's fileSize; the adapter only reads it. Callers swap the list with setBookList, which
 * refreshes and so fires the listener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The books of one folder, one BookImageView each.
 */
public class FolderAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionChanged(int count, boolean unFolded);
    }

    private final Context mContext;
    private List<BookShelfItem> mBooks;
    private SelectionListener mSelectionListener;

    /**
     * A null list becomes an empty one, so getCount and the loops never meet null.
     */
    public FolderAdapter(Context context, CopyOnWriteArrayList<BookShelfItem> books) {
        mContext = context;
        mBooks = books == null ? new CopyOnWriteArrayList<BookShelfItem>() : books;
    }

    public void setBookList(CopyOnWriteArrayList<BookShelfItem> books) {
        mBooks = books == null ? new CopyOnWriteArrayList<BookShelfItem>() : books;
        notifyDataSetChanged();
    }

    public List<BookShelfItem> getBookList() {
        return mBooks;
    }

    public void setItemSelectListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    public boolean isAllSelected() {
        for (BookShelfItem item : mBooks) {
            if (!BookShelfModeManager.getInstance().getSelectedMap().containsKey(item.fileSize)) {
                return false;
            }
        }
        // An empty folder counts as not all selected: the loop finds nothing missing, and this
        // then returns false.
        return !mBooks.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mSelectionListener != null) {
            int count = 0;
            for (BookShelfItem item : mBooks) {
                if (BookShelfModeManager.getInstance().getSelectedMap().containsKey(item.fileSize)) {
                    count++;
                }
            }
            mSelectionListener.onSelectionChanged(count, count > 0);
        }
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public BookShelfItem getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView : new BookImageView(mContext);
        // Each cell gets a one-book list and a null folder name, then bindStatus applies that
        // book's state to it.
        ArrayList<BookShelfItem> books = new ArrayList<BookShelfItem>();
        books.add(getItem(position));
        view.setBooks(null, books);
        BookShelfAdapter.bindStatus(view, getItem(position));
        return view;
    }
}

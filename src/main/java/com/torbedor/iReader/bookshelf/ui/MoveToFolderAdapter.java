/*
 * Lists the folders the selection can move into and draws each as a BookImageView holding that
 * folder's books. The names are read once from the cursor in the constructor, so later database
 * changes need a new adapter.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;

import java.util.ArrayList;

/**
 * The folders the selected books can move into, read from a cursor of shelfitem rows; with
 * showAll the shelf itself ("all") comes first.
 */
public class MoveToFolderAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mFolders = new ArrayList<String>();

    public MoveToFolderAdapter(Context context, ViewGridMoveToFolder grid, Cursor cursor, boolean showAll) {
        mContext = context;
        if (showAll) {
            mFolders.add(APP.getString(R.string.bksh_all_class));
        }
        // The column index is looked up once; rows are read from the cursor's current position to
        // its end, and the cursor is not closed here.
        int column = cursor.getColumnIndex("shelfItemClass");
        while (cursor.moveToNext()) {
            mFolders.add(cursor.getString(column));
        }
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public String getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView : new BookImageView(mContext);
        String name = getItem(position);
        // The folder's books come from BookShelfManager by name and are copied into a new list for
        // the cell; the first entry, when showAll is set, is looked up by the localized all-label.
        view.setBooks(name, new ArrayList<BookShelfItem>(BookShelfManager.getInstance().getFolderBooks(name)));
        return view;
    }
}

/*
 * Adapts BookShelfManager's entries to the shelf grid, reading the manager's list on each call and
 * reusing BookImageView cells. A book cell gets its mark from BookShelfModeManager's mode and
 * selection; a folder cell gets only Normal or Edit.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;

import java.util.ArrayList;

/**
 * The cells of the shelf grid, one per BookShelfManager entry: a book or a folder.
 */
public class BookShelfAdapter extends BaseAdapter {

    private final Context mContext;

    public BookShelfAdapter(Context context) {
        mContext = context;
    }

    /** The edit mark of a cell follows the mode and the selection. */
    static void bindStatus(BookImageView view, BookShelfItem item) {
        BookShelfModeManager mode = BookShelfModeManager.getInstance();
        // Normal mode clears the mark whatever is selected; otherwise the selection is looked up
        // by the item's fileSize, the key BookShelfModeManager stores under.
        if (mode.getShelfMode() == BookShelfFragment.ShelfMode.Normal) {
            view.setmImageStatus(BookImageView.ImageStatus.Normal);
        } else if (item != null && mode.getSelectedMap().containsKey(item.fileSize)) {
            view.setmImageStatus(BookImageView.ImageStatus.Selected);
        } else {
            view.setmImageStatus(BookImageView.ImageStatus.Edit);
        }
    }

    @Override
    public int getCount() {
        return BookShelfManager.getInstance().getItemCount();
    }

    @Override
    public BookShelfManager.ShelfEntry getItem(int position) {
        return BookShelfManager.getInstance().getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of another type is dropped and a new cell made.
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView : new BookImageView(mContext);
        BookShelfManager.ShelfEntry entry = getItem(position);
        if (BookShelfManager.isFolder(entry)) {
            String name = entry.shelfItem.className;
            // setBooks keeps the list it is given, so the cell receives its own copy of the
            // folder's books.
            view.setBooks(name, new ArrayList<BookShelfItem>(BookShelfManager.getInstance().getFolderBooks(name)));
            // Folders never get Selected here; their mark colour comes from the selected-child
            // count.
            view.setmImageStatus(BookShelfModeManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Normal
                    ? BookImageView.ImageStatus.Normal : BookImageView.ImageStatus.Edit);
        } else {
            ArrayList<BookShelfItem> books = new ArrayList<BookShelfItem>();
            // A missing entry or book yields an empty cell with no cover or label.
            if (entry != null && entry.book != null) {
                books.add(entry.book);
            }
            view.setBooks(null, books);
            bindStatus(view, entry == null ? null : entry.book);
        }
        return view;
    }
}

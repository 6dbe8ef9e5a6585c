/*
 * Caches the shelf as a list of entries rebuilt from the shelfitem and booklist tables. Callers
 * ask needRebuildCache and then call rebuildCache, which builds a fresh list and swaps it in
 * whole, so readers of mItems never see a half-filled list. addBook, reload and release only mark
 * the cache dirty, and the next rebuild picks up their effect. It also tracks the id and play
 * state of one book for the shelf.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory copy of the shelf: the rows of shelfitem in shelf order, each a book (type 1) or a
 * folder (type 2), with their books from booklist.
 */
public class BookShelfManager {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_FOLDER = 2;

    /**
     * Rows of any other shelfItemType are left out, and shelfItemOrder gives the display order.
     */
    private static final String SQL_SHELF = "select * from shelfitem where shelfItemType == 1 or shelfItemType == 2"
            + " order by shelfItemOrder";
    /**
     * Within a folder, books with equal shelfOrderInFolder are ordered by most recently read
     * first, and the first of these becomes the folder's cover book.
     */
    private static final String SQL_FOLDER = "select id from booklist where class == ? order by shelfOrderInFolder, readlasttime desc";

    private static BookShelfManager sInstance;

    /**
     * Replaced as a whole and never changed after it is assigned, so a reader holding the old
     * reference keeps a consistent list.
     */
    private volatile ArrayList<ShelfEntry> mItems = new ArrayList<ShelfEntry>();
    private volatile boolean mNeedRebuild = true;
    /**
     * Holds the database's total change count at the last rebuild. Any write since then makes the
     * counts differ and forces a rebuild.
     */
    private volatile int mDbChanges = -1;
    private int mPlayBookId;
    private boolean mPlaying;

    public static class ShelfRow {
        public int type;
        public int id;
        public String className;
    }

    public static class ShelfEntry {
        public ShelfRow shelfItem;
        /** the book of a type 1 row, the first book of a folder */
        public BookShelfItem book;
    }

    public static synchronized BookShelfManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookShelfManager();
        }
        return sInstance;
    }

    public static boolean isFolder(ShelfEntry entry) {
        return entry != null && entry.shelfItem != null && entry.shelfItem.type == TYPE_FOLDER;
    }

    /** The table of the shelf store before shelfitem; only dropped at start. */
    public String getTableName() {
        return "bookshelf";
    }

    public void reload() {
        mNeedRebuild = true;
    }

    /** Also after the shelf's rows were written straight to the database (sorting, folders). */
    public boolean needRebuildCache() {
        return mNeedRebuild || mDbChanges != DBAdapter.getInstance().queryTotalChanges();
    }

    public synchronized void rebuildCache() {
        // The count is taken before the queries, so a write made during the rebuild leaves the
        // counts unequal and triggers another rebuild instead of being missed.
        int changes = DBAdapter.getInstance().queryTotalChanges();
        ArrayList<ShelfEntry> items = new ArrayList<ShelfEntry>();
        Cursor cursor = DBAdapter.getInstance().execRawQuery(SQL_SHELF);
        try {
            while (cursor != null && cursor.moveToNext()) {
                ShelfEntry entry = new ShelfEntry();
                entry.shelfItem = new ShelfRow();
                entry.shelfItem.type = cursor.getInt(cursor.getColumnIndex("shelfItemType"));
                entry.shelfItem.id = cursor.getInt(cursor.getColumnIndex("shelfItemId"));
                entry.shelfItem.className = cursor.getString(cursor.getColumnIndex("shelfItemClass"));
                if (entry.shelfItem.type == TYPE_BOOK) {
                    entry.book = DBAdapter.getInstance().queryBookWithHolder(entry.shelfItem.id);
                    if (entry.book == null) {
                        // A book row whose booklist entry cannot be loaded is skipped, so shelf
                        // positions may be fewer than shelfitem rows.
                        continue;
                    }
                } else {
                    CopyOnWriteArrayList<BookShelfItem> books = getFolderBooks(entry.shelfItem.className);
                    // An empty folder is still listed, with a null book.
                    entry.book = books.isEmpty() ? null : books.get(0);
                }
                items.add(entry);
            }
        } finally {
            Util.close(cursor);
        }
        // The new list is published first, then the change count, then the flag is cleared.
        mItems = items;
        mDbChanges = changes;
        mNeedRebuild = false;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public ShelfEntry getItem(int position) {
        ArrayList<ShelfEntry> items = mItems;
        // The reference is read once, so the bounds check and get use the same list. An index of
        // -1 or the size gives null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Books on the shelf, those inside folders included. */
    public int getBookCount() {
        int count = 0;
        for (ShelfEntry entry : mItems) {
            // Each folder costs a database query on every call.
            count += isFolder(entry) ? getFolderBooks(entry.shelfItem.className).size() : 1;
        }
        return count;
    }

    public CopyOnWriteArrayList<BookShelfItem> getFolderBooks(String className) {
        CopyOnWriteArrayList<BookShelfItem> books = new CopyOnWriteArrayList<BookShelfItem>();
        if (className == null) {
            return books;
        }
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(SQL_FOLDER, new String[]{className});
        try {
            while (cursor != null && cursor.moveToNext()) {
                BookShelfItem book = DBAdapter.getInstance().queryBookWithHolder(cursor.getLong(0));
                if (book != null) {
                    books.add(book);
                }
            }
        } finally {
            Util.close(cursor);
        }
        return books;
    }

    /**
     * Puts a book of booklist, found by its net id, at the head of the shelf, or its folder when it
     * is in one. Local books share net id 0: the one opened last is meant.
     */
    public void addBook(int bookId) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks("select id, class from booklist where bookid == ?"
                + " order by readlasttime desc", new String[]{String.valueOf(bookId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // One less than the current smallest order puts the book ahead of every row; for
                // example, a first order of 5 gives 4.
                int order = DBAdapter.getInstance().queryFirstOrder() - 1;
                // When isFolderTypeBookShelf accepts the row's class, the book's own shelf row is
                // rewritten with an empty class and the new order as a book row. Otherwise every
                // row of that class gets the new order.
                if (DBAdapter.isFolderTypeBookShelf(cursor.getString(1))) {
                    DBAdapter.getInstance().updateShelfItemAll(cursor.getLong(0), "", -1, order, TYPE_BOOK);
                } else {
                    DBAdapter.getInstance().updateShelfOrderByClass(cursor.getString(1), order);
                }
                mNeedRebuild = true;
            }
        } finally {
            Util.close(cursor);
        }
    }

    public void setPlayState(int bookId, boolean isPlay) {
        mPlayBookId = bookId;
        mPlaying = isPlay;
    }

    public int getPlayBookId() {
        // Gives 0 while nothing is playing, even if an id is kept.
        return mPlaying ? mPlayBookId : 0;
    }

    public boolean isPaused() {
        // Paused means an id was set but playing is off; an id of 0 counts as no book.
        return mPlayBookId != 0 && !mPlaying;
    }

    public void release() {
        mItems = new ArrayList<ShelfEntry>();
        mNeedRebuild = true;
    }
}

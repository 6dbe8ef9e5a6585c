package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * The rows of every book in booklist, for passes over the whole shelf.
 */
public class ShelfCursorManager {

    public Cursor queryCursor() {
        return DBAdapter.getInstance().execRawQuery("select * from booklist");
    }
}

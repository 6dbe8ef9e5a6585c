package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

/**
 * Tells by the stored path whether the book of a net id lies in the app's private storage.
 */
public class InternalBookChecker {

    private static InternalBookChecker sInstance;

    public static synchronized InternalBookChecker getInstance() {
        if (sInstance == null) {
            sInstance = new InternalBookChecker();
        }
        return sInstance;
    }

    public boolean isInternalBook(int bookId) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks("select path from booklist where bookid == ?",
                new String[]{String.valueOf(bookId)});
        try {
            return cursor != null && cursor.moveToFirst() && PATH.isInternalBook(cursor.getString(0));
        } finally {
            Util.close(cursor);
        }
    }
}

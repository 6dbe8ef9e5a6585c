package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

/**
 * Shows once the status notice the store gave for a book (e.g. finished, updated), kept under
 * "book_status_" + book id.
 */
public class ShelfStatManager {

    private static ShelfStatManager sInstance;

    public static synchronized ShelfStatManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfStatManager();
        }
        return sInstance;
    }

    public void showStatusToast(String bookId) {
        String key = "book_status_" + bookId;
        String tip = SPHelperTemp.getInstance().getString(key, "");
        if (!TextUtils.isEmpty(tip)) {
            APP.showToast(tip);
            SPHelperTemp.getInstance().setString(key, "");
        }
    }
}

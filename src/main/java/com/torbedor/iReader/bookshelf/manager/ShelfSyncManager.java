/*
 * Collects the net ids of the shelf's books into a JSON array, including books held inside
 * folders, and posts it to the shelf upload URL. A signed-out or temporary account skips the whole
 * upload. When the channel reports event 5, the current time is stored under KEY_TIME, which clear
 * resets to zero.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;

/**
 * Uploads the net ids of the shelf's books for the signed-in account; nothing is sent while
 * nobody is signed in.
 */
public class ShelfSyncManager {

    private static final String KEY_TIME = "shelf_sync_time";

    private static ShelfSyncManager sInstance;

    public static synchronized ShelfSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfSyncManager();
        }
        return sInstance;
    }

    public void startSync() {
        if (!Account.getInstance().hasAccount() || Account.getInstance().isTempAccount()) {
            return;
        }
        BookShelfManager shelf = BookShelfManager.getInstance();
        // Rebuilt before iterating so getItemCount and getItem read a current list.
        if (shelf.needRebuildCache()) {
            shelf.rebuildCache();
        }
        JSONArray ids = new JSONArray();
        for (int i = 0; i < shelf.getItemCount(); i++) {
            BookShelfManager.ShelfEntry entry = shelf.getItem(i);
            // A folder entry carries no book of its own, so its books are looked up by the
            // folder's className.
            if (BookShelfManager.isFolder(entry)) {
                for (BookShelfItem book : shelf.getFolderBooks(entry.shelfItem.className)) {
                    putId(ids, book);
                }
            } else {
                putId(ids, entry.book);
            }
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Only event code 5 stamps the sync time; other events leave it unchanged.
                if (what == 5) {
                    SPHelperTemp.getInstance().setLong(KEY_TIME, System.currentTimeMillis());
                }
            }
        });
        channel.post(URL.appendURLParam(URL.URL_BOOKSHELF_UPLOAD), ids.toString().getBytes());
    }

    /** The account has signed out: the next one starts without a last sync. */
    public void clear() {
        SPHelperTemp.getInstance().setLong(KEY_TIME, 0L);
    }

    private static void putId(JSONArray ids, BookShelfItem book) {
        // Null books and ids of zero or below carry no net id and are left out of the upload.
        if (book != null && book.bookId > 0) {
            ids.put(book.bookId);
        }
    }
}

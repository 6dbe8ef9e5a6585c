package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Index of the shelf's book files for the local search: path to the name's pinyin. Its state is
 * kept under BookSHUtil.KEY_SEARCH_STATE: 16 rebuild pending, 1 scan pending, 17 up to date.
 */
public class BookSearchIndexer {

    private static BookSearchIndexer sInstance;

    private final ConcurrentHashMap<String, String> mIndex = new ConcurrentHashMap<String, String>();

    public static synchronized BookSearchIndexer getInstance() {
        if (sInstance == null) {
            sInstance = new BookSearchIndexer();
        }
        return sInstance;
    }

    /** Reads every book of booklist into the index. */
    public void rebuild() {
        mIndex.clear();
        Cursor cursor = DBAdapter.getInstance().execRawQuery("select path , name from booklist");
        try {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    mIndex.put(path, SearchLocalBookUtil.getPinYin(cursor.getString(1)));
                }
            }
        } finally {
            Util.close(cursor);
        }
        SPHelperTemp.getInstance().setInt(BookSHUtil.KEY_SEARCH_STATE, 1);
    }

    /** Drops the entries whose file is gone; without force only when a scan is pending. */
    public void scan(boolean force) {
        if (!force && SPHelperTemp.getInstance().getInt(BookSHUtil.KEY_SEARCH_STATE, 0) != 1) {
            return;
        }
        for (Map.Entry<String, String> entry : mIndex.entrySet()) {
            if (!FILE.isExist(entry.getKey())) {
                mIndex.remove(entry.getKey());
            }
        }
        SPHelperTemp.getInstance().setInt(BookSHUtil.KEY_SEARCH_STATE, 17);
    }

    public void removeBook(String path) {
        if (path != null) {
            mIndex.remove(path);
        }
    }
}

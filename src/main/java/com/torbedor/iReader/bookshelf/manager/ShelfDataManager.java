package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.ChapterUpdateManager;

import java.util.ArrayList;

/**
 * Loads the shelf when the app starts: its folders, its books and its sort setting.
 */
public class ShelfDataManager {

    private static ShelfDataManager sInstance;

    private ArrayList<String> mFolders = new ArrayList<String>();

    public static synchronized ShelfDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfDataManager();
        }
        return sInstance;
    }

    public void init() {
        BookShelfManager.getInstance().reload();
    }

    public void loadFolders() {
        ArrayList<String> folders = DBAdapter.getInstance().queryShelfItemAllClass();
        mFolders = folders == null ? new ArrayList<String>() : folders;
    }

    public void loadBooks() {
        BookShelfManager.getInstance().rebuildCache();
    }

    /** The shelf's sort mode lives in the read config. */
    public void loadSettings() {
        ConfigMgr.getInstance().getReadConfig();
    }

    public void syncCloud() {
        ShelfSyncManager.getInstance().startSync();
    }

    /**
     * Folders named in shelfitem that no longer hold a book are dropped, and the shelf's store books
     * are checked for new chapters, a check the reader did not start.
     */
    public void checkUpdate() {
        DBAdapter.getInstance().deleteFolderIfIsEmpty(mFolders);
        ChapterUpdateManager.getInstance().checkUpdate();
    }
}

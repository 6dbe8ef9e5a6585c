/*
 * Deletes the books selected in BookShelfModeManager on its own thread. For each book it removes
 * the database row and the download task, and the file and cover when asked. The folder classes it
 * touched are then checked for emptiness, and the shelf cache is marked dirty.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfModeManager;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;

/**
 * Removes the selected books from the shelf on a worker thread, their files too when asked. The
 * handler gets 201 at the start (progress shown) and 202 at the end (back to normal mode).
 */
public class ShelfDeleteTask extends Thread {

    private final Handler mHandler;
    private final boolean mDeleteFile;
    private volatile boolean mCanceled;

    public ShelfDeleteTask(Handler handler, boolean deleteFile) {
        mHandler = handler;
        mDeleteFile = deleteFile;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public void run() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(201);
        }
        ArrayList<String> classes = new ArrayList<String>();
        // Iterates over a copy, so changes to the selection during the run do not disturb the
        // loop.
        for (BookShelfItem item : new ArrayList<BookShelfItem>(BookShelfModeManager.getInstance().getSelectedMap().values())) {
            // Cancelling stops between books; those already removed stay removed, and the folder
            // cleanup and 202 still follow.
            if (mCanceled) {
                break;
            }
            DBAdapter.getInstance().deleteBook(item.fileSize);
            DownloadManager.getInstance().removeTask(item.filePath);
            if (mDeleteFile) {
                FILE.delete(item.filePath);
                FILE.delete(item.coverPath);
            }
            // Each class is collected once, so each folder is checked a single time.
            if (item.bookClass != null && !classes.contains(item.bookClass)) {
                classes.add(item.bookClass);
            }
        }
        DBAdapter.getInstance().deleteFolderIfIsEmpty(classes);
        // Marks the cache dirty before 202 is sent, so the shelf rebuilds when it returns to
        // normal mode.
        BookShelfManager.getInstance().reload();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(202);
        }
    }
}

/*
 * Single shared helper for the device scan's file work. Scanning is handed to FileIndexScanner.
 * Import and delete turn the scan rows into FileItems and reuse LocalFileOperator's folder-list
 * paths, then map the result back onto the scan rows before calling the caller's listener.
 * removeDeleted and updatePath keep the scan list in step when the folder list deletes or moves
 * files.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;

import java.io.File;
import java.util.ArrayList;

/**
 * Work on the files of the device scan: scan, import to the shelf, delete (through the file tasks,
 * as the folder list), move.
 */
public class FileIndexOperator {

    public interface FileIndexImportListener {
        void onStart();

        void onImported(ArrayList<FileIndexItem> fileIndexItems, int count);
    }

    public interface FileIndexDeleteListener {
        void onStart();

        void onDeleted(ArrayList<FileIndexItem> fileIndexItems, int count);
    }

    public interface FileIndexNewPathListener {
        void onNewPath(FileIndexItem item, String dst);
    }

    private static FileIndexOperator sInstance;

    /**
     * isBusy covers a delete from its onStart to its onDeleted; isRunning covers an import from
     * the call until onImported.
     */
    public volatile boolean isBusy;
    public volatile boolean isRunning;

    /**
     * Created on first use; the method is synchronized so two threads can't make two instances.
     */
    public static synchronized FileIndexOperator getInstance() {
        if (sInstance == null) {
            sInstance = new FileIndexOperator();
        }
        return sInstance;
    }

    /** In Wi-Fi mode the scan is the list of files to send; otherwise of files to import. */
    public void startScan(boolean wifiMode, String[] types) {
        FileIndexScanner.scan(types);
    }

    /** The scan rows go to the shelf as the folder list's do, through its AddToShelfTask. */
    public void addToShelf(final ArrayList<FileIndexItem> items, final FileIndexImportListener listener, boolean isOne,
                           final boolean isImportDir) {
        // Set before the import starts and cleared only in onImported.
        isRunning = true;
        LocalFileOperator.getInstance().addToShelf(fileItems(items), new LocalFileOperator.LocalImportListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFileImported(FileItem fileItem) {
            }

            @Override
            public void onImported(ArrayList<FileItem> fileItems, int count) {
                // Every row passed in is marked imported and deselected, title rows included,
                // whatever count the import reports.
                for (FileIndexItem item : items) {
                    item.mIsImport = true;
                    item.mSelect = false;
                }
                isRunning = false;
                listener.onImported(items, count);
            }
        }, isOne, isImportDir);
    }

    /** The scan rows are deleted as the folder list's are, through its DeleteFromShelfTask. */
    public void delete(Activity activity, final ArrayList<FileIndexItem> items, final FileIndexDeleteListener listener,
                       boolean isOne) {
        LocalFileOperator.getInstance().delete(activity, fileItems(items), new LocalFileOperator.LocalDeleteListener() {
            @Override
            public void onStart() {
                isBusy = true;
                listener.onStart();
            }

            @Override
            public void onDeleted(ArrayList<FileItem> fileItems, int count) {
                ArrayList<FileIndexItem> deleted = new ArrayList<FileIndexItem>();
                // fileItems built fresh FileItem objects, so the callback's list can't be matched
                // to rows by identity. Instead, a row counts as deleted when its file is gone from
                // disk, and the count passed on is the number of such rows.
                for (FileIndexItem item : items) {
                    if (!item.isTitle() && !new File(item.mFilePath).exists()) {
                        deleted.add(item);
                    }
                }
                isBusy = false;
                listener.onDeleted(deleted, deleted.size());
            }
        }, isOne);
    }

    /**
     * Title rows have no path and are skipped; each file row becomes a new FileItem for its path.
     */
    private static ArrayList<FileItem> fileItems(ArrayList<FileIndexItem> items) {
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        for (FileIndexItem item : items) {
            if (!item.isTitle()) {
                fileItems.add(new FileItem(new File(item.mFilePath)));
            }
        }
        return fileItems;
    }

    /** Drops from the scan list the files deleted from the folder list. */
    public void removeDeleted(ArrayList<FileIndexItem> items, ArrayList<FileItem> deleted, FileIndexDeleteListener listener) {
        ArrayList<FileIndexItem> removed = new ArrayList<FileIndexItem>();
        if (items != null && deleted != null) {
            // Rows are matched by full path. The listener is called even when either list is null,
            // in that case with an empty list and 0, so it must not be null.
            for (FileItem gone : deleted) {
                for (FileIndexItem item : items) {
                    if (!item.isTitle() && item.mFilePath.equals(gone.getFullPath())) {
                        removed.add(item);
                    }
                }
            }
            items.removeAll(removed);
        }
        listener.onDeleted(removed, removed.size());
    }

    public void move(Activity activity, FileIndexItem item, FileIndexNewPathListener listener) {
        // When moveBook returns null, the listener is not called and the row keeps its path.
        String dst = LocalFileOperator.moveBook(item.mFilePath);
        if (dst != null) {
            listener.onNewPath(item, dst);
        }
    }

    /** A file of the folder list was moved: the scan list follows. */
    public void updatePath(String filePath, ArrayList<FileIndexItem> items, String dst, FileIndexNewPathListener listener) {
        if (items == null) {
            return;
        }
        for (FileIndexItem item : items) {
            // Only the first row with that path changes. Only mFilePath is set here;
            // FileIndexAdapter.onItemMoved, when it is the listener, sets the path again along
            // with the shown name.
            if (!item.isTitle() && filePath.equals(item.mFilePath)) {
                item.mFilePath = dst;
                listener.onNewPath(item, dst);
                return;
            }
        }
    }
}

package com.torbedor.iReader.local.fileindex;

import android.app.Activity;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;

import java.io.File;
import java.util.ArrayList;

/**
 * Work on the files of the device scan: scan, import to the shelf, delete, move. The file work
 * runs on a worker thread; the listeners are called there.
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

    public volatile boolean isBusy;
    public volatile boolean isRunning;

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

    public void addToShelf(final ArrayList<FileIndexItem> items, final FileIndexImportListener listener, boolean isOne,
                           final boolean isImportDir) {
        new Thread() {
            @Override
            public void run() {
                isRunning = true;
                listener.onStart();
                int count = 0;
                for (FileIndexItem item : items) {
                    if (item.isTitle()) {
                        continue;
                    }
                    File dir = new File(item.mFilePath).getParentFile();
                    File[] files = isImportDir && dir != null ? dir.listFiles() : new File[]{new File(item.mFilePath)};
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (files[i].isFile() && LocalFileOperator.importBook(files[i].getAbsolutePath())) {
                            count++;
                        }
                    }
                    item.mIsImport = true;
                    item.mSelect = false;
                }
                isRunning = false;
                listener.onImported(items, count);
            }
        }.start();
    }

    public void delete(Activity activity, final ArrayList<FileIndexItem> items, final FileIndexDeleteListener listener,
                       boolean isOne) {
        LocalFileOperator.confirmDelete(new Runnable() {
            @Override
            public void run() {
                isBusy = true;
                listener.onStart();
                ArrayList<FileIndexItem> deleted = new ArrayList<FileIndexItem>();
                for (FileIndexItem item : items) {
                    if (!item.isTitle() && LocalFileOperator.deleteBook(item.mFilePath)) {
                        deleted.add(item);
                    }
                }
                isBusy = false;
                listener.onDeleted(deleted, deleted.size());
            }
        });
    }

    /** Drops from the scan list the files deleted from the folder list. */
    public void removeDeleted(ArrayList<FileIndexItem> items, ArrayList<FileItem> deleted, FileIndexDeleteListener listener) {
        ArrayList<FileIndexItem> removed = new ArrayList<FileIndexItem>();
        if (items != null && deleted != null) {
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
            if (!item.isTitle() && filePath.equals(item.mFilePath)) {
                item.mFilePath = dst;
                listener.onNewPath(item, dst);
                return;
            }
        }
    }
}

package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.item.FileItem;

import app.bookfile.FileExtensionFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists a folder on a worker thread: its visible sub-folders and its book files, sorted as the
 * list is ("fileSortType", grouped by name for 2).
 */
public class LocalFileLoader extends Thread {

    public interface LocalFileLoadListener {
        void onFileFound(FileItem fileItem, int cacheSize);

        void onLoading(boolean isLoading);

        void onLoaded(ArrayList<FileItem> fileItems, boolean isLoading);
    }

    private final String mPath;
    private final LocalFileLoadListener mListener;
    private final boolean mShowLoading;

    public LocalFileLoader(String path, LocalFileLoadListener listener, boolean showLoading) {
        mPath = path;
        mListener = listener;
        mShowLoading = showLoading;
    }

    @Override
    public void run() {
        mListener.onLoading(mShowLoading);
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        File[] files = new File(mPath).listFiles(new FileExtensionFilter(FileExtensionFilter.ALL_DOCUMENT_EXTENSIONS, true));
        if (files != null) {
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                FileItem item = new FileItem(file);
                item.mImport = file.isFile() && DBAdapter.getInstance().queryBook(file.getAbsolutePath()) != null;
                items.add(item);
                mListener.onFileFound(item, items.size());
            }
        }
        int sort = SPHelper.getInstance().getInt("fileSortType", 2);
        Collections.sort(items, FileSortComparator.getComparator(sort, false));
        if (sort == 2) {
            LocalFileOperator.getInstance().groupByName(items);
        }
        mListener.onLoaded(items, false);
    }
}

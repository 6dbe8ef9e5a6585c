package com.torbedor.iReader.local.filelocal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

/**
 * Takes the messages of a folder's FileScanTask on the main thread: its hint (809) starts the
 * loading, its list (802, sorted by the task as the list is) keeps the visible entries, marks those
 * on the shelf and groups them by name (task order 3); the folder's changes go on to the screen.
 */
public class LocalFileLoader extends Handler {

    public interface LocalFileLoadListener {
        void onFileFound(FileItem fileItem, int cacheSize);

        void onLoading(boolean isLoading);

        void onLoaded(ArrayList<FileItem> fileItems, boolean isLoading);
    }

    private final Handler mScreen;
    private final LocalFileLoadListener mListener;
    private final boolean mShowLoading;

    public LocalFileLoader(Handler screen, LocalFileLoadListener listener, boolean showLoading) {
        super(Looper.getMainLooper());
        mScreen = screen;
        mListener = listener;
        mShowLoading = showLoading;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == 809) {
            mListener.onLoading(mShowLoading);
            return;
        } else if (msg.what != 802) {
            mScreen.sendMessage(Message.obtain(msg));
            return;
        }
        ArrayList<FileItem> found = (ArrayList<FileItem>) msg.obj;
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        for (int i = 0; found != null && i < found.size(); i++) {
            FileItem item = found.get(i);
            if (item.mFile.isHidden()) {
                continue;
            }
            item.mImport = item.isFile() && DBAdapter.getInstance().queryBook(item.getFullPath()) != null;
            items.add(item);
            mListener.onFileFound(item, items.size());
        }
        // the task sorted the list by its order (arg1), 3 by name
        if (msg.arg1 == 3) {
            LocalFileOperator.getInstance().groupByName(items);
        }
        mListener.onLoaded(items, false);
    }
}

package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.Download;

import java.util.HashMap;

/**
 * Downloads the chapters of online books, one task per chapter file. The reader hears of each
 * end: 111 with the file when it arrived, 112 when it failed.
 */
public class Ebk3Manager {

    private static final Ebk3Manager sInstance = new Ebk3Manager();
    private final HashMap<String, Download> mTasks = new HashMap<String, Download>();

    public static Ebk3Manager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        mTasks.clear();
    }

    /** Mode 1 asks for the chapter to be read now; every task here starts at once anyway. */
    public void setDownloadMode(int bookId, int mode) {
    }

    public synchronized String download(int bookId, int chapId, int mode) {
        final String path = PATH.getChapPathName(bookId, chapId);
        if (mTasks.containsKey(path)) return path;
        Download task = new Download() {
            @Override
            protected void onFinish() {
                removeTask(path);
                APP.sendMessage(111, path);
            }

            @Override
            protected void onError() {
                removeTask(path);
                APP.sendMessage(112, path);
            }
        };
        task.init(URL.appendURLParam(URL.BOOK_CHAP_DOWNLOAD_URL + "&bid=" + bookId + "&cid=" + chapId), path, 0, true);
        mTasks.put(path, task);
        task.start();
        return path;
    }

    public String startDownload(int bookId, int chapId, int mode) {
        return download(bookId, chapId, mode);
    }

    public synchronized boolean isDownloading(String path) {
        return mTasks.containsKey(path);
    }

    public synchronized void removeTask(String path) {
        mTasks.remove(path);
    }

    public synchronized void cancelDownload(String path) {
        Download task = mTasks.remove(path);
        if (task != null) task.finish();
    }
}

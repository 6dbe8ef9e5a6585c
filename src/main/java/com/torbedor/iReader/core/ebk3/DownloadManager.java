/*
 * Keeps one download per key, starting whole-book downloads by save path and holding cloud
 * downloads until they are started by key. A finished book is imported into the library and
 * announced with messages 123 and 124, then opened if readOnFinish asked for it. A failed import
 * or transfer drops the task, clears that request and shows a toast. All map access is
 * synchronized on the singleton, and the callbacks reach back into removeTask and removeReadNow.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.CloudDownload;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Whole-book downloads from the store, keyed by the file each one writes (shelf books from the
 * cloud by the shelf item's uuid).
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();
    private final LinkedHashMap<String, Download> mTasks = new LinkedHashMap<String, Download>();
    /**
     * Save paths whose book should open once imported; each entry is used up by the first finish
     * or error of that download.
     */
    private final HashSet<String> mReadNow = new HashSet<String>();

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        mTasks.clear();
    }

    public synchronized void release() {
        // Tasks are paused but stay in the map, so they can be started again by key.
        for (Download d : mTasks.values()) d.pause();
    }

    public String getBookUrl(int bookId) {
        return URL.URL_BOOKSHELF_DOWNLOAD_BOOK + bookId;
    }

    public String getDownloadUrl(int bookId) {
        return getBookUrl(bookId);
    }

    public synchronized void addTask(final int bookId, final String savePath, int version, String name, String url, Map<String, Object> params) {
        // A duplicate path is ignored, and a successful task stays in the map, so the same book
        // cannot be added again until removeTask or clearCache takes it out.
        if (mTasks.containsKey(savePath)) return;
        Download task = new Download() {
            @Override
            protected void onFinish() {
                // An import failure is handled like a transfer error: the task is dropped and any
                // pending open request is forgotten.
                if (!LocalFileOperator.importBook(savePath, bookId)) {
                    removeTask(savePath);
                    removeReadNow(savePath);
                    APP.showToast(R.string.download_fail);
                    return;
                }
                APP.sendMessage(123, savePath);
                APP.sendEmptyMessage(124);
                // removeReadNow returns true only if the request was set, and clears it, so the
                // book opens once; the open is posted to the main looper.
                if (removeReadNow(savePath)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            BookEntrance.open(DBAdapter.getInstance().queryBook(savePath));
                        }
                    });
                }
            }

            @Override
            protected void onError() {
                removeTask(savePath);
                removeReadNow(savePath);
                APP.showToast(R.string.download_fail);
            }
        };
        task.init(url, savePath, 0, true);
        // Registered before start, so the removeTask in the callbacks finds the entry however fast
        // the download ends.
        mTasks.put(savePath, task);
        task.start();
    }

    /** The book at savePath opens in the reader once its download is done. */
    public synchronized void readOnFinish(String savePath) {
        mReadNow.add(savePath);
    }

    private synchronized boolean removeReadNow(String savePath) {
        return mReadNow.remove(savePath);
    }

    public void startDownload(int bookId, String savePath, int version, String name, String url, Map<String, Object> params) {
        addTask(bookId, savePath, version, name, url, params);
    }

    public synchronized void addTask(CloudDownload task) {
        // Only registered here; startTask must be called to run it, and a second task with the
        // same key is dropped.
        if (!mTasks.containsKey(task.mKey)) mTasks.put(task.mKey, task);
    }

    public synchronized void startTask(String key) {
        Download task = mTasks.get(key);
        if (task != null) task.start();
    }

    public synchronized Download getDownload(String path) {
        return mTasks.get(path);
    }

    public synchronized DOWNLOAD_INFO getDownloadInfo(String path) {
        Download task = mTasks.get(path);
        return task == null ? null : task.getDownloadInfo();
    }

    private int status(String path) {
        DOWNLOAD_INFO info = getDownloadInfo(path);
        // -1 means no task, so both checks are false for unknown paths; status 2 counts as
        // downloading as well as paused.
        return info == null ? -1 : info.downloadStatus;
    }

    public boolean isDownloading(String path) {
        int s = status(path);
        return s == 0 || s == 1 || s == 2;
    }

    public boolean isPaused(String path) {
        return status(path) == 2;
    }

    /** Pauses a running download and resumes a paused or failed one. */
    public synchronized void toggleStatus(String path) {
        Download task = mTasks.get(path);
        if (task == null) return;
        // Only status 1 pauses; every other status, 0 included, calls start.
        if (task.getDownloadInfo().downloadStatus == 1) task.pause();
        else task.start();
    }

    public void toggleDownload(String path) {
        toggleStatus(path);
    }

    public synchronized void removeTask(String path) {
        Download task = mTasks.remove(path);
        if (task != null) task.finish();
    }

    /** Drops the finished tasks. */
    public synchronized void clearCache() {
        // The keys are copied first so entries can be removed during the loop without a
        // ConcurrentModificationException.
        for (String path : new java.util.ArrayList<String>(mTasks.keySet())) {
            if (mTasks.get(path).getDownloadInfo().downloadStatus >= 4) mTasks.remove(path);
        }
    }

    /** The magazine issue last read, or 0. */
    public int getReadProgress(int magazineId) {
        // The key is the id as text: magazine 42 reads the int stored under "42".
        return SPHelper.getInstance().getInt(String.valueOf(magazineId), 0);
    }
}

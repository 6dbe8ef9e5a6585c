/*
 * A singleton registry of download tasks, keyed by task key in insertion order. addTask joins a
 * key's unfinished task by attaching the new observer to it; otherwise it stores the new task,
 * attaches mRelay and runs it, and the relay passes each update on to the one-shot listeners. A
 * task leaves the map when it succeeds (through remove) or is cancelled. A failed task stays in
 * the map, so retry can run it again.
 */
package download;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import taskobserver.ReadStyleManager;
import taskobserver.TaskObservable;

/**
 * Keeps the running download tasks by key. A listener added with addTaskListener hears the next
 * task update once, and is then removed.
 */
public class DownloadManager {
    private static final DownloadManager sInstance = new DownloadManager();
    private final LinkedHashMap<String, DownloadTask> mTasks = new LinkedHashMap<String, DownloadTask>();
    private final CopyOnWriteArrayList<ReadStyleManager> mListeners = new CopyOnWriteArrayList<ReadStyleManager>();
    private final ReadStyleManager mRelay = new ReadStyleManager() {
        @Override
        public void onTaskUpdate(TaskObservable observable, boolean taskFinish, Object data) {
            for (ReadStyleManager listener : mListeners) {
                // Removing before the call makes each listener one-shot, and the copy-on-write
                // loop still visits the snapshot taken when it began.
                mListeners.remove(listener);
                listener.onTaskUpdate(observable, taskFinish, data);
            }
        }
    };

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public synchronized void addTask(DownloadTask task, ReadStyleManager listener) {
        DownloadTask old = mTasks.get(task.getTaskKey());
        // A task that has ended is replaced, so a key whose download failed can be started again
        // with a fresh task.
        if (old != null && !old.mDone) {
            old.addObserver(listener);
            return;
        }
        mTasks.put(task.getTaskKey(), task);
        task.addObserver(listener);
        task.addObserver(mRelay);
        task.run();
    }

    public void addTaskListener(ReadStyleManager listener) {
        mListeners.add(listener);
    }

    public synchronized DownloadTask getTask(String key) {
        return mTasks.get(key);
    }

    /** Whether the task of the key is still running. */
    public synchronized boolean hasTask(String key) {
        DownloadTask task = mTasks.get(key);
        return task != null && !task.mDone;
    }

    synchronized void remove(DownloadTask task) {
        // The identity check stops an older task that finishes from removing a newer task stored
        // under the same key.
        if (mTasks.get(task.getTaskKey()) == task) {
            mTasks.remove(task.getTaskKey());
        }
    }

    /** listener hears the end of every queued task. */
    public void start(ReadStyleManager listener) {
        // Iterates over a copy taken under the lock, so the addObserver calls run without holding
        // it.
        for (DownloadTask task : snapshot()) {
            task.addObserver(listener);
        }
    }

    public void retry(String key, ReadStyleManager listener) {
        DownloadTask task = getTask(key);
        if (task != null) {
            task.addObserver(listener);
            task.run();
        }
    }

    public synchronized void cancelTask(String key) {
        DownloadTask task = mTasks.remove(key);
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelAll() {
        for (DownloadTask task : snapshot()) {
            cancelTask(task.getTaskKey());
        }
    }

    private synchronized ArrayList<DownloadTask> snapshot() {
        return new ArrayList<DownloadTask>(mTasks.values());
    }
}

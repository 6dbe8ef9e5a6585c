/*
 * Base for runnable tasks identified by a key: subclasses do their work in run and call
 * notifyObservers when it ends. Observers are deduplicated and held in a copy-on-write list, so
 * delivery can iterate while other threads register.
 */
package taskobserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A keyed task that tells its observers when it ends.
 */
public abstract class TaskObservable implements Runnable {
    private final String mTaskKey;
    private final CopyOnWriteArrayList<ReadStyleManager> mObservers = new CopyOnWriteArrayList<ReadStyleManager>();
    protected volatile boolean mCanceled;

    protected TaskObservable(String taskKey) {
        mTaskKey = taskKey;
    }

    public String getTaskKey() {
        return mTaskKey;
    }

    public void addObserver(ReadStyleManager observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    /**
     * Observers hear at most once: the list is emptied after delivery, and a cancelled task
     * delivers nothing and keeps its observers.
     */
    protected void notifyObservers(boolean taskFinish, Object data) {
        if (mCanceled) {
            return;
        }
        for (ReadStyleManager observer : mObservers) {
            observer.onTaskUpdate(this, taskFinish, data);
        }
        mObservers.clear();
    }
}

/*
 * Single worker thread draining a task queue. pause and resume toggle a flag that the worker
 * checks before each take. A failed task goes back to the tail of the queue.
 */
package resumable;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 后台任务队列：应用在后台时暂停，回到前台继续；失败的任务放回队尾，下次再执行
 */
public class ResumableService {

    /**
     * Created lazily under the class lock.
     */
    private static ResumableService sInstance;

    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    private ResumableHandler mHandler = new ResumableHandler();
    private Thread mWorker;
    /**
     * Read and written only under the instance monitor.
     */
    private boolean mPaused;

    public static synchronized ResumableService getInstance() {
        if (sInstance == null) {
            sInstance = new ResumableService();
        }
        return sInstance;
    }

    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    public void setHandler(ResumableHandler handler) {
        mHandler = handler;
    }

    /**
     * Works before start; tasks simply wait in the queue.
     */
    public void post(Runnable task) {
        mQueue.offer(task);
    }

    public synchronized void start() {
        // At most one worker; calling start again does nothing until stop.
        if (mWorker != null) return;
        mWorker = new Thread("ResumableService") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        // The pause check comes before take, so a worker already blocked in take
                        // still runs one task after pause.
                        waitIfPaused();
                        Runnable task = mQueue.take();
                        if (!mHandler.handle(task)) {
                            // The task is retried with no limit; the one-second sleep keeps a
                            // repeatedly failing task from spinning.
                            mQueue.offer(task);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mWorker.setDaemon(true);
        mWorker.start();
    }

    public synchronized void stop() {
        if (mWorker != null) {
            // interrupt ends a blocked take, wait or sleep; a later start makes a fresh thread.
            mWorker.interrupt();
            mWorker = null;
        }
    }

    public void clear() {
        // Drops pending tasks only; a running task finishes.
        mQueue.clear();
    }

    public synchronized void pause() {
        mPaused = true;
    }

    public synchronized void resume() {
        mPaused = false;
        // Wakes the worker waiting in waitIfPaused.
        notifyAll();
    }

    private synchronized void waitIfPaused() throws InterruptedException {
        while (mPaused) {
            wait();
        }
    }
}

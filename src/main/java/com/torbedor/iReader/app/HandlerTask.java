/*
 * Queues runnables on one shared background thread, started once when the class loads, or on a
 * handler the caller gives. post prefers the given handler over the shared one and the given task
 * over this object. Work posted to the shared thread therefore runs one item at a time, in posting
 * order.
 */
package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * <pre>
 *     desc : 工作后台线程，采用HandlerThread实现单线程task队列
 * </pre>
 */
public class HandlerTask implements Runnable {
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;

    static {
        workerThread = new HandlerThread("SingleThread", 10);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private Runnable task;
    private Handler handler;

    public HandlerTask() {
    }

    public HandlerTask(Runnable r) {
        task = r;
    }

    public HandlerTask(Runnable r, Handler h) {
        task = r;
        handler = h;
    }

    @Override
    public void run() {
    }

    public void post() {
        Handler h = handler == null ? workerHandler : handler;
        // Without a task, this object itself is posted, so its own run method is what executes on
        // the chosen handler.
        Runnable r = task == null ? this : task;
        if (h != null && r != null) {
            h.post(r);
        }
    }
}

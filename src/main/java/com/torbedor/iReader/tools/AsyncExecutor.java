/*
 * Lets callers run Runnables in the background through one static queue that a single lazily
 * started worker thread drains. `execute` starts the worker on first use and enqueues the task.
 * `workerLoop` runs each dequeued task inline, or passes it to the pool set by `setPoolType` if
 * one exists. The pool is read again for every task, so changing it affects tasks still waiting in
 * the queue.
 */
package com.torbedor.iReader.tools;

import com.android.internal.util.Predicate;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
    /**
     * Option codes accepted by `setPoolType`; any other value is ignored there.
     */
    public static class PoolType {
        public static final int CACHED  = 1;
        public static final int FIXED_2 = 2;
        public static final int FIXED_1 = 3;

        public PoolType() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * Bounded to 1000 waiting tasks; `ArrayBlockingQueue.add` throws `IllegalStateException`
     * instead of blocking when the queue is full, so `execute` fails for callers once the worker
     * falls that far behind.
     */
    private static ArrayBlockingQueue<Runnable> taskQueue    = new ArrayBlockingQueue<Runnable>(1000);
    /**
     * Volatile so that a pool assigned by `setPoolType` on one thread is seen by the worker
     * thread, which copies it into a local once per task.
     */
    private static volatile ExecutorService     threadPool;
    private static Thread                       workerThread = null;

    public AsyncExecutor() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static void doNothing() {
    }

    /**
     * The new pool only applies to tasks dequeued after this call; an unknown `opt` leaves the
     * current pool, or its absence, unchanged.
     */
    public static void setPoolType(int opt) {
        switch (opt) {
        case PoolType.CACHED:
            threadPool = Executors.newCachedThreadPool();
            break;
        case PoolType.FIXED_2:
            threadPool = Executors.newFixedThreadPool(2);
            break;
        case PoolType.FIXED_1:
            threadPool = Executors.newFixedThreadPool(1);
            break;
        default:
            break;
        }
    }

    // 任务放入队列，由单独的工作线程依次取出，执行或交给已设置的线程池；始终返回null
    public static Future<?> execute(final Runnable task) {
        // Double-checked under the class lock so that concurrent first calls start at most one
        // worker thread.
        if (workerThread == null) {
            synchronized (AsyncExecutor.class) {
                if (workerThread == null) {
                    workerThread = new Thread(new Runnable() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                        }

                        @Override
                        public void run() {
                            workerLoop();
                        }
                    });

                    workerThread.setName("Async Parallel Thread");
                    workerThread.start();
                }
            }
        }

        // Without a pool set, tasks run one at a time on the single worker, in the order they were
        // queued; with a pool set, the worker hands them to the pool.
        taskQueue.add(task);
        return null;
    }

    /**
     * Never returns: `poll` waits up to 60 seconds and returns null on timeout, and the loop then
     * simply polls again. Exceptions and `OutOfMemoryError` from a task run inline are printed and
     * swallowed, so one failing task does not stop the worker or drop later tasks.
     */
    protected static void workerLoop() {
        while (true) {
            try {
                Runnable task = taskQueue.poll(60, TimeUnit.SECONDS);
                if (task != null) {
                    ExecutorService pool = threadPool;
                    if (pool != null) {
                        pool.execute(task);
                    } else {
                        task.run();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError oomErr) {
                oomErr.printStackTrace();
            }
        }
    }
}

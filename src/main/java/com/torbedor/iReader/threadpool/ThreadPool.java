/*
 * One process-wide cached pool that makes threads as needed, reuses idle ones and has no upper
 * bound.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPool {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	public static Future<?> submit(Runnable task) {
		return sExecutor.submit(task);
	}
}

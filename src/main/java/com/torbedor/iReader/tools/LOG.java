/*
 * Logs through android.util.Log. Debug and info messages depend on the setDebuggable switch, which
 * starts on. Errors are always logged and, after enableErrMonitor, are also queued for monitoring.
 * time keeps static state between its calls.
 */
package com.torbedor.iReader.tools;

import android.util.Log;

import com.torbedor.iReader.app.APP;

/**
 * 日志
 */
public class LOG {

	private static final String TAG = "iReader";
	private static boolean mDebuggable = true;
	private static boolean mErrMonitor = false;
	private static long mLastTime = 0;

	public static void setDebuggable(boolean debuggable) {
		mDebuggable = debuggable;
	}

	/**
	 * 错误日志同时交给监控队列写入监控日志
	 */
	public static void enableErrMonitor() {
		mErrMonitor = true;
	}

	public static void D(String tag, String msg) {
		// String.valueOf turns a null message into "null", because Log rejects a null message.
		if (mDebuggable) Log.d(tag, String.valueOf(msg));
	}

	public static void I(String tag, String msg) {
		if (mDebuggable) Log.i(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		// The handler is looked up on every call, and the entry is skipped while it is null.
		// Queued text has the form "tag: msg".
		if (mErrMonitor && APP.getMonitorQueueHandler() != null) {
			APP.getMonitorQueueHandler().add(tag + ": " + msg);
		}
	}

	public static void d(String msg) {
		D(TAG, msg);
	}

	public static void e(String msg) {
		E(TAG, msg);
	}

	public static void e(Throwable e) {
		e(TAG, e);
	}

	public static void e(String tag, Throwable e) {
		E(tag, Log.getStackTraceString(e));
	}

	/**
	 * 打印与上一次调用的时间间隔
	 */
	public static void time(String msg) {
		long now = System.currentTimeMillis();
		// The first call prints 0 because mLastTime starts at 0. Each call resets the reference,
		// so each value is the gap since the previous call.
		D("time", msg + " " + (mLastTime == 0 ? 0 : now - mLastTime));
		mLastTime = now;
	}
}

/*
 * Installs itself as the default uncaught-exception handler and writes each crash or reported
 * exception as one JSON record (type, time, version, stack) under a single temp key, so each
 * record replaces the last. Crashes are then handed on to the previous handler.
 */
package com.torbedor.iReader.crashcollect;

import android.app.Application;
import android.util.Log;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 记录崩溃和自定义异常，下次启动时由CrashLogUploader上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mDebug;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Application application, boolean debug) {
		mDebug = debug;
		// Skipped when this handler is already installed, so a second init cannot make it its own
		// previous handler and recurse.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Saved before delegating, because the previous handler may end the process.
		save("crash", ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 记录一个不致命的异常
	 */
	public static void throwCustomCrash(Throwable ex) {
		sInstance.save("custom", ex);
	}

	private void save(String type, Throwable ex) {
		String stack = Log.getStackTraceString(ex);
		if (mDebug) {
			LOG.E("CrashHandler", stack);
		}
		// Errors while recording are swallowed, so they never replace the original crash.
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("time", System.currentTimeMillis());
			json.put("version", Device.APP_UPDATE_VERSION);
			json.put("stack", stack);
			SPHelperTemp.getInstance().setString(CONSTANT.KEY_UPLOAD_CRASHLOG, json.toString());
		} catch (Throwable e) {
		}
	}
}

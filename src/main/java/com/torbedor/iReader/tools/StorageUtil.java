/*
 * Chooses and caches the storage root. External storage is used when it is mounted and internal is
 * false; otherwise the app files directory. If init was never called, getStorageRoot runs it with
 * external preferred. The availability and free-space checks all test that root.
 */
package com.torbedor.iReader.tools;

import android.os.Environment;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * 存储根目录：外部存储已挂载时用外部存储，否则用应用私有目录
 */
public class StorageUtil {

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes. hasEnoughSpace needs strictly more than this.
	 */
	private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;
	private static String mRoot;

	public static void init(boolean internal) {
		File dir = null;
		if (!internal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory();
		}
		if (dir == null) {
			dir = APP.getAppContext().getFilesDir();
		}
		// The trailing slash lets callers append file names directly.
		mRoot = dir.getAbsolutePath() + "/";
	}

	public static String getStorageRoot() {
		if (mRoot == null) {
			init(false);
		}
		return mRoot;
	}

	public static String getStorageDir() {
		return getStorageRoot();
	}

	public static boolean isStorageAvailable() {
		File root = new File(getStorageRoot());
		return root.isDirectory() && root.canWrite();
	}

	public static boolean isStorageReady() {
		return isStorageAvailable();
	}

	public static boolean isSdcardAvailable() {
		return isStorageAvailable();
	}

	public static boolean hasEnoughSpace() {
		return new File(getStorageRoot()).getUsableSpace() > MIN_FREE_SPACE;
	}
}

package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.core.download.Download;

import java.util.ArrayList;

/**
 * Runs the downloads of a batch (several chapters or books at once).
 */
public class BatchDownloaderManager {

	private static final BatchDownloaderManager sInstance = new BatchDownloaderManager();
	private final ArrayList<Download> mDownloads = new ArrayList<Download>();

	public static BatchDownloaderManager instance() {
		return sInstance;
	}

	public void init() {
	}

	public synchronized void stopAllDownloads() {
		for (Download download : mDownloads) {
			download.pause();
		}
	}

	public synchronized void exit() {
		stopAllDownloads();
		mDownloads.clear();
	}
}

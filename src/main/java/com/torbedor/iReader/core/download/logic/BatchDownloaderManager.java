/*
 * Keeps one shared list of batch downloads behind a single instance. Every method that touches the
 * list synchronizes on that instance, and getDownloads hands out a copy so callers can loop over
 * it without holding the lock.
 */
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

	public synchronized ArrayList<Download> getDownloads() {
		return new ArrayList<Download>(mDownloads);
	}

	public synchronized void startAllDownloads() {
		for (Download download : mDownloads) {
			// Entries whose status is 4 are left alone, and every other entry gets start().
			if (download.getDownloadInfo().downloadStatus != 4) {
				download.start();
			}
		}
	}

	/** Stops the download and drops it. */
	public synchronized void remove(Download download) {
		// The entry is finished before it leaves the list, so it is never dropped while still
		// active.
		download.finish();
		mDownloads.remove(download);
	}

	public synchronized void exit() {
		// Pausing comes before clearing, so every listed download is told to pause before it is
		// dropped.
		stopAllDownloads();
		mDownloads.clear();
	}
}

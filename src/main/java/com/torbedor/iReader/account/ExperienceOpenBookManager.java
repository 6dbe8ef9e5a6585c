/*
 * Accumulates reading seconds per user. load reads that user's stored total, openBook stamps the
 * start time, and closeBook adds the whole seconds elapsed and saves the total under the given
 * user's key. The running total is whatever load read last, so load must run for the same user
 * before closeBook, or another user's total is carried over.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Counts each user's reading time, from the opening of a book to its closing, in the
 * preferences (seconds, under "experience_read_time" + user name).
 */
public class ExperienceOpenBookManager {

	private static final ExperienceOpenBookManager sInstance = new ExperienceOpenBookManager();
	private long mReadSeconds;
	private BookItem mOpenBook;
	private long mOpenTime;

	public static ExperienceOpenBookManager getInstance() {
		return sInstance;
	}

	public synchronized void load(String userName) {
		mReadSeconds = SPHelper.getInstance().getLong("experience_read_time" + userName, 0L);
	}

	public synchronized void openBook(BookItem book) {
		mOpenBook = book;
		mOpenTime = System.currentTimeMillis();
	}

	public synchronized boolean isOpen() {
		return mOpenBook != null;
	}

	public boolean isExperienceMode() {
		return isOpen();
	}

	public synchronized void closeBook(String userName, BookItem book, boolean isDragging) {
		if (mOpenBook == null) {
			return;
		}
		// Partial seconds are dropped on each close, and a clock set backwards adds 0. For
		// example, 2500 ms adds 2.
		mReadSeconds += Math.max(0, System.currentTimeMillis() - mOpenTime) / 1000;
		SPHelper.getInstance().setLong("experience_read_time" + userName, mReadSeconds);
		mOpenBook = null;
	}
}

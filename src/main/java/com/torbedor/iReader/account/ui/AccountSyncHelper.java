package com.torbedor.iReader.account.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Keeps the reading minutes not yet synced to the account, per book (preferences
 * "account_sync_read_time" + book id).
 */
public class AccountSyncHelper {

	private static final AccountSyncHelper sInstance = new AccountSyncHelper();

	public static AccountSyncHelper getInstance() {
		return sInstance;
	}

	public void init() {
	}

	public synchronized void addReadTime(String bookName, String filePath, int bookId, int minutes) {
		String key = "account_sync_read_time" + bookId;
		SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + minutes);
	}
}

/*
 * A lazily created singleton whose removeBook deletes every highlight row with the given book id,
 * opening the main database through DBAdapter first.
 */
package com.torbedor.iReader.DB;

/**
 * 删除书籍时同步清掉它在库中的划线
 */
public class DbSyncManager {

	private static DbSyncManager sInstance;

	public static synchronized DbSyncManager getInstance() {
		if (sInstance == null) {
			sInstance = new DbSyncManager();
		}
		return sInstance;
	}

	public void removeBook(String bookId) {
		DBAdapter.getInstance().open().delete("highlight", "bookid = ?", new String[] { bookId });
	}
}

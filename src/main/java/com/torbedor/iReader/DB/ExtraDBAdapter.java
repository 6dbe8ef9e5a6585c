/*
 * Owns extra.db, a SQLite database with one bookextra table keyed by book id, reached through a
 * lazily created singleton bound to the application context. init forces the database to be
 * opened, and the table created, before first use. insertAll writes a batch of BookExtraInfo rows
 * in one transaction and replaces any row that has the same book id.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.search.BookExtraInfo;

import java.util.List;

/**
 * extra.db：书籍的出版社、分类等附加信息
 */
public class ExtraDBAdapter extends SQLiteOpenHelper {

	private static ExtraDBAdapter sInstance;

	private ExtraDBAdapter(Context context) {
		super(context, "extra.db", null, 1);
	}

	public static synchronized ExtraDBAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new ExtraDBAdapter(APP.getAppContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists bookextra (bookid integer primary key, bookname text, publisherid integer,"
				+ " publisher text, categoryid integer, categoryname text, author text)");
	}

	/**
	 * Empty: the database is created at version 1 and the schema has no other version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void init() {
		getWritableDatabase();
	}

	public void insertAll(List<BookExtraInfo> infos) {
		SQLiteDatabase db = getWritableDatabase();
		// If anything in the loop throws, setTransactionSuccessful is never reached, so
		// endTransaction rolls back every row of the batch.
		db.beginTransaction();
		try {
			for (BookExtraInfo info : infos) {
				ContentValues cv = new ContentValues();
				cv.put("bookid", info.bookId);
				cv.put("bookname", info.bookName);
				cv.put("publisherid", info.publisherId);
				cv.put("publisher", info.publisher);
				cv.put("categoryid", info.categoryId);
				cv.put("categoryname", info.categoryName);
				cv.put("author", info.author);
				// CONFLICT_REPLACE makes a repeated bookid overwrite the stored row, so for
				// duplicates within one list the last one wins.
				db.insertWithOnConflict("bookextra", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}

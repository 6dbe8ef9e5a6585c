/*
 * Holds one cache table in cache.db whose rows carry an expire time, behind one lazily built
 * shared helper; init removes rows that have already expired.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

/**
 * cache.db：带过期时间的缓存，打开时清掉过期的
 */
public class CacheDBAdapter extends SQLiteOpenHelper {

	private static CacheDBAdapter sInstance;

	private CacheDBAdapter(Context context) {
		super(context, "cache.db", null, 1);
	}

	public static synchronized CacheDBAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new CacheDBAdapter(APP.getAppContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists cache (key text primary key, value text, expire integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Deletes rows whose expire is below the current epoch milliseconds, so expire must be an
	 * absolute time, not a duration. A row with a null expire never matches this comparison and
	 * stays.
	 */
	public void init() {
		getWritableDatabase().delete("cache", "expire < ?", new String[] { String.valueOf(System.currentTimeMillis()) });
	}
}

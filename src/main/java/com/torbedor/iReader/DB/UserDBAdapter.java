/*
 * Owns user.db, a lazily created singleton database whose userdata table holds one value per user
 * and key, together with a millisecond time stamp. init opens or creates the database. cleanUp
 * deletes rows whose time is more than EXPIRE before now.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

/**
 * user.db：按用户存的数据，超过90天未更新的清掉
 */
public class UserDBAdapter extends SQLiteOpenHelper {

	/**
	 * 90 days in milliseconds: 90*24*60*60*1000 = 7,776,000,000. That exceeds the int range, hence
	 * the long literal.
	 */
	private static final long EXPIRE = 90L * 24 * 60 * 60 * 1000;
	private static UserDBAdapter sInstance;

	private UserDBAdapter(Context context) {
		super(context, "user.db", null, 1);
	}

	public static synchronized UserDBAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new UserDBAdapter(APP.getAppContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists userdata (user text, key text, value text, time integer, primary key (user, key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void init() {
		getWritableDatabase();
	}

	public void cleanUp() {
		// A row with a null time never matches '<', so cleanUp keeps it.
		getWritableDatabase().delete("userdata", "time < ?", new String[] { String.valueOf(System.currentTimeMillis() - EXPIRE) });
	}
}

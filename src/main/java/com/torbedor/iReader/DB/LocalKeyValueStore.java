/*
 * A singleton over the private SharedPreferences file web_local_store, holding string pairs. set
 * writes with commit, which blocks and reports whether the write reached storage. clear uses apply
 * and returns before the removal is written to disk.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * 网页通过JS存取的键值数据
 */
public class LocalKeyValueStore {

	private static LocalKeyValueStore sInstance;
	private final SharedPreferences mSp;

	private LocalKeyValueStore() {
		mSp = APP.getAppContext().getSharedPreferences("web_local_store", Context.MODE_PRIVATE);
	}

	public static synchronized LocalKeyValueStore getInstance() {
		if (sInstance == null) {
			sInstance = new LocalKeyValueStore();
		}
		return sInstance;
	}

	public boolean set(String key, String value) {
		return mSp.edit().putString(key, value).commit();
	}

	public String get(String key, String def) {
		return mSp.getString(key, def);
	}

	public void clear() {
		mSp.edit().clear().apply();
	}
}

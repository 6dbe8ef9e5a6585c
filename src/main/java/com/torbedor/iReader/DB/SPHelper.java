/*
 * Typed getters and setters over one SharedPreferences file chosen by name. The default instance
 * uses iReader_sp, and subclasses such as SPHelperTemp pass another name. The preferences object
 * is fetched on first use through sp() and then cached; init only triggers that fetch early. Every
 * setter uses apply, so it returns before the value is written to disk.
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;

/**
 * 应用设置，存放在SharedPreferences里
 */
public class SPHelper {

	private static SPHelper sInstance;
	private final String mName;
	private SharedPreferences mSp;

	protected SPHelper(String name) {
		mName = name;
	}

	public static synchronized SPHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SPHelper("iReader_sp");
		}
		return sInstance;
	}

	public void init() {
		sp();
	}

	/**
	 * synchronized so that concurrent first callers share one cached object; the file mode comes
	 * from APP.getPreferenceMode().
	 */
	protected synchronized SharedPreferences sp() {
		if (mSp == null) {
			mSp = APP.getAppContext().getSharedPreferences(mName, APP.getPreferenceMode());
		}
		return mSp;
	}

	public String getString(String key, String def) {
		return sp().getString(key, def);
	}

	public int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	public long getLong(String key, long def) {
		return sp().getLong(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	public float getFloat(String key, float def) {
		return sp().getFloat(key, def);
	}

	public void setString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public void setInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	public void setLong(String key, long value) {
		sp().edit().putLong(key, value).apply();
	}

	public void setBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public void seFloat(String key, float value) {
		sp().edit().putFloat(key, value).apply();
	}

	/**
	 * The switch lives in this same file under CONSTANT.KEY_IDEA_SWITCH.
	 */
	public void setIdeaSwitch(boolean on) {
		setBoolean(CONSTANT.KEY_IDEA_SWITCH, on);
	}
}

// Stand-in for the maker's ad library: takes its settings and events, never loads or shows an ad.
package com.torbedor.ad;

import android.content.Context;

import java.util.Map;

public class AdManager {

	private static final AdManager sInstance = new AdManager();

	public static AdManager getInstance() {
		return sInstance;
	}

	public void setHashProvider(HashProvider provider) {
	}

	public void setPlatform(String platform) {
	}

	public void setExtParams(Map<String, String> params) {
	}

	public void setAdPositions(String[] positions) {
	}

	public void setAdSources(String[] sources) {
	}

	public void setAdFilter(String[] filter) {
	}

	public void init(Context context) {
	}

	public void updateSchedule(Context context) {
	}

	public void start(Context context) {
	}

	public void release() {
	}

	public void sendEvent(Context context, int event, Map<String, String> params) {
	}

	public void onAdEvent(Context context, int event, Map<String, String> params) {
	}
}

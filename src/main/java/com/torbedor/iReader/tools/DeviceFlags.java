/*
 * Reads the device brand, the Android version and the type of the active network.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceFlags {

	/**
	 * 5.0及以上的vivo机型，网页返回按普通机型处理
	 */
	public static boolean isSpecialDevice() {
		// True only for this brand name, compared ignoring case, on API 21 or later.
		return "vivo".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * 当前网络类型名（WIFI、MOBILE等），没有网络时为空
	 */
	public static String getNetTypeName(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Gives an empty string, not null, when there is no active network or it is not yet
		// connected.
		return info == null || !info.isConnected() ? "" : info.getTypeName();
	}
}

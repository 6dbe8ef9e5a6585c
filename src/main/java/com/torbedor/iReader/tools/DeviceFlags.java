package com.torbedor.iReader.tools;

import android.os.Build;

public class DeviceFlags {

	/**
	 * 5.0及以上的vivo机型，网页返回按普通机型处理
	 */
	public static boolean isSpecialDevice() {
		return "vivo".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= 21;
	}
}

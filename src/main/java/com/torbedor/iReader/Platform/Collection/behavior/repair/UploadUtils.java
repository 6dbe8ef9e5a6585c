/*
 * Supplies device and app values shared by upload requests, and signs parameter maps. init caches
 * the package name so that getPackageName still answers when later called with a null context.
 * getDeviceId returns an empty string rather than null when it has no id. The screen and SIM
 * getters need a non-null context.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

/**
 * 事件上报的公共参数
 */
public class UploadUtils {

	private static String sPackageName = "";

	public static void init(Context context) {
		if (context != null) {
			sPackageName = context.getPackageName();
		}
	}

	public static String getPackageName(Context context) {
		return context == null ? sPackageName : context.getPackageName();
	}

	public static String getDeviceId(Context context) {
		String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getScreenSize(Context context) {
		// A display of 1080 by 1920 pixels gives "1080*1920".
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getSimNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns an empty string when there is no telephony service or no operator value, so the
		// result is never null.
		return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
	}

	public static String getSimType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
	}

	/**
	 * 参数按键名排序拼接后取MD5，exclude对应的参数不参与签名
	 */
	public static String sign(Map<String, String> params, String exclude) {
		// The TreeMap copy orders the keys and leaves the caller's map untouched. Removing exclude
		// keeps a key such as the signature out of its own hash: {b:2, a:1, sign:x} with exclude
		// "sign" is hashed from a then b.
		java.util.TreeMap<String, String> sorted = new java.util.TreeMap<String, String>(params);
		sorted.remove(exclude);
		return MD5.getMD5(Util.getSortedParamStr(sorted));
	}
}

/*
 * Answers device, display and network queries through static methods, using the application
 * context stored by init or, before init, APP.getAppContext(). Each call reads the active
 * NetworkInfo and sorts it into the NET_ constants; getBaseParams combines that value with app and
 * build fields into the p2 to p7 request parameters, which getURL joins into a query string.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.torbedor.iReader.tools.Util;

import java.util.Map;

/**
 * 设备与网络信息
 */
public class DeviceInfor {

	/**
	 * These numbers are what getBaseParams sends as p5.
	 */
	public static final int NET_NONE = -1;
	public static final int NET_2G = 0;
	public static final int NET_3G = 1;
	public static final int NET_4G = 2;
	public static final int NET_WIFI = 3;

	public static String mModelNumber = Build.MODEL;
	public static String mBrand = Build.BRAND;
	public static String mAndroidVersion = Build.VERSION.RELEASE;
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	private static Context mContext;

	public static void init(Context context) {
		// Stores the application context, so no Activity is held in this static field.
		mContext = context.getApplicationContext();
	}

	private static Context context() {
		// Falls back to APP.getAppContext() so queries work before init is called.
		return mContext != null ? mContext : APP.getAppContext();
	}

	public static int DisplayWidth() {
		return DisplayWidth(context());
	}

	public static int DisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int DisplayHeight() {
		return DisplayHeight(context());
	}

	public static int DisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getApkPackageName() {
		return context().getPackageName();
	}

	/**
	 * -1无网络，0 2G，1 3G，2 4G及以上，3 WiFi
	 */
	public static int getNetTypeImmediately(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as NET_NONE.
		if (info == null || !info.isConnected()) return NET_NONE;
		// Any connected non-mobile network, Ethernet included, is reported as NET_WIFI.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NET_WIFI;
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NET_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NET_4G;
		// Subtypes not listed, such as UMTS or HSPA, and unknown ones fall back to NET_3G.
		default:
			return NET_3G;
		}
	}

	/**
	 * Same as getNetTypeImmediately; no cached value is kept.
	 */
	public static int getNetType(Context context) {
		return getNetTypeImmediately(context);
	}

	/**
	 * 网络类型加接入点，如"3_"、"2_cmnet"
	 */
	public static String getNetAndApnType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing extra info becomes empty, giving "3_" on Wi-Fi.
		String apn = info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo();
		return getNetTypeImmediately(context) + "_" + apn;
	}

	public static String getOriginIMEI() {
		// Any failure, including a SecurityException without the phone permission, yields "".
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getRomId() {
		return Build.DISPLAY;
	}

	public static boolean isLowMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.isLowRamDevice();
	}

	public static boolean isCanImmersive(Context context) {
		// Only the SDK level, 19 or higher, decides; the context is not read.
		return Build.VERSION.SDK_INT >= 19;
	}

	public static boolean hasNavigationBar(Context context) {
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		// The system's config_showNavigationBar wins when present; otherwise a device without a
		// hardware Back key is taken to have an on-screen bar.
		if (id > 0) return context.getResources().getBoolean(id);
		return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	public static int getNavigationBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// 0 when the platform dimen cannot be found.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 每个请求带的设备参数
	 */
	public static ArrayMap<String, String> getBaseParams(Context context) {
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("p2", Device.channel);
		map.put("p3", Device.APP_UPDATE_VERSION);
		map.put("p4", Device.appId);
		map.put("p5", String.valueOf(getNetTypeImmediately(context)));
		map.put("p6", mModelNumber);
		map.put("p7", String.valueOf(mSDKVersion));
		return map;
	}

	public static String getURL(Context context) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : getBaseParams(context).entrySet()) {
			if (sb.length() > 0) sb.append('&');
			// Values are URL-encoded, keys are not, and '&' goes only between pairs; on Wi-Fi the
			// p5 pair is "p5=3".
			sb.append(e.getKey()).append('=').append(Util.urlEncode(e.getValue()));
		}
		return sb.toString();
	}
}

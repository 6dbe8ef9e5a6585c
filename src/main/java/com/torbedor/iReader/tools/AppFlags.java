/*
 * Works out once, from the status bar height, whether the screen has a cutout and how much top
 * padding it needs. The result is held in static fields. init must run before these are read:
 * until then every flag is false and getScreenInsets returns all zeros. init also passes the same
 * padding to DiffScreenUtil, so both classes use one top inset.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;

/**
 * 屏幕相关的全局标志。状态栏高于24dp的机型按异形屏（刘海屏）处理。
 */
public class AppFlags {

	public static final boolean ARABIC_VERSION = false;
	public static boolean isSpecialScreen = false;
	public static int specialScreenPadding = 0;
	public static boolean statusBarInset = false;
	public static boolean keepMinPaddingTop = false;
	public static int minPaddingTop = 0;
	/** Extra right padding of the reading bars. */
	public static int rightPaddingOffset = 0;

	public static void init() {
		int statusBar = Util.getStatusBarHeight();
		// A status bar taller than 24dp counts as a cutout screen. For example, at density 3 the
		// limit is 72px, so a 96px bar gives a top padding of 96.
		isSpecialScreen = statusBar > Util.dipToPixel(APP.getAppContext(), 24);
		specialScreenPadding = isSpecialScreen ? statusBar : 0;
		statusBarInset = isSpecialScreen;
		keepMinPaddingTop = isSpecialScreen;
		minPaddingTop = specialScreenPadding;
		DiffScreenUtil.init(specialScreenPadding);
	}

	/**
	 * {左, 上, 右, 下}
	 */
	public static int[] getScreenInsets() {
		return new int[] { 0, specialScreenPadding, 0, 0 };
	}

	public static int[] getScreenPadding() {
		return getScreenInsets();
	}
}

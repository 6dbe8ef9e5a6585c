/*
 * Holds the cutout inset that AppFlags.init passes in and builds fresh padding arrays from it: top
 * only in portrait, left and right in landscape.
 */
package com.torbedor.iReader.tools;

/**
 * 异形屏（刘海屏）的阅读页边距，{左, 上, 右, 下}
 */
public class DiffScreenUtil {

	public static boolean isDiffScreen = false;
	private static int mInset = 0;

	public static void init(int inset) {
		mInset = inset;
		// An inset of zero or less means no cutout screen.
		isDiffScreen = inset > 0;
	}

	public static int[] getPortraitPadding() {
		return new int[] { 0, mInset, 0, 0 };
	}

	public static int[] getLandscapePadding() {
		return new int[] { mInset, 0, mInset, 0 };
	}
}

package com.torbedor.iReader.ad;

/**
 * Ad positions, sources and filter handed to the ad library; none are configured, no ad is shown.
 */
public class AdConfig {
	public static String[] adPositions = {};
	public static String[] adSources = {};
	public static String[] adFilter = {};
}

// Stand-in for the native audio-book decoder library: keeps the DRM clock it is given.
package com.torbedor.iReader.JNI;

public class aac {

	private static long sTime;

	public static int setMemTime(String timeStamp) {
		try {
			sTime = Long.parseLong(timeStamp.trim());
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int setPhoneCurtTime(long time) {
		sTime = time;
		return 0;
	}
}

/*
 * Checks whether the current local time falls inside a daily "HH:mm-HH:mm" window. Malformed input
 * gives false.
 */
package com.torbedor.iReader.tools;

import java.util.Calendar;

public class DATE {

	/**
	 * 当前时刻是否在"HH:mm-HH:mm"的每日时段内，时段可跨零点
	 */
	public static boolean inThirdAdTime(String window) {
		try {
			String[] parts = window.split("-");
			int start = toMinutes(parts[0]);
			int end = toMinutes(parts[1]);
			Calendar c = Calendar.getInstance();
			int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			// The start is inclusive and the end exclusive. For "22:00-06:00", start 1320 is
			// greater than end 360, so both 23:30 (1410) and 05:00 (300) match. Equal bounds never
			// match.
			return start <= end ? now >= start && now < end : now >= start || now < end;
		} catch (Exception e) {
			return false;
		}
	}

	private static int toMinutes(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}
}

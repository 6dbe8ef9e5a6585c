/*
 * Writes today's reading time, integer-divided by 60, into the layout; a null layout is ignored.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.tools.Util;

public class ReadTimeHelper {

	public static void refresh(ReadTimeLayout layout) {
		if (layout != null) {
			layout.setReadTimeText(Util.getTodayReadingTime() / 60);
		}
	}
}

package com.torbedor.iReader.collectApp;

import android.content.Context;

/**
 * Collector of the installed apps for the behaviour logs; this build collects none.
 */
public class AppCollector {

	public static void collect(Context context) {
	}
}

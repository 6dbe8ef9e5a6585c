package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;

/**
 * Entry to the push SDKs. None is installed in this build, so there is nothing to register with.
 */
public class PushHelper {

	private static final PushHelper sInstance = new PushHelper();

	public static PushHelper getInstance() {
		return sInstance;
	}

	public void register(Context context) {
	}

	public void init(Context context) {
	}

	public static boolean isNotifyEnabled() {
		return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
	}
}

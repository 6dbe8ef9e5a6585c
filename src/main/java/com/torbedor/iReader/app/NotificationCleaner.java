/*
 * Cancels every notification this app has posted, through the system NotificationManager; a null
 * context or a missing service makes it do nothing.
 */
package com.torbedor.iReader.app;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationCleaner {

	public static void clearAll(Context context) {
		if (context == null) return;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) nm.cancelAll();
	}
}

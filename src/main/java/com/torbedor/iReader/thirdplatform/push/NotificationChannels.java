package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

/**
 * Notification channels by kind: 1 push messages, 2 audio playback, other downloads.
 */
public class NotificationChannels {

	/**
	 * On API 26 and later, notifications need a channel, so it is created on first use with its id
	 * as its name; earlier versions just get the id. Example: kind 5 gives "download" at low
	 * importance, while kind 1 gets default importance.
	 */
	public static String getChannelId(int kind) {
		String id = kind == 1 ? "push" : kind == 2 ? "audio" : "download";
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm.getNotificationChannel(id) == null) {
				nm.createNotificationChannel(new NotificationChannel(id, id,
						kind == 1 ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
			}
		}
		return id;
	}
}

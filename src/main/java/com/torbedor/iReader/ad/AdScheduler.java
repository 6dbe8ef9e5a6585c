/*
 * Schedules a repeating broadcast through AlarmManager.
 */
package com.torbedor.iReader.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AdScheduler {

	/**
	 * Broadcasts action every intervalMinutes, starting one interval from now.
	 */
	public static void schedule(Context context, String action, int intervalMinutes) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code action.hashCode() gives one PendingIntent per action, so calling again for
		// the same action replaces the earlier alarm rather than adding one.
		PendingIntent pi = PendingIntent.getBroadcast(context, action.hashCode(),
				new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The 60000L literal keeps the multiplication in long arithmetic; 30 minutes gives 1800000
		// ms.
		long interval = intervalMinutes * 60000L;
		// RTC alarms don't wake the device, and inexact repeating lets the system batch
		// deliveries.
		am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pi);
	}
}

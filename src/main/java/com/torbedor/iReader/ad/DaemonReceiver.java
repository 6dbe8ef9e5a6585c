package com.torbedor.iReader.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.ad.AdManager;

/**
 * Takes the scheduled "com.torbedor.ad.schedule.update" broadcast and lets the ad library update
 * its schedule.
 */
public class DaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.torbedor.ad.schedule.update".equals(intent.getAction())) {
			AdManager.getInstance().updateSchedule(context);
		}
	}
}

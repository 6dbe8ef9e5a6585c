package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

/**
 * Registered while the app lock is on: turning the screen off locks the app, so the next
 * activity shown asks for the password.
 */
public class ScreenFitlerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			APP.appIsLock = true;
		}
	}
}

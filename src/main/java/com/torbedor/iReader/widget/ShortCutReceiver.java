package com.torbedor.iReader.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

/**
 * Hears the app's own shortcut requests (INSTALL_SHORTCUT) and confirms them to the user.
 */
public class ShortCutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		APP.showToast(R.string.svc_shortcut_added);
	}
}

package com.torbedor.iReader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The office viewer closed a document the app had opened; the app keeps nothing open for it.
 */
public class OfficeCloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

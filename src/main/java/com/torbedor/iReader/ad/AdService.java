package com.torbedor.iReader.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Host of an ad service; no ad module is installed, so it serves nothing.
 */
public class AdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

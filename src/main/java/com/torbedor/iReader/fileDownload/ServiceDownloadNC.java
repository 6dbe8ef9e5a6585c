package com.torbedor.iReader.fileDownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps file downloads running while the app is in the background.
 */
public class ServiceDownloadNC extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

// Stand-in for the Umeng push SDK's resource service: push is not installed, the service does nothing.
package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UmengDownloadResourceService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

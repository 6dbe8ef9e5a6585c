// Stand-in for the ACCS push SDK's message service: push is not installed, the service does nothing.
package com.taobao.accs.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MsgDistributeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

// Stand-in for the Agoo push SDK's service: push is not installed, the service does nothing.
package org.android.agoo.accs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AgooService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

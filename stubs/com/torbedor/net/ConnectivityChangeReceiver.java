// Small replacement for the maker's HTTP library: network change receiver; this replacement opens a
// new connection for every request, so there is nothing to reset when the network changes.
package com.torbedor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

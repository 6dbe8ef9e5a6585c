package com.vellelor.iReaderFree.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.thirdAuthor.WxApiHelper;

/**
 * WeChat asks apps to register again after it refreshed.
 */
public class WxRegisterReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WxApiHelper.createRegisteredWxApi(context);
	}
}

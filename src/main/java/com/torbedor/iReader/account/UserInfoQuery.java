/*
 * Issues a GET to the user-info URL with the parameters from URL.appendURLParam and hands the raw
 * response string to Account.updateExtInfo.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

/**
 * Fetches the signed-in user's profile into Account.
 */
public class UserInfoQuery {

	public void query() {
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				// Only event 5, the response body, is handled; other events leave Account as it
				// was.
				if (what == 5) {
					Account.getInstance().updateExtInfo((String) msg);
				}
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_USER_INFOR));
	}
}

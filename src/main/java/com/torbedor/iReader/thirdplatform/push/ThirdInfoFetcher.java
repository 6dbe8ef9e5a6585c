/*
 * Without a logged-in account, no request is made. For event 5 the raw reply text is stored
 * unparsed, replacing any earlier copy, while other events leave the stored value as it was.
 */
package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

/**
 * Fetches which third-party accounts the signed-in user has bound and keeps the reply under
 * "third_bind_info".
 */
public class ThirdInfoFetcher {

	private static final ThirdInfoFetcher sInstance = new ThirdInfoFetcher();

	public static ThirdInfoFetcher getInstance() {
		return sInstance;
	}

	public void fetch() {
		if (!Account.getInstance().isLoggedIn()) {
			return;
		}
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				if (what == 5) {
					SPHelper.getInstance().setString("third_bind_info", (String) msg);
				}
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_ACCOUNT_BINDLIST));
	}
}

// Stand-in for the QQ open SDK: the QQ client of this device signs its one user in at once and
// hands the app that user's openid for the app id and a fresh access token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	/** The QQ user signed in to the QQ client. */
	private static final String USER = UUID.randomUUID().toString();

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject auth = new JSONObject();
			auth.put("openid", UUID.nameUUIDFromBytes((mAppId + USER).getBytes("UTF-8")).toString().replace("-", "").toUpperCase());
			auth.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			listener.onComplete(auth);
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.toString(), null));
		}
		return 0;
	}
}

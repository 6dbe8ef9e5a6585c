package com.torbedor.iReader.account;

import android.app.Activity;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

/**
 * Binds a third-party account (type "weixin" or "qq") to the signed-in account: the platform's
 * client authorizes (LoginModel.authorize), then the account server binds it.
 */
public class ThirdBinder {

	private ThirdBindListener mListener;

	public ThirdBinder(Activity activity) {
	}

	/** 1 binds to the signed-in account. */
	public void setRequestType(int requestType) {
	}

	public void setListener(ThirdBindListener listener) {
		mListener = listener;
	}

	public void bind(Activity activity, final String type) {
		LoginModel.authorize(activity, type, new LoginModel.ResultListener() {
			@Override
			public void onResult(boolean success, String msg, JSONObject auth) {
				if (!success) {
					mListener.onComplete(false, msg);
					return;
				}
				mListener.onStart();
				LoginModel.post(URL.URL_ACCOUNT_BINDBYOAUTH, LoginModel.oauthParams(type, auth), new LoginModel.ResultListener() {
					@Override
					public void onResult(boolean success, String msg, JSONObject body) {
						mListener.onComplete(success, msg);
					}
				});
			}
		});
	}
}

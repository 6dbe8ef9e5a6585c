/*
 * Calls onStart, posts an empty parameter map through LoginModel.post and, on the result, builds a
 * Bundle of the three bound values for the listener.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the account server what the signed-in account is bound to (body {"phone","weixin","qq"})
 * and keeps the answer in Account.
 */
public class ReadPopupController {

	private BindInfoListener mBindInfoListener;

	/**
	 * Optional; without a listener the request still runs and Account is still updated on success.
	 */
	public void setBindInfoListener(BindInfoListener listener) {
		mBindInfoListener = listener;
	}

	public void requestBindInfo() {
		if (mBindInfoListener != null) {
			mBindInfoListener.onStart();
		}
		LoginModel.post(URL.URL_ACCOUNT_BINDLIST, new HashMap<String, String>(), new LoginModel.ResultListener() {
			@Override
			public void onResult(boolean success, String msg, JSONObject body) {
				// The Bundle is filled and delivered whether or not the request succeeded; Account
				// is written only when success is true.
				Bundle info = new Bundle();
				info.putString("bindPhone", body.optString("phone"));
				info.putString("bindWechat", body.optString("weixin"));
				info.putString("bindQQ", body.optString("qq"));
				if (success) {
					Account.getInstance().setBindInfo(body.optString("phone"), body.optString("weixin"), body.optString("qq"));
				}
				if (mBindInfoListener != null) {
					mBindInfoListener.onBindInfo(success, info);
				}
			}
		});
	}
}

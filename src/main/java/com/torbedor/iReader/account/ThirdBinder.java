package com.torbedor.iReader.account;

import android.app.Activity;

import com.torbedor.iReader.account.Login.model.LoginModel;

/**
 * Binds a third-party account (type "weixin" or "qq") to the signed-in account. Binding needs the
 * platform's sign-in, whose SDK is a stand-in with no client installed, so it fails at once.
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

	public void bind(Activity activity, String type) {
		if (mListener != null) {
			mListener.onComplete(false, LoginModel.notInstalled(type));
		}
	}
}

/*
 * Posts the platform name with status "0" to the platform-account URL through LoginModel.post and
 * passes the result to an optional UnbindListener.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Unbinds a third-party account ("weixin" or "qq") from the signed-in account on the server.
 */
public class ThirdUnbinder {

	public interface UnbindListener {
		void onUnbindResult(boolean success, String errMsg);
	}

	private UnbindListener mListener;

	public void setListener(UnbindListener listener) {
		mListener = listener;
	}

	public void unbind(String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", type);
		params.put("status", "0");
		LoginModel.post(URL.URL_PLATFORMACCOUNT, params, new LoginModel.ResultListener() {
			@Override
			public void onResult(boolean success, String msg, JSONObject body) {
				// Without a listener the unbind still runs and its result is dropped.
				if (mListener != null) {
					mListener.onUnbindResult(success, msg);
				}
			}
		});
	}
}

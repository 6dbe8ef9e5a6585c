/*
 * Posts the scanned code, plus the sign parameters from AccountRequestHelper, to the QR-login URL
 * and maps the HTTP outcome to a LoginStatusListener code.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.PostChannel;
import com.torbedor.net.ResponseListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Confirms a scanned sign-in QR code for the signed-in user.
 */
public class QrAuthorizer {

	private final String mQrCode;

	public QrAuthorizer(String qrCode) {
		mQrCode = qrCode;
	}

	public static String parse(JSONObject data) {
		// A null object gives an empty string, as does a missing qrcode key through optString's
		// default.
		return data == null ? "" : data.optString("qrcode");
	}

	/** Reports 1 when the server accepts, 3 when it refuses, 2 on a network error. */
	public void authorize(final LoginStatusListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qrcode", mQrCode);
		AccountRequestHelper.addSignParam(params);
		new PostChannel(new ResponseListener() {
			@Override
			public void onHttpEvent(int eventType, Object obj) {
				// Event 0 counts as a network failure and 5 as a response body; any other event
				// reports nothing.
				if (eventType == 0) {
					listener.onLoginStatus(2);
				} else if (eventType == 5) {
					try {
						// Only a body whose code is 0 is success; a missing code (-1), any other
						// value or unparsable JSON all report 3.
						listener.onLoginStatus(new JSONObject((String) obj).optInt("code", -1) == 0 ? 1 : 3);
					} catch (Exception e) {
						listener.onLoginStatus(3);
					}
				}
			}
		}).postParams(URL.URL_ACCOUNT_QR_LOGIN, params);
	}
}

/*
 * Requests the DRM time stamp over HTTP and reports it to the current DrmListener. Each start
 * opens a new channel. The reply handler reads mListener only when the event arrives, so a
 * listener set or cleared in the meantime is the one that counts. A good reply calls onServerTime
 * then onComplete with the stamp. A failure or an unusable reply calls onLocalTime then onError
 * with a reason.
 */
package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * Fetches the server time the DRM engine checks books against ({"code":0,"body":{"timeStamp":..}}).
 */
public class DRMHelper {

	private DrmListener mListener;

	public void setListener(DrmListener listener) {
		mListener = listener;
	}

	public void setDrmListener(DrmListener listener) {
		mListener = listener;
	}

	public void requestTimeStamp() {
		start();
	}

	public void start() {
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				DrmListener listener = mListener;
				// Only events 0 (failure) and 5 (reply) are handled, and nothing is reported
				// without a listener.
				if (listener == null || (what != 0 && what != 5)) {
					return;
				}
				String timeStamp = null;
				if (what == 5) {
					try {
						JSONObject json = new JSONObject((String) msg);
						JSONObject body = json.optJSONObject("body");
						// Only code 0 with a body counts. Bad JSON or a non-string msg throws into
						// the empty catch, which leaves timeStamp null.
						if (json.optInt("code", -1) == 0 && body != null) {
							timeStamp = body.optString("timeStamp", null);
						}
					} catch (Exception e) {
					}
				}
				// An empty stamp also goes down the error path.
				if (timeStamp != null && timeStamp.length() > 0) {
					listener.onServerTime(timeStamp);
					listener.onComplete(timeStamp);
				} else {
					String reason = what == 0 ? "network error: " + msg : "bad reply: " + msg;
					listener.onLocalTime(reason);
					listener.onError(reason);
				}
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_DRM_TIMESTAMP));
	}
}

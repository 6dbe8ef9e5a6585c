// Small replacement for the maker's HTTP library: a channel that posts form parameters and reports
// to a ResponseListener (same events as AbsHttpChannel).
package com.torbedor.net;

import java.util.Map;

public class PostChannel extends AbsHttpChannel {

	public PostChannel(final ResponseListener listener) {
		if (listener != null) {
			mListener = new HttpEventListener() {
				@Override
				public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
					listener.onHttpEvent(what, msg);
				}
			};
		}
	}

	public void postParams(String url, Map<String, String> params) {
		start(url, toForm(params, "UTF-8"), null, false);
	}
}

// Small replacement for the maker's HTTP library: the general channel (see AbsHttpChannel for the
// events it reports).
package com.torbedor.net;

import java.util.Map;

public class HttpChannel extends AbsHttpChannel {

	public void setOnHttpEventListener(HttpEventListener listener) {
		mListener = listener;
	}

	public void setHttpEventListener(HttpEventListener listener) {
		mListener = listener;
	}

	public void setEventListener(HttpEventListener listener) {
		mListener = listener;
	}

	public void setListener(HttpEventListener listener) {
		mListener = listener;
	}

	public void getUrlString(String url) {
		start(url, null, null, false);
	}

	public void get(String url) {
		getUrlString(url);
	}

	public void request(String url) {
		getUrlString(url);
	}

	public void requestUrl(String url) {
		getUrlString(url);
	}

	/** The mode and flag of the original library are not used here. */
	public void getUrlString(String url, int mode, int flag) {
		getUrlString(url);
	}

	public void getUrlStringByMap(String url, Map<String, String> params) {
		String query = new String(toForm(params, "UTF-8"));
		getUrlString(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query);
	}

	public void postData(String url, byte[] data) {
		start(url, data, null, false);
	}

	/** Posts data and writes the answer to filePath (events 4 and 7 as for a download). */
	public void post(String url, byte[] data, String filePath) {
		start(url, data, filePath, false);
	}

	public void post(String url, byte[] data) {
		postData(url, data);
	}

	public void postUrlString(String url, byte[] data, int mode, int flag) {
		postData(url, data);
	}

	/** Posts the map form-encoded. */
	public void send(String url, Map<String, String> params) {
		postData(url, toForm(params, "UTF-8"));
	}

	/** Reports the body as byte[]; a null data means GET. */
	public void getUrlByteArray(String url, byte[] data) {
		start(url, data, null, true);
	}

	public void getUrlFile(String url, String filePath) {
		start(url, null, filePath, false);
	}

	public void download(String url, String filePath) {
		getUrlFile(url, filePath);
	}

	/** With lastModified set, an unchanged file gives status 304 (events 11 and 0). */
	public void downloadFile(String url, String filePath, String lastModified) {
		if (lastModified != null) {
			addHeader("If-Modified-Since", lastModified);
		}
		getUrlFile(url, filePath);
	}
}

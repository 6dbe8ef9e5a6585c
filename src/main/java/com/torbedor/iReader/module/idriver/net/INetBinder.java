/*
 * Network binder built on IBinder. Its string, byte-array, file and post requests each take an
 * IHttpListener and return an int. It also cancels a channel by an int key, adds sign parameters
 * to a map and appends URL parameters without signing.
 */
package com.torbedor.iReader.module.idriver.net;

import com.torbedor.iReader.module.idriver.IBinder;

import java.util.Map;

public interface INetBinder extends IBinder {
	int getUrlString(String url, byte[] data, int method, IHttpListener listener);

	int getUrlString(String url, Map prams, IHttpListener listener);

	int getUrlByteArray(String url, byte[] data, IHttpListener listener);

	int getUrlFile(String url, String path, IHttpListener listener);

	int onPost(String url, Map<String, String> params, IHttpListener listener);

	void cancelHttpChannel(int key);

	void addSignParam(Map<String, String> params);

	String appendURLParamNoSign(String url);

	String getPhpBaseUrl();
}

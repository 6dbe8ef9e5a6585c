/*
 * Sends one HTTP request for an event upload and returns its status and body as a NetworkResponse.
 * The caller picks GET or POST at construction, then may set gzip and a body before calling
 * request. The body is either raw bytes through setBody or form-encoded params through setParams.
 * Both setters replace mBody, so whichever is called last wins. Only POST writes the body; a GET
 * sends none.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.tools.FILE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 事件上报的HTTP请求
 */
public class NetworkHelper {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	private final int mMethod;
	private boolean mGzip;
	private byte[] mBody;

	public NetworkHelper(int method) {
		mMethod = method;
	}

	public void setGzip(boolean gzip) {
		mGzip = gzip;
	}

	public void setBody(byte[] body) {
		mBody = body;
	}

	/**
	 * 参数按表单编码作为请求体
	 */
	public void setParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Entries are joined with '&' in the map's iteration order. For a map iterating q then
			// n, {q: "a b", n: null} gives q=a+b&n=, because a null value is sent as empty.
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		mBody = sb.toString().getBytes("UTF-8");
	}

	public NetworkResponse request(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (mMethod == METHOD_POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Setting gzip only adds the header; the body bytes are written exactly as set.
				if (mGzip) conn.setRequestProperty("Content-Encoding", "gzip");
				OutputStream out = conn.getOutputStream();
				out.write(mBody == null ? new byte[0] : mBody);
				out.close();
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, so the caller gets the
			// server's error text instead of getInputStream throwing.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					body.write(buf, 0, len);
				}
				FILE.close(in);
			}
			return new NetworkResponse(code, body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}

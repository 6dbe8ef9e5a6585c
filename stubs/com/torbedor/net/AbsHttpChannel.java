// Small replacement for the maker's HTTP library: a channel makes its request over
// HttpURLConnection on a background thread and reports to its listener on that thread:
// 3 RecvProgress while a POST body is sent (recvLength the bytes sent so far),
// 10 response headers (LinkedHashMap, lower-case names), then 4 RecvProgress while a file is
// written, 5 the body (String, or byte[] for getUrlByteArray), 7 the DownloadResult of a file;
// a status other than 2xx gives 11 ErrStatus and then 0, any other failure gives 0.
package com.torbedor.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsHttpChannel {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	protected HttpEventListener mListener;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	/** No event is reported after this. */
	public void cancel() {
		mCanceled = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	protected void onEvent(int what, Object msg) {
		HttpEventListener listener = mListener;
		if (!mCanceled && listener != null) {
			listener.onHttpEvent(this, what, msg);
		}
	}

	protected static byte[] toForm(Map<String, String> params, String charset) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(String.valueOf(e.getKey()), charset)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), charset));
				}
				return sb.toString().getBytes(charset);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		return new byte[0];
	}

	/**
	 * body null means GET, else POST; filePath non-null writes the body to that file.
	 */
	protected void start(final String url, final byte[] body, final String filePath, final boolean asBytes) {
		mCanceled = false;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(url, body, filePath, asBytes);
			}
		});
	}

	private void execute(String url, byte[] body, String filePath, boolean asBytes) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			mConnection = conn;
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			for (Map.Entry<String, String> e : mHeaders.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (!mHeaders.containsKey("Content-Type")) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				RecvProgress sent = new RecvProgress();
				sent.contentLength = body.length;
				while (sent.recvLength < body.length) {
					int n = (int) Math.min(65536, body.length - sent.recvLength);
					out.write(body, (int) sent.recvLength, n);
					sent.recvLength += n;
					onEvent(3, sent);
				}
				out.close();
			}
			int code = conn.getResponseCode();
			LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
					headers.put(e.getKey().toLowerCase(Locale.US), e.getValue().get(0));
				}
			}
			onEvent(10, headers);
			String charset = charsetOf(conn.getContentType());
			if (code < 200 || code >= 300) {
				ErrStatus err = new ErrStatus();
				err.statusCode = code;
				InputStream es = conn.getErrorStream();
				err.data = es == null ? null : new String(readAll(es), charset);
				onEvent(11, err);
				onEvent(0, err);
				return;
			}
			InputStream in = conn.getInputStream();
			if (filePath == null) {
				byte[] data = readAll(in);
				onEvent(5, asBytes ? data : new String(data, charset));
				return;
			}
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			RecvProgress progress = new RecvProgress();
			progress.contentLength = conn.getContentLength();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					progress.recvLength += n;
					onEvent(4, progress);
				}
			} finally {
				out.close();
				in.close();
			}
			DownloadResult result = new DownloadResult();
			result.filePathName = filePath;
			result.lastModified = headers.get("last-modified");
			result.fileSize = progress.contentLength;
			result.fileWriteLength = progress.recvLength;
			onEvent(7, result);
		} catch (Exception e) {
			onEvent(0, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String charsetOf(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase(Locale.US).indexOf("charset=");
		return i < 0 ? "UTF-8" : contentType.substring(i + 8).replace("\"", "").split(";")[0].trim();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}

// Part of the replacement API server (see ApiServer): one request as the app made it, and its answer.
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Call {

	public final String method;
	/** The host the app asked for, e.g. free.bookapp.example. */
	public final String host;
	public final String path;
	/** Query and form parameters (a form's win over the query's). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** The request's body, unzipped when it came gzipped. */
	public final byte[] body;
	private final HttpExchange mExchange;

	Call(HttpExchange exchange) throws IOException {
		mExchange = exchange;
		method = exchange.getRequestMethod();
		String original = exchange.getRequestHeaders().getFirst(ApiServer.ORIGINAL_URL);
		URI uri = URI.create(original != null ? original : exchange.getRequestURI().toString());
		host = uri.getHost() == null ? "" : uri.getHost();
		path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		InputStream in = exchange.getRequestBody();
		body = readAll("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in);
		parse(uri.getRawQuery());
		String type = header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, "UTF-8"));
		}
	}

	public String header(String name) {
		return mExchange.getRequestHeaders().getFirst(name);
	}

	public void header(String name, String value) {
		mExchange.getResponseHeaders().set(name, value);
	}

	public String param(String name) {
		return params.get(name);
	}

	/** The content of a multipart/form-data field, null when the body has none. */
	public byte[] part(String name) throws IOException {
		String type = header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String text = new String(body, "ISO-8859-1");
		String boundary = "--" + type.substring(at + 9);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
				return part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
			}
		}
		return null;
	}

	public boolean is(String pathEnd) {
		return path.endsWith(pathEnd);
	}

	public void reply(int code, String contentType, byte[] data) throws IOException {
		if (contentType != null) {
			header("Content-Type", contentType);
		}
		if (data == null || code == 304) {
			mExchange.sendResponseHeaders(code, -1);
		} else {
			mExchange.sendResponseHeaders(code, data.length);
			OutputStream out = mExchange.getResponseBody();
			out.write(data);
			out.close();
		}
		mExchange.close();
	}

	/** Answers with an ETag; 304 when the app already has this data (If-None-Match). */
	public void tagged(String contentType, byte[] data) throws Exception {
		String etag = '"' + ApiServer.hex(MessageDigest.getInstance("MD5").digest(data)) + '"';
		header("ETag", etag);
		if (etag.equals(header("If-None-Match"))) {
			reply(304, null, null);
		} else {
			reply(200, contentType, data);
		}
	}

	/** Answers in the app's usual envelope: {"code":0,"msg":"","body":...}. */
	public void ok(Object body) throws IOException {
		try {
			JSONObject json = new JSONObject();
			json.put("code", 0);
			json.put("msg", "");
			json.put("body", body == null ? JSONObject.NULL : body);
			json(json.toString());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Answers a failure in the same envelope. */
	public void fail(int code, String msg) throws IOException {
		json("{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}");
	}

	public void json(String text) throws IOException {
		reply(200, "application/json; charset=utf-8", text.getBytes("UTF-8"));
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".html") || n.endsWith(".htm")) {
			return "text/html; charset=utf-8";
		}
		if (n.endsWith(".json")) {
			return "application/json; charset=utf-8";
		}
		if (n.endsWith(".js")) {
			return "application/javascript";
		}
		if (n.endsWith(".css")) {
			return "text/css";
		}
		if (n.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		}
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private void parse(String query) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}

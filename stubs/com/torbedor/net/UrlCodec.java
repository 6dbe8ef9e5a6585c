// Small replacement for the maker's HTTP library: makes a URL safe to load by percent-encoding
// spaces and non-ASCII characters (as UTF-8); everything else is kept.
package com.torbedor.net;

import java.nio.charset.Charset;

public class UrlCodec {
	public static String encode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
			i = end - 1;
		}
		return sb.toString();
	}
}

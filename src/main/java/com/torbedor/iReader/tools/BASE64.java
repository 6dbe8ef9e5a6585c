/*
 * Wraps android.util.Base64. Encoding gives one line with no line breaks, and decoding accepts the
 * default form. CryptoUtil2 uses it for keys and cipher text.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

public class BASE64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}

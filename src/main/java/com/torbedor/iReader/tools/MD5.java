/*
 * Gives the MD5 digest of a string's UTF-8 bytes as hex.
 */
package com.torbedor.iReader.tools;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32位小写十六进制摘要，失败时返回空串
	 */
	public static String getMD5(String str) {
		if (str == null) return "";
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// & 0xff stops negative bytes from sign-extending, and %02x pads to two digits, so
				// byte 10 gives "0a". A null input gives "", the same as a failure.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String md5(String str) {
		return getMD5(str);
	}
}

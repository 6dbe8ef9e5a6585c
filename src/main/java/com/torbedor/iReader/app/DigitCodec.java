/*
 * Scrambles the decimal digits in a string so they can be restored: encode maps each digit d to
 * (10 - d) × 3 mod 10, with 0 staying 0, and puts a leading double underscore on the result.
 * decode strips that marker and undoes the mapping. Other characters pass through unchanged.
 */
package com.torbedor.iReader.app;

public class DigitCodec {
	private static final String PREFIX = "__";

	public static String encode(String src) {
		// Null gives an empty string, without the prefix.
		if (src == null)
			return "";

		int len = src.length();
		StringBuilder sb = new StringBuilder(len);
		sb.append(PREFIX);
		for (int i = 0; i < len; i++) {
			char c = src.charAt(i);
			if (c >= '0' && c <= '9') {
				// 数字先取反再乘 3 取个位，decode 中的 mapDigit 为其逆运算
				sb.append(String.valueOf(reverseDigit(c - '0') * 3 % 10));
			} else {
				sb.append(String.valueOf(c));
			}
		}

		return sb.toString();
	}

	public static String decode(String src) {
		if (src == null)
			return "";

		// Input without the prefix is still digit-mapped, so decoding plain text changes its
		// digits.
		if (src.startsWith(PREFIX)) {
			src = src.substring(src.indexOf(PREFIX) + PREFIX.length());
		}

		int len = src.length();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			char c = src.charAt(i);
			if (c >= '0' && c <= '9') {
				c = (char) (mapDigit(c - '0') + '0');
			}
			sb.append(String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * Undoes encode's digit step, for example encoded 4 becomes 8 through forwardDigit, then 8
	 * reverses to 2. Encoding 2 gives 8 × 3 = 24, which is 4.
	 */
	private static int mapDigit(int num) {
		int divide3num = forwardDigit(num);
		int result = reverseDigit(divide3num);

		return result;
	}

	/**
	 * Multiplies by 7 mod 10, which undoes the × 3 in encode; 0 maps to 0.
	 */
	private static int forwardDigit(int num) {
		switch (num) {
			case 1:
				return 7;
			case 2:
				return 4;
			case 3:
				return 1;
			case 4:
				return 8;
			case 5:
				return 5;
			case 6:
				return 2;
			case 7:
				return 9;
			case 8:
				return 6;
			case 9:
				return 3;
		}

		return 0;
	}

	/**
	 * Maps d to 10 - d for 1 to 9 and 0 to 0, so applying it twice gives d back.
	 */
	private static int reverseDigit(int num) {
		switch (num) {
			case 1:
				return 9;
			case 2:
				return 8;
			case 3:
				return 7;
			case 4:
				return 6;
			case 5:
				return 5;
			case 6:
				return 4;
			case 7:
				return 3;
			case 8:
				return 2;
			case 9:
				return 1;
		}

		return 0;
	}

}

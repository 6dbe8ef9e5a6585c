/*
 * Null-safe string checks: each treats null as empty.
 */
package com.torbedor.iReader.tools;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 空串或"null"
	 */
	public static boolean isEmptyNull(String str) {
		// The "null" text matches in any case, so "NULL" also counts as empty.
		return isEmpty(str) || "null".equalsIgnoreCase(str);
	}

	public static boolean isEmptyOrNull(String str) {
		return isEmptyNull(str);
	}

	/**
	 * 空串或只含空白字符
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so a string of full-width spaces is not
		// blank.
		return str == null || str.trim().length() == 0;
	}
}

/*
 * Builds a HashSet from an array, dropping duplicates. A null array throws.
 */
package com.torbedor.iReader.tools;

import java.util.Arrays;
import java.util.HashSet;

public class CollectionUtil {

	public static <T> HashSet<T> toHashSet(T[] items) {
		return new HashSet<T>(Arrays.asList(items));
	}
}

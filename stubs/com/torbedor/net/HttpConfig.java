// Small replacement for the maker's HTTP library: shared settings.
package com.torbedor.net;

public class HttpConfig {
	/** Server clock minus local clock, in milliseconds. */
	public static long serverDateLen;
}

// Small replacement for the maker's HTTP library: payload of event 4 (bytes received so far).
package com.torbedor.net;

public class RecvProgress {
	public long contentLength;
	public long recvLength;
}

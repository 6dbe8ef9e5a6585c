// Small replacement for the maker's HTTP library: listener of a channel's events.
package com.torbedor.net;

public interface HttpEventListener {
	void onHttpEvent(AbsHttpChannel channel, int what, Object msg);
}

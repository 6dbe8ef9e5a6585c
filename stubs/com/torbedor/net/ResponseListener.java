// Small replacement for the maker's HTTP library: listener of a PostChannel's events.
package com.torbedor.net;

public interface ResponseListener {
	void onHttpEvent(int eventType, Object obj);
}

// Small replacement for the maker's HTTP library: tells the media proxy the current network type.
package com.torbedor.net;

public interface NetStatusProvider {
	int getNetType();
}

// Stand-in for the maker's ad library: hash function the app lends to it.
package com.torbedor.ad;

public interface HashProvider {
	String hash(String content);
}

// Small replacement for the maker's push socket library: the pool of socket connections; none is
// ever opened here (see NocketManager).
package com.torbedor.nocket.core;

public class ConnectionPool {

	private static final ConnectionPool sInstance = new ConnectionPool();

	public static ConnectionPool getInstance() {
		return sInstance;
	}

	public void disconnect() {
	}

	public void release() {
	}
}

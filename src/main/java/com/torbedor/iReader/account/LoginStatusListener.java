package com.torbedor.iReader.account;

public interface LoginStatusListener {
	/** 1 success, 2 network error, 3 refused by the server. */
	void onLoginStatus(int result);
}

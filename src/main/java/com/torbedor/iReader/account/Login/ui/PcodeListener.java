package com.torbedor.iReader.account.Login.ui;

public interface PcodeListener {
	/** type: what the code is for, 1 signing in or binding, 2 the password. */
	void onSendPcode(String phonenum, int type);
}

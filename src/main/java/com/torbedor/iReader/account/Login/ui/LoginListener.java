/*
 * Callback receiving a login form's submission: its LoginType, phone number and password or code.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

public interface LoginListener {
	void onLogin(LoginType type, String userName, String userPsw);
}

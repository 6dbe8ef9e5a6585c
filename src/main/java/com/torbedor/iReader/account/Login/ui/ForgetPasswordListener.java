/*
 * Callback fired when a login form's forgotten-password link is tapped.
 */
package com.torbedor.iReader.account.Login.ui;

public interface ForgetPasswordListener {
	void onForgetPassword();
}

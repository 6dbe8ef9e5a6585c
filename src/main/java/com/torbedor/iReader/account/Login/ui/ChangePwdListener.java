/*
 * Callback receiving the old and new password from a password-change form.
 */
package com.torbedor.iReader.account.Login.ui;

public interface ChangePwdListener {
	void onChangePwd(String originPwd, String newPwd);
}

/*
 * Callbacks for the stages of a third-party sign-in, with a result code.
 */
package com.torbedor.iReader.account;

public interface ThirdLoginListener {
	void onStart();

	void onCancel();

	void onComplete(boolean success, int resultCode, String msg);
}

/*
 * Callbacks for the stages of binding a third-party account to the signed-in one.
 */
package com.torbedor.iReader.account;

public interface ThirdBindListener {
	void onStart();

	void onCancel();

	void onComplete(boolean success, String msg);
}

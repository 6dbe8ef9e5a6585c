package com.torbedor.iReader.account.Login.ui;

/**
 * The third-party sign-in platforms of the login page.
 */
public interface OnUiPlatformClickListener {
	enum Platform {
		weixin, qq, sina
	}
}

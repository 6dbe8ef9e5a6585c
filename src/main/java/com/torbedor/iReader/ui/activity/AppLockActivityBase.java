package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Base of the app lock screens: they are not locked themselves.
 */
public class AppLockActivityBase extends ActivityBase {

	@Override
	protected boolean isAppLockPage() {
		return true;
	}
}

package com.torbedor.iReader.account.Login.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The sign-in screen. This build has no account server to sign in against, so it closes at once
 * and nobody is signed in.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}

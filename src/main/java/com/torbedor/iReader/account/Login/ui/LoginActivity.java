package com.torbedor.iReader.account.Login.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.LoginFragment;

/**
 * The sign-in screen: LoginFragment with the intent's extras ("LauncherBy", "LauncherFor") as its
 * arguments. Nobody is signed in until the account server accepts a sign-in; only then does the
 * screen end with RESULT_OK.
 */
public class LoginActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		getCoverFragmentManager().startFragment(LoginFragment.newInstance(getIntent().getExtras()));
	}
}

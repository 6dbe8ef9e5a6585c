package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.account.Login.ui.LoginActivity;

public class AccountHelper {

	/**
	 * Runs the task when a user is signed in; otherwise opens the sign-in screen and drops the task.
	 */
	public static void checkAndRun(Activity activity, Runnable task) {
		if (Account.getInstance().isLoggedIn()) {
			task.run();
		} else if (activity != null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("LauncherBy", LauncherByType.Person);
			activity.startActivityForResult(intent, 28672);
		}
	}
}

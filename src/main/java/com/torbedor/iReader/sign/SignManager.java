package com.torbedor.iReader.sign;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

/**
 * The daily sign of the bookshelf: its state comes from the server, signing opens the sign page
 * for the signed-in user (after sign-in when nobody is).
 */
public class SignManager {

	private static final SignManager sInstance = new SignManager();
	private SignCallback mCallback;
	private Activity mActivity;
	private boolean mSignPending;

	public static SignManager getInstance() {
		return sInstance;
	}

	public void setCallback(SignCallback callback) {
		mCallback = callback;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void release(Activity activity) {
		if (mActivity == activity) {
			mActivity = null;
			mCallback = null;
		}
	}

	/** The guide is shown once. */
	public boolean isShowSignGuide() {
		if (SPHelper.getInstance().getBoolean("sign_guide_shown", false)) {
			return false;
		}
		SPHelper.getInstance().setBoolean("sign_guide_shown", true);
		return true;
	}

	public void refresh() {
		refreshSign(false);
	}

	/** Fetches the sign state of the user; force is kept for callers, every call fetches. */
	public void refreshSign(boolean force) {
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				if (what == 5) {
					SignCallback callback = mCallback;
					if (callback != null) {
						callback.onSignStateChanged(3);
					}
				}
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_SIGN_DATA));
	}

	public void setSignPending(boolean pending) {
		mSignPending = pending;
		if (pending) {
			sign();
		}
	}

	/** Sign-in succeeded: a pending sign goes on. */
	public void onResult() {
		if (mSignPending) {
			sign();
		}
	}

	private void sign() {
		if (mActivity == null) {
			return;
		}
		if (Account.getInstance().isLoggedIn()) {
			mSignPending = false;
			DynamicPluginLauncher.launch(mActivity, URL.appendURLParam(URL.URL_SIGN_JUMP_DEFAULT), null);
		} else {
			AccountHelper.checkAndRun(mActivity, null);
		}
	}

	/** The app quits: an unfinished sign is dropped. */
	public void saveOnExit() {
		mSignPending = false;
		mActivity = null;
		mCallback = null;
	}
}

package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.MD5;

/**
 * Asks for the app lock password (kept as MD5 under CONSTANT.KEY_APP_LOCK_PASSWORD) and unlocks
 * the app when it matches. Back leaves the app rather than the lock. From the settings it asks for
 * the password before the lock is turned off ("close_app_lock") or given a new password
 * ("setting_in"); there back just closes it.
 */
public class AppLockActivity extends AppLockActivityBase {

	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		mPassword = new EditText(this);
		mPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String saved = SPHelper.getInstance().getString(CONSTANT.KEY_APP_LOCK_PASSWORD, "");
				if (MD5.getMD5(mPassword.getText().toString()).equals(saved)) {
					APP.appIsLock = false;
					if (getIntent().getBooleanExtra("close_app_lock", false)) {
						ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock = false;
						ConfigMgr.getInstance().save();
					} else if (getIntent().getBooleanExtra("setting_in", false)) {
						startActivity(new Intent(AppLockActivity.this, AppLockSetPasswordActivity.class));
					}
					finish();
				} else {
					mPassword.setText("");
				}
			}
		});
		layout.addView(mPassword);
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("close_app_lock", false) || getIntent().getBooleanExtra("setting_in", false)) {
			finish();
			return;
		}
		moveTaskToBack(true);
	}
}

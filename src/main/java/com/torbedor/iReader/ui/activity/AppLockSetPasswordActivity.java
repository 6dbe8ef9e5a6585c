/*
 * Lets the user choose a numeric app lock password by typing it twice, then stores its MD5 digest
 * and switches the lock on. Nothing is checked until OK is tapped; a short or mismatched entry
 * shows a toast and leaves the screen open for another try.
 */
package com.torbedor.iReader.ui.activity;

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
 * Sets the app lock password (4 digits at least, typed twice) and turns the lock on.
 */
public class AppLockSetPasswordActivity extends AppLockActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		final EditText password = new EditText(this);
		final EditText again = new EditText(this);
		password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		again.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		password.setHint("输入密码");
		again.setHint("再次输入密码");
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = password.getText().toString();
				// Only the first field's length is checked, but since both fields must be equal
				// the second is then at least 4 digits too, so '123' fails while '1234' typed
				// twice passes.
				if (text.length() < 4 || !text.equals(again.getText().toString())) {
					APP.showToast("两次输入的密码不一致或少于4位");
					return;
				}
				// Only the MD5 digest is written, the same form AppLockActivity compares the typed
				// password against.
				SPHelper.getInstance().setString(CONSTANT.KEY_APP_LOCK_PASSWORD, MD5.getMD5(text));
				// The password is written before the flag, so the lock is turned on only after a
				// password exists; save() persists the flag.
				ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock = true;
				ConfigMgr.getInstance().save();
				finish();
			}
		});
		layout.addView(password);
		layout.addView(again);
		layout.addView(ok);
		setContentView(layout);
	}
}

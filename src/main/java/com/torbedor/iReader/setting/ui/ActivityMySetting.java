/*
 * Builds the main settings list in code. It holds two switches bound to the general config, rows
 * opening the reading, eye-protection and notification screens, a row opening the
 * account-and-safety fragment through the plugin launcher, and a logout row. The logout row is
 * shown only while an account is logged in, and this is rechecked every time the screen resumes.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 设置：通用开关，阅读、护眼、消息通知、账号与安全入口，登录时可退出登录
 */
public class ActivityMySetting extends ActivityBase {

    /**
     * Kept so that onResume can show or hide the row after returning from other screens, for
     * example after logging in.
     */
    private View mLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object config = ConfigMgr.getInstance().getGeneralConfig();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The names must match public boolean fields of the general config object; a wrong name
        // gives a disabled switch.
        list.addView(ActivityReaderSetting.switchRow(this, "关闭动画", config, "mDisableAnimation"));
        list.addView(ActivityReaderSetting.switchRow(this, "关闭书架封面滚动", config, "mDisableBookShelfCoverFlow"));
        list.addView(entry("阅读设置", ActivityReaderSetting.class));
        list.addView(entry("护眼模式", ActivitySettingProtectEyes.class));
        list.addView(entry(getString(R.string.setting_message_notifacation), ActivityMessageNotification.class));
        list.addView(row(getString(R.string.setting_account_and_safe), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicPluginLauncher.startFragment(ActivityMySetting.this, DynamicPluginLauncher.getFragmentPath("AccountSafeFragment"), null);
            }
        }));
        mLogout = row(getString(R.string.setting_logout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logging out, the settings screen closes itself.
                APP.logout();
                finish();
            }
        });
        list.addView(mLogout);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GONE rather than INVISIBLE, so the list leaves no empty gap where the row was.
        mLogout.setVisibility(Account.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    private View entry(String title, final Class<?> activity) {
        return row(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMySetting.this, activity));
            }
        });
    }

    private View row(String title, View.OnClickListener listener) {
        TextView view = new TextView(this);
        view.setText(title);
        // 16 dp converted to pixels and truncated; at density 2.75 this is 44.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(listener);
        return view;
    }
}

/*
 * Hosts FragmentMessageNotification as the message notification settings screen: onCreate puts it
 * into the activity_setting container with a replace transaction, assembleToolbar sets the title,
 * and finish adds a right-slide exit animation.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ActivityMessageNotification extends ActivityBase {
    private FragmentMessageNotification messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        messageFragment = new FragmentMessageNotification();
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.activity_setting, messageFragment);
        mFragmentTransaction.commit();

    }

    @Override
    public void assembleToolbar() {

        mToolbar.setTitle(R.string.setting_message_notifacation);
    }

    @Override
    public void finish() {

        super.finish();
        // The transition is set right after super.finish() so it applies to this activity's exit.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }
}

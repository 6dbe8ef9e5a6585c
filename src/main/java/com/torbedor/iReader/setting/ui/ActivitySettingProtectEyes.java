/*
 * Eye-protection settings: a switch bound to the read config's mProtectEyes, and a text row that
 * opens the introduction page through the URL router.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;

/**
 * 护眼模式设置
 */
public class ActivitySettingProtectEyes extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The row is a check box. A click on it first toggles the box, which saves the setting,
        // and only then runs the click listener set below.
        View eyes = ActivityReaderSetting.switchRow(this, "护眼模式", ConfigMgr.getInstance().getReadConfig(), "mProtectEyes");
        // After the switch has saved the setting, the filter follows it at once.
        eyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true keeps this screen counted as visible, so the service recomputes
                // from the new setting. Turning it on shows the filter when the overlay permission
                // is granted; turning it off hides the filter if the service is running.
                ScreenFilterService.setActivityVisible(ActivitySettingProtectEyes.this, true);
            }
        });
        list.addView(eyes);
        TextView intro = new TextView(this);
        intro.setText("护眼模式介绍");
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.openUrl(ActivitySettingProtectEyes.this, URL.EYES_PROTECT_INTRODUCTION_URL);
            }
        });
        list.addView(intro);
        setContentView(list);
    }
}

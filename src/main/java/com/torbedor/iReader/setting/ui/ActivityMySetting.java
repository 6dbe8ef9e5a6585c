package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 设置：通用开关和阅读、护眼设置入口
 */
public class ActivityMySetting extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object config = ConfigMgr.getInstance().getGeneralConfig();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(ActivityReaderSetting.switchRow(this, "关闭动画", config, "mDisableAnimation"));
        list.addView(ActivityReaderSetting.switchRow(this, "关闭书架封面滚动", config, "mDisableBookShelfCoverFlow"));
        list.addView(entry("阅读设置", ActivityReaderSetting.class));
        list.addView(entry("护眼模式", ActivitySettingProtectEyes.class));
        setContentView(list);
    }

    private View entry(String title, final Class<?> activity) {
        TextView view = new TextView(this);
        view.setText(title);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMySetting.this, activity));
            }
        });
        return view;
    }
}

/*
 * Hosts the reading-settings fragment in a frame container, using the "setting_type" extra as the
 * fragment's tag. The shared switchRow helper, also used by other settings screens, binds a check
 * box to a public boolean field of a config object by reflection and saves the config after each
 * toggle. The fragment lists such switches over the read config.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.lang.reflect.Field;

/**
 * 阅读设置：显示设置页（setting_type 为页面标签）
 */
public class ActivityReaderSetting extends ActivityBase {

    /**
     * Holds the last transaction begun by showSettingFragment.
     */
    protected FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id, because the fragment is added into it and is restored into
        // it after recreation.
        container.setId(R.id.activity_setting);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself; adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            showSettingFragment(getIntent().getStringExtra("setting_type"));
        }
    }

    public void showSettingFragment(String info) {
        fragmentTransaction = getFragmentManager().beginTransaction();
        // The tag is null when the extra is absent.
        fragmentTransaction.add(R.id.activity_setting, new ReaderSettingFragment(), info);
        fragmentTransaction.commit();
    }

    /**
     * 开关一行：勾选状态与配置对象的布尔字段同步，改动后保存配置
     */
    static View switchRow(Context context, String title, final Object config, final String fieldName) {
        CheckBox box = new CheckBox(context);
        box.setText(title);
        try {
            // getField finds public fields only, inherited ones included. A missing field, or
            // getBoolean on a non-boolean field, falls through to the catch below.
            final Field field = config.getClass().getField(fieldName);
            box.setChecked(field.getBoolean(config));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // The field is written first and then the whole config is saved, giving
                        // one save per toggle.
                        field.setBoolean(config, isChecked);
                        ConfigMgr.getInstance().save();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // The box stays unchecked and cannot be toggled, so a broken binding changes no
            // setting.
            box.setEnabled(false);
        }
        return box;
    }

    public static class ReaderSettingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            Object config = ConfigMgr.getInstance().getReadConfig();
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.addView(switchRow(context, "显示状态栏", config, "mEnableShowSysBar"));
            list.addView(switchRow(context, "沉浸式阅读", config, "mEnableShowImmersive"));
            list.addView(switchRow(context, "显示顶部信息栏", config, "mEnableShowTopInfobar"));
            list.addView(switchRow(context, "显示底部信息栏", config, "mEnableShowBottomInfobar"));
            list.addView(switchRow(context, "按页显示进度", config, "mEnableShowPositionByPage"));
            list.addView(switchRow(context, "全屏点击翻下一页", config, "mEnableFullScreenNextPage"));
            list.addView(switchRow(context, "横屏双页", config, "mEnableTwoPage"));
            return list;
        }
    }
}

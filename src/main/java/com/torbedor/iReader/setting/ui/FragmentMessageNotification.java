/*
 * Builds one check box per notification key. Each box reads its stored boolean, which defaults to
 * true, and writes it back on every toggle.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.CONSTANT;

/**
 * 消息通知：推送、横幅、社区提醒的开关，存在设置里（默认开）
 */
public class FragmentMessageNotification extends Fragment {

    /**
     * Parallel to TITLES: index i pairs a key with its label, so both arrays must keep the same
     * length and order.
     */
    private static final String[] KEYS = {CONSTANT.KEY_PUSH_SWITCH, CONSTANT.KEY_MSG_BANNER, CONSTANT.KEY_COMMUNITY_TIP_SWITCH};
    private static final String[] TITLES = {"接收推送消息", "消息横幅提醒", "社区消息提醒"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < KEYS.length; i++) {
            // Copied into a final local so each listener writes its own key.
            final String key = KEYS[i];
            CheckBox box = new CheckBox(context);
            box.setText(TITLES[i]);
            box.setPadding(padding, padding, padding, padding);
            // A key that was never stored shows as checked.
            box.setChecked(SPHelper.getInstance().getBoolean(key, true));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SPHelper.getInstance().setBoolean(key, isChecked);
                }
            });
            list.addView(box);
        }
        return list;
    }
}

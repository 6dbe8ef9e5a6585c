/*
 * Web page activity that finishes itself on message 920009 and passes every other message to the
 * online page's handler.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Message;

import com.torbedor.iReader.online.ui.ActivityOnline;

/**
 * 非全屏的网页页面，网页关闭订单时结束
 */
public class ActivityNotFullScreen extends ActivityOnline {

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 920009) {
            finish();
            return true;
        }
        return super.handleMessage(msg);
    }
}

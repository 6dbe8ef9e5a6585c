/*
 * Posts a JSON crash record to the user-error endpoint. When the channel reports event code 5, the
 * stored record under CONSTANT.KEY_UPLOAD_CRASHLOG is overwritten with an empty string, so other
 * event codes leave it stored.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * Sends the crash record kept under CONSTANT.KEY_UPLOAD_CRASHLOG; the record is dropped once the
 * server has taken it.
 */
public class CrashLogUploader {

    public void upload(JSONObject json) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what == 5) {
                    SPHelperTemp.getInstance().setString(CONSTANT.KEY_UPLOAD_CRASHLOG, "");
                }
            }
        });
        // The body is the JSON text encoded in the platform default charset.
        channel.post(URL.appendURLParam(URL.URL_UPLOAD_USER_ERROR), json.toString().getBytes());
    }
}

package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

/**
 * 网络诊断：显示网络类型并检测服务器是否可以访问
 */
public class NetworkDiagnoseActivity extends ActivityBase {

    private TextView mResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultView = new TextView(this);
        setContentView(mResultView);
        int netType = Device.getNetType();
        mResultView.setText("network: " + (netType == -1 ? "none" : String.valueOf(netType)) + "\n" + URL.URL_BASE_PHP + ": ...");
        if (netType == -1) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, final int eventType, Object result) {
                if (eventType == 0 || eventType == 5) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String text = mResultView.getText().toString();
                            mResultView.setText(text.substring(0, text.length() - 3) + (eventType == 5 ? "ok" : "failed"));
                        }
                    });
                }
            }
        });
        channel.getUrlString(URL.URL_BASE_PHP);
    }
}

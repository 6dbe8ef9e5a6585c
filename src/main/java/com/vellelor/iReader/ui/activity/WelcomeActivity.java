package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity;

/**
 * Launcher. Shows the splash while APP's thread loads the data; message 15 ends the splash time
 * and message 1 reports the data ready. With both, the bookshelf opens, under the guide on a first
 * launch.
 */
public class WelcomeActivity extends Activity {
    private boolean mSplashOver;
    private boolean mDataReady;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 15) {
                mSplashOver = true;
            } else if (msg.what == 1) {
                mDataReady = true;
            }
            if (mSplashOver && mDataReady && !isFinishing()) {
                startActivity(new Intent(WelcomeActivity.this, ActivityBookShelf.class));
                // The first launch shows the guide over the bookshelf, which marks the app started.
                if (!SPHelper.getInstance().getBoolean(CONSTANT.HAS_STARTED_APP, false)) {
                    startActivity(new Intent(WelcomeActivity.this, UpdateUserGuideActivity.class));
                }
                overridePendingTransition(0, 0);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.welcome_style_onCreate);
        super.onCreate(savedInstanceState);
        FrameLayout splash = new FrameLayout(this);
        splash.setBackgroundResource(R.color.windowBackground);
        setContentView(splash);
        // The messages of APP's thread go to the current activity's handler.
        APP.setCurrActivity(this);
        if (APP.isInited()) {
            mDataReady = true;
            mHandler.sendEmptyMessageDelayed(15, APP.mSplash);
        } else {
            APP.init();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }
}

/*
 * Shows a full-screen splash ad and closes itself once the ad is done. onCreate installs the ad
 * plugin, gets an ad view from the ad proxy and passes it this activity's handler;
 * onAttachedToWindow then starts loading the ad. Closing goes through message 15, which the ad
 * view can send, which follows a failed load, and which onStart sends when the activity comes back
 * after a stop. The stoped flag is shared by the lifecycle methods and the handler: onStop sets it
 * and drops any pending close, and the handler only closes while it is clear.
 */
package com.vellelor.iReader.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.ToastHelper;

public class ShowAdActivity extends ActivityBase
{
    public static long adTimeout = 2 * 60 * 1000;
    public static long startTime;
    /**
     * Given to the ad view in onCreate, so the messages it posts come back through
     * onHandleMessage.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            onHandleMessage(msg);
        }
    };
    /**
     * Minimum display time counted from splashStartTime; at 0 the close in onHandleMessage is
     * never postponed.
     */
    private long minSplashTime = 0;
    private boolean stoped;
    private long splashStartTime;
    private AdProxy adProxy;
    private IAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        startTime = System.currentTimeMillis();
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.welcome_style_onCreate);
        splashStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        PluginManager.installAdPlugin();
        adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null)
        {
            adView = adProxy.getAdView(this, handler, "SCREEN");
            // Only an ad view that is itself a View becomes the content, flagged as a hot start
            // through its extras.
            if (adView instanceof View)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_hot_start", true);
                adView.setExtras(bundle);
                setContentView((View) adView);
            }
        }
        if (adView == null)
        {
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundResource(R.color.windowBackground);
            setContentView(frameLayout);
        }
        // Both the window and decor backgrounds are cleared, so only the content view is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        stoped = false;
        mCurrentTime = System.currentTimeMillis();
        LOG.d("ad2 welcome2 onCreate");
    }

    @Override
    protected boolean isSupportTranslucentBar()
    {
        return false;
    }

    @Override
    protected boolean isEnableGuesture()
    {
        return false;
    }

    @Override
    protected boolean isSupportStartShowAd()
    {
        return false;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        initAndLoadAd();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        APP.welcomeActivity = this;
        mCurrentTime = System.currentTimeMillis();
        // Without an ad view there is nothing to show, so the screen closes on its first resume.
        if (adView == null)
        {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mCurrentTime = System.currentTimeMillis();
    }

    private void initAndLoadAd()
    {
        adView.initAdManager();
        // A load that does not start leads to message 15 closing the screen after 3 seconds.
        if (!adView.loadAd())
        {
            handler.sendEmptyMessageDelayed(15, 3 * 1000);
        }
    }

    @Override
    public Handler getHandler()
    {
        return handler;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Coming back after onStop, for example after leaving the app, closes the splash, because
        // onStop removed any pending close.
        if (stoped)
        {
            stoped = false;
            handler.sendEmptyMessage(15);
        }
    }

    @Override
    public boolean isStoped()
    {
        return stoped;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stoped = true;
        handler.removeMessages(15);
        mCurrentTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null)
        {
            adView.onDestroy();
        }
    }

    @Override
    protected void onHandleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 15:
                // While the ad reports itself clickable, close requests are dropped and any queued
                // one is removed.
                if (adView.isClickableAd())
                {
                    handler.removeMessages(15);
                    break;
                }
                if (!stoped)
                {
                    long time = System.currentTimeMillis() - splashStartTime;
                    long leftTime = minSplashTime - time;
                    // With minSplashTime at 0 and 1200 ms elapsed, leftTime is -1200 and clamps to
                    // 0, so the screen closes now; with a 3000 ms minimum it would be re-posted
                    // after 1800 ms.
                    if (leftTime < 0)
                    {
                        leftTime = 0;
                    }
                    if (leftTime > 0)
                    {
                        handler.sendEmptyMessageDelayed(15, leftTime);
                    } else
                    {
                        // The ad listener is cancelled before leaving, and the next screen is the
                        // ad view's intent, or none when that is null.
                        adView.cancelAdListener();
                        if (adView.getIntent() != null)
                        {
                            startActivity(adView.getIntent());
                        }
                        finish();
                    }
                }
                break;
            case 2:
                // msg.obj must hold a String, or the cast throws.
                ToastHelper.show((String) msg.obj);
                break;
            case 22:
                handler.sendEmptyMessage(15);
                break;
            case 24:
                // Retries loading; a failed retry closes at once instead of after the 3-second
                // delay used on the first load.
                if (!adView.loadAd())
                {
                    handler.sendEmptyMessage(15);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Only the extras and a hasComponent flag are broadcast, under the action startActivity;
        // the original intent is then launched unchanged.
        Intent i = new Intent();
        i.putExtras(intent);
        i.putExtra("hasComponent", intent.getComponent() != null);
        i.setAction("startActivity");
        ActionManager.sendBroadcast(i);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back is consumed without being dispatched, so it cannot close the splash; other keys go
        // through normally.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Zero resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }
}

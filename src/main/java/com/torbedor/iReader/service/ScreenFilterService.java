/*
 * Tracks visible activities in a static set. From that set, the eye-protection setting and the
 * overlay permission, it decides whether the filter should show, and passes the decision to this
 * service as the "show" extra. The service keeps one filter view, shows it or hides it temporarily
 * on each start, and hides it when destroyed.
 */
package com.torbedor.iReader.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.torbedor.iReader.View.box.ScreenFilterView;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.HashSet;

/**
 * Holds the eye-protection filter over the screen while one of the app's activities is visible
 * and eye protection is on (the filter is an overlay window, so it needs that permission).
 */
public class ScreenFilterService extends Service {

    /**
     * Keyed by identity hash, so activities are counted as objects rather than by equals. Marking
     * the same activity visible twice keeps one entry.
     */
    private static final HashSet<Integer> sVisibleActivities = new HashSet<Integer>();
    private static boolean sRunning;
    private ScreenFilterView mFilterView;

    public static synchronized void setActivityVisible(Activity activity, boolean visible) {
        if (visible) {
            sVisibleActivities.add(System.identityHashCode(activity));
        } else {
            sVisibleActivities.remove(System.identityHashCode(activity));
        }
        boolean show = !sVisibleActivities.isEmpty() && ConfigMgr.getInstance().getReadConfig().mProtectEyes
                && Settings.canDrawOverlays(activity);
        Context context = activity.getApplicationContext();
        // A hide starts the service only when it is already running, so nothing is started just to
        // hide. Example: the last activity hides while running, the set becomes empty, show is
        // false, and the service gets show=false.
        if (show || sRunning) {
            context.startService(new Intent(context, ScreenFilterService.class).putExtra("show", show));
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenFilterService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sRunning = true;
        if (mFilterView == null) {
            // Created once and reused by later starts until the service is destroyed.
            mFilterView = new ScreenFilterView(getApplicationContext(), 1500, 25, 5);
        }
        // A redelivered null intent, or one without the extra, hides the filter.
        if (intent != null && intent.getBooleanExtra("show", false)) {
            mFilterView.show();
        } else {
            mFilterView.hideTemporarily();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        sRunning = false;
        if (mFilterView != null) {
            mFilterView.hide();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

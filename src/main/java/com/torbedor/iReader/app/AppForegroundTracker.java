/*
 * Tracks how many activities are started and runs app-wide foreground and background work when
 * that count leaves or reaches zero. registerAppStateListener passes a Callback2 to
 * registerLifecycleCallbacks, which installs one ActivityLifecycleCallbacks on the Application. A
 * start that raises the count to 1 fires onPrepare, and a stop that drops it to zero or below
 * fires onFinish. Going to background pauses the message channel, resumable service and web view
 * timers, then schedules trimMemoryTask 8 seconds later. Returning to foreground cancels that
 * pending task before resuming the same services.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.MessageChannel;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.nocket.core.ConnectionPool;

import resumable.ResumableService;

public class AppForegroundTracker{

    /**
     * Shared tracker that holds the started-activity count and the registration flag for the whole
     * process.
     */
    private static AppForegroundTracker instance;
    /**
     * Counts activities between onStart and onStop. For example, A starts (1), B starts over it
     * (2), A stops (1): no background event. When B stops (0), onFinish runs.
     */
    private int startedActivityCount = 0;
    /**
     * Set after the first registration, so later calls to registerLifecycleCallbacks, even with a
     * different callback, do nothing.
     */
    private boolean callbacksRegistered = false;

    private AppForegroundTracker() {
    }

    public static AppForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (AppForegroundTracker.class) {
                instance = new AppForegroundTracker();
            }
            return instance;
        } else {
            return instance;
        }
    }

    public void registerAppStateListener(Application application) {
        registerLifecycleCallbacks(application, new Callback2() {
            @Override
            public void onPrepare() {
                // The flag is updated before the init check, so it tracks foreground state even
                // while APP is not initialized; everything after the check is skipped until then.
                APP.sIsFontground = true;
                if (! APP.isInited()) return;
                // Cancels a trim scheduled by a recent onFinish, so coming back within 8 seconds
                // keeps image caches and pooled connections.
                IreaderApplication.getInstance().getHandler().removeCallbacks(trimMemoryTask);
                MessageChannel.getInstance().onForeground();
                // Resumes only an existing service instance; none is created here.
                if(ResumableService.hasInstance())
                    ResumableService.getInstance().resume();

                APP.resumeWebViewTimers();
            }

            @Override
            public void onFinish() {
                APP.sIsFontground = false;
                if (! APP.isInited()) return;
                MessageChannel.getInstance().onBackground();
                if(ResumableService.hasInstance())
                    ResumableService.getInstance().pause();

                APP.pauseWebViewTimers();
                // The trim runs only if the app stays in background for 8000 ms, because onPrepare
                // removes it on return.
                IreaderApplication.getInstance().getHandler().postDelayed(trimMemoryTask, 8000);
                BEvent.onApplicationBackgroud();
            }
        });
    }

    public void registerLifecycleCallbacks(Application application, final Callback2 callback) {
        if (!callbacksRegistered) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedActivityCount++;
                    if (startedActivityCount == 1) {
                        callback.onPrepare();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivityCount--;
                    // Uses <= rather than ==, so a count that has fallen below zero still reports
                    // background.
                    if (startedActivityCount <= 0) {
                        callback.onFinish();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
            callbacksRegistered = true;
        }
    }

    // 进入后台一段时间后释放资源
    private Runnable trimMemoryTask = new Runnable() {
        @Override
        public void run() {
            // Releases image loader memory when a loader exists, then releases the connection
            // pool. Any throwable from the release is logged, so it does not escape the posted
            // Runnable.
            if (VolleyLoader.getInstance().getImageLoader() != null)
                VolleyLoader.getInstance().getImageLoader().onLowMemory();
            try {
                ConnectionPool.getInstance().release();
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    };
}

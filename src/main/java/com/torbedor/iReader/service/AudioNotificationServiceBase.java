/*
 * Runs an ongoing foreground playback notification; subclasses supply the intent actions, a
 * service flag, the broadcast actions and the target activity. onStartCommand dispatches on the
 * intent action. Play builds the notification, status redraws its play/pause icon, pause stops the
 * service, stop leaves the foreground and releases the locks, and resume takes the locks and
 * re-enters the foreground. lastServiceFlag and lastClearAction are static and shared by every
 * subclass, so only the most recently played service posts its notification, and the service it
 * replaces is sent its own pause action. tintList is built once, on the first getTintedBitmap
 * call, from whatever needsTintOverride holds at that moment; applyTheme sets that flag before its
 * own tint calls.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 通知服务
 */
@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Returns true, which selects the custom RemoteViews layout in showNotification and
     * updateNotification.
     */
    public static boolean useCompatNotification() {
        return true;
    }

    /**
     * Intent extra keys read by onStartCommand for the play and status actions.
     */
    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String COVER_PATH_KEY = "coverpath";
    public static final String COVER_URL_KEY = "coverurl";
    public static final String STATUS_KEY = "status";
    private static final int NOTIFICATION_ID = 7001001;
    /**
     * Value meaning no service in this process has handled a play action yet.
     */
    private static final int INVALID_SERVICE_FLAG = -1;

    /**
     * Flag of the service whose play action ran most recently. lastClearAction holds that
     * service's pause action, which is sent to it when another service takes over.
     */
    private static int lastServiceFlag = INVALID_SERVICE_FLAG;
    private static String lastClearAction;

    private PendingIntent contentIntent;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Cleared by the pause action and set again by play; while it is false, updateNotification
     * does nothing.
     */
    private boolean notifyEnabled = true;

    private Notification.Action playAction;
    private Notification.Action pauseAction;
    private Notification.Action closeAction;

    private AlarmManager alarmManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Play state last drawn on the notification, used to skip redraws when the state has not
     * changed.
     */
    private boolean isPlaying;
    //图标染色的颜色
    private static ColorStateList tintList;
    //是否为需要使用白色文字和图标的机型
    private static boolean needsTintOverride;
    //标题颜色
    private static int titleColor;
    //副标题颜色
    private static int messageColor;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                notifyEnabled = true;
                // Resetting isPlaying lets the first status update after a new play redraw the
                // control.
                isPlaying = false;
                // 切换到其他服务时，向上一个服务发送其暂停动作
                if (lastServiceFlag != INVALID_SERVICE_FLAG && StringUtil.isNotEmpty(lastClearAction) && lastServiceFlag != getServiceFlag()
                        && APP.getCurrHandler() != null
                ) {
                    // The statics are copied into finals because they are overwritten just below,
                    // before the posted runnable gets to run.
                    final int serviceFlag = lastServiceFlag;
                    final String clearNotification = lastClearAction;
                    APP.getCurrHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            PluginRely.startService(serviceFlag, null, null, clearNotification);
                        }
                    });

                }
                // From here on only this service passes the flag check in updateNotification and
                // resumeForeground.
                lastServiceFlag = getServiceFlag();
                lastClearAction = getPauseAction();
                String title = intent.getStringExtra(TITLE_KEY);
                String msg = intent.getStringExtra(MESSAGE_KEY);
                String coverPath = intent.getStringExtra(COVER_PATH_KEY);
                String coverUrl = intent.getStringExtra(COVER_URL_KEY);
                // A missing status defaults to 0, which updateNotification treats as not playing.
                int status = intent.getIntExtra(STATUS_KEY, 0);
                Bundle extras = intent.getExtras();
                showNotification(msg, title, coverPath, coverUrl, status, extras);
            } else if (getStatusAction().equals(action)) {
                int status = intent.getIntExtra(STATUS_KEY, 0);
                updateNotification(status, false);
            } else if (getPauseAction().equals(action)) {
                // Pause stops the service outright and blocks further notification updates until
                // the next play.
                stopPlayback();
                notifyEnabled = false;
            } else if (getStopAction().equals(action)) {
                stopForegroundNotification();
            } else if (getResumeAction().equals(action)) {
                resumeForeground();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the service out of the foreground and removes its notification when the service is
        // destroyed.
        stopForeground(true);
    }

    /**
     * The content intent opens getActivityClass with the original intent's extras. In the layout
     * branch, the play and exit buttons send broadcasts named by the package name plus the
     * subclass's broadcast suffix. The cover is loaded asynchronously at 48dp square; once it
     * arrives it is set into the layout and pushed with a forced update, and a load error leaves
     * the notification without a cover.
     */
    private void showNotification(String msg, String title, String coverpath, String coverurl, int status, Bundle extras) {
        int width = Util.dipToPixel2(this, 48);
        int height = Util.dipToPixel2(this, 48);
        Intent nfIntent = new Intent();
        nfIntent.setClass(this, getActivityClass());
        nfIntent.putExtras(extras);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the
        // previous pending intent instead of creating a new one.
        contentIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (useCompatNotification() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.tts_notification_bar);
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_play,
                    PendingIntent.getBroadcast(this, 0,
                            new Intent(APP.getPackageName() + getPlayBroadcastAction()), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_exit,
                    PendingIntent.getBroadcast(this, 0,
                            new Intent(APP.getPackageName() + getCloseBroadcastAction()), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            remoteViews.setTextViewText(R.id.tex_notification_msg, msg);
            notification = new NotificationCompat.Builder(this).setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setChannelId(NotificationChannels.getChannelId(2)).build();
            // Sets text colours and the initial pause and exit icons on remoteViews before
            // updateNotification first calls startForeground.
            applyTheme(remoteViews);
            VolleyLoader.getInstance().get(coverurl, coverpath, new ImageListener() {

                @Override
                public void onResponse(ImageContainer arg0, boolean arg1) {
                    // Only a bitmap that has not been recycled is used. The forced update then
                    // redraws even though the play state has not changed.
                    if (!BitmapUtil.isRecycled(arg0.mBitmap) && remoteViews != null) {
                        remoteViews.setImageViewBitmap(R.id.img_notification_cover, arg0.mBitmap);
                        updateNotification(status, true);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley arg0) {

                }
            }, width, height);
        } else {
            // MediaStyle variant: pause and close sit in the compact view at indexes 0 and 1, and
            // updateNotification swaps index 0 between play and pause.
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setActions(createPauseAction(), createCloseAction())
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1))
                    .setColor(Color.parseColor("#FFFFFF"));
            // Notification channel ids exist only from Android O, so the setter is guarded by an
            // API check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = builder.build();
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification(status, true);
    }

    /**
     * Status 3 counts as playing; any other value counts as paused. Nothing happens until
     * showNotification has set the manager, intent and notification, or while notifications are
     * disabled. Unless seticon is true, an update whose playing state already matches isPlaying
     * returns early, so two status-3 updates in a row redraw only once.
     */
    private void updateNotification(int status, boolean seticon) {
        try {
            Thread.sleep(40);
        } catch (Exception e) {

        }
        if (notificationManager != null && contentIntent != null && notification != null && notifyEnabled) {
            boolean needUpdate = status == 3 ? true : false;
            if (isPlaying == needUpdate && !seticon)
                return;

            isPlaying = needUpdate;

            if (!useCompatNotification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // actions[0] is the play/pause slot; close stays at index 1.
                if (notification.actions != null)
                    notification.actions[0] = status == 3 ? createPauseAction() : createPlayAction();
            } else {
                if (status == 3)
                    remoteViews.setImageViewBitmap(R.id.btn_notification_play, getTintedBitmap(R.drawable.img_tts_notification_pause));
                else
                    remoteViews.setImageViewBitmap(R.id.btn_notification_play, getTintedBitmap(R.drawable.img_tts_notification_play));
            }

            synchronized (this) {
                try {
                    // Only the service that handled the most recent play action posts, so late
                    // status updates from a replaced service cannot take the foreground back.
                    if (getServiceFlag() == lastServiceFlag) {
                        startForeground(NOTIFICATION_ID, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The wake and Wi-Fi locks are acquired even when the notification is not re-posted.
     */
    private void resumeForeground() {
        acquireLocks(APP.getAppContext());
        if (getServiceFlag() == lastServiceFlag && notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void stopForegroundNotification() {
        // Locks are released first; any exception thrown by stopForeground is ignored.
        releaseLocks();
        try {
            super.stopForeground(true);
        } catch (Exception e) {

        }
    }

    /**
     * Leaves the static lastServiceFlag unchanged, so a later resume on this service still passes
     * the flag check.
     */
    private void stopPlayback() {
        stopForegroundNotification();
        stopSelf();
    }

    /**
     * Each action is created once per service instance and cached; below Android N it stays null.
     */
    private Notification.Action createPlayAction() {
        if (playAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playAction = new Notification.Action(R.drawable.play, "Play",
                    PendingIntent.getBroadcast(this,
                            0, new Intent(APP.getPackageName() + getPlayBroadcastAction()),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return playAction;
    }

    private Notification.Action createPauseAction() {
        if (pauseAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pauseAction = new Notification.Action(R.drawable.pause, "Pause",
                    PendingIntent.getBroadcast(this,
                            0, new Intent(APP.getPackageName() + getPlayBroadcastAction()),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return pauseAction;
    }

    private Notification.Action createCloseAction() {
        if (closeAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            closeAction = new Notification.Action(R.drawable.notification_close, "Close",
                    PendingIntent.getBroadcast(this,
                            0, new Intent(APP.getPackageName() + getCloseBroadcastAction()),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return closeAction;
    }

    /**
     * Takes a partial wake lock and a high-performance Wi-Fi lock, creating each on first use. A
     * lock already held is not acquired again, so repeated calls keep each lock held only once.
     */
    public synchronized void acquireLocks(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();

        if (wifiLock == null) {
            wifiLock = ((WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "zyTrPlayWifiLock");
        }
        if (wifiLock != null && !wifiLock.isHeld())
            wifiLock.acquire();

    }

    /**
     * Held locks are released and their references dropped, so the next acquireLocks creates new
     * ones. Locks that are not held keep their references for reuse.
     */
    public synchronized void releaseLocks() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * mutate gives the wrapped drawable its own state, so the tint does not spread to other
     * drawables loaded from the same resource.
     */
    public static Bitmap getTintedBitmap(int notificationPlay) {
        if (tintList == null) {
            tintList = createTintList();
        }
        Drawable drawable = ContextCompat
                .getDrawable(APP.getAppContext(), notificationPlay); // 资源文件中的原始图像
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate(); // 包装为可变的可绘制对象

        // 对包装后的可绘制对象应用颜色选择器
        DrawableCompat.setTintList(wrappedDrawable, tintList);
        return BitmapUtil.drawableToBitmap(wrappedDrawable);
    }

    /**
     * White on the listed devices. Otherwise it uses the text colour of the notification info
     * style up to KitKat, and of the notification title style after KitKat.
     */
    private static ColorStateList createTintList() {
        ColorStateList tintList;
        if (needsTintOverride) {
            tintList = ColorStateList.valueOf(Color.WHITE);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            tintList = loadTintList(false);
        } else {
            tintList = loadTintList(true);
        }
        return tintList;
    }

    public static void applyTheme(RemoteViews views) {
        // Must be set before any tint is created, because createTintList reads it and the
        // resulting tintList is cached for good.
        needsTintOverride = isSpecialDevice();

        if (views != null) {
            if (needsTintOverride) {
                titleColor = Color.WHITE;
                messageColor = Color.WHITE;
                views.setTextColor(R.id.tex_notification_titile, titleColor);
                views.setTextColor(R.id.tex_notification_msg, messageColor);
            }
            views.setImageViewBitmap(R.id.btn_notification_play, getTintedBitmap(R.drawable.img_tts_notification_pause));
            views.setImageViewBitmap(R.id.btn_notification_exit, getTintedBitmap(R.drawable.img_tts_notification_exit));
        }
    }


    /**
     * 加载染色的值
     */
    private static ColorStateList loadTintList(boolean titleColor) {
        // Reads android:textColor from the chosen style; the TypedArray is recycled once the
        // colour list has been extracted.
        final int[] attrs = new int[]{android.R.attr.textColor};
        final int textAppearanceId = titleColor ? R.style.NotificationTitle
                : R.style.NotificationInfo;
        TypedArray notifTextColor = APP.getAppContext().getTheme().obtainStyledAttributes(
                textAppearanceId, attrs);
        ColorStateList tintList = notifTextColor.getColorStateList(0);
        notifTextColor.recycle();
        return tintList;
    }

    /**
     * Upper-cases the device model and checks it for an exact match against a fixed list of
     * models; an empty model never counts as special.
     */
    private static final boolean isSpecialDevice() {
        String[] models = {"OPPO A33", "MI NOTE 2"};
        String model = DeviceInfor.mModelNumber;
        if (!TextUtils.isEmpty(model)) {
            model = model.toUpperCase();
            for (String item : models) {
                if (TextUtils.equals(model, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compared with lastServiceFlag to decide which service owns the foreground, and passed to
     * PluginRely.startService to reach the service being replaced.
     */
    public abstract int getServiceFlag();

    /**
     * onStartCommand checks the actions in the order play, status, pause, stop, resume, and the
     * first match wins.
     */
    public abstract String getPlayAction();

    public abstract String getStatusAction();

    public abstract String getPauseAction();

    /**
     * Activity opened when the notification body is tapped.
     */
    public abstract Class getActivityClass();

    /**
     * Suffix added to the package name to form the broadcast action of both the play and pause
     * controls.
     */
    public abstract String getPlayBroadcastAction();

    public abstract String getStopAction();

    public abstract String getResumeAction();

    /**
     * Suffix added to the package name to form the broadcast action of the exit and close
     * controls.
     */
    public abstract String getCloseBroadcastAction();
}

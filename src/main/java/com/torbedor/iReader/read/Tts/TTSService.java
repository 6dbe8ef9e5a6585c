/*
 * Keeps a foreground notification for text-to-speech playback, driven only by intents sent to this
 * started service. The show action builds the notification and asks VolleyLoader for a cover
 * image; when a valid cover arrives it rebuilds the notification. The update action changes the
 * text and the play or pause control, and the clear action leaves the foreground and stops the
 * service. showNotification sets notificationManager and contentIntent, and updateNotification
 * does nothing until both exist. The showForeground flag stops later updates from entering the
 * foreground again after a clear.
 */
package com.torbedor.iReader.read.Tts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

public class TTSService extends Service {

    public final static String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.tts.shownotification";
    public final static String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.tts.updatenotification";
    public final static String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.tts.clearnotification";
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_MESSAGE = "message";
    public final static String EXTRA_COVER_PATH = "coverpath";
    public final static String EXTRA_COVER_URL = "coverurl";
    public final static String EXTRA_STATUS = "status";

    /**
     * Any other status, including the 0 used when the extra is missing, leaves the compact
     * layout's button icon unchanged and makes the platform action read "Play".
     */
    public final static int STATUS_PLAYING = 2;
    public final static int STATUS_PAUSED = 3;

    /**
     * The same id goes to every startForeground call, so each rebuild replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 7001001;
    /**
     * Null until showNotification has run, and the guard in updateNotification relies on that.
     */
    private NotificationManager notificationManager;

    private Notification notification;
    /**
     * Built on both paths, but it is set as the notification content only on the compact path; the
     * cover callback writes into it.
     */
    private RemoteViews remoteViews;
    private PendingIntent contentIntent;
    /**
     * Cleared after clearNotification so a late update, such as the cover callback, does not call
     * startForeground again.
     */
    private boolean showForeground = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can receive a null intent, and there is nothing to show then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (ACTION_SHOW_NOTIFICATION.equals(action)) {
            showForeground = true;
            String title = intent.getStringExtra(EXTRA_TITLE);
            String mesage = intent.getStringExtra(EXTRA_MESSAGE);
            String coverPath = intent.getStringExtra(EXTRA_COVER_PATH);
            String coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
            // The default 0 matches neither STATUS constant.
            int status = intent.getIntExtra(EXTRA_STATUS, 0);
            showNotification(mesage, title, coverPath, coverUrl, status);
        } else if (ACTION_UPDATE_NOTIFICATION.equals(action)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String mesage = intent.getStringExtra(EXTRA_MESSAGE);
            int status = intent.getIntExtra(EXTRA_STATUS, 0);
            updateNotification(mesage, title, status);
        } else if (ACTION_CLEAR_NOTIFICATION.equals(action)) {
            clearNotification();
            // Cleared after stopSelf has been requested; it is set back to true only by another
            // show intent.
            showForeground = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    private void showNotification(final String msg, final String title, final String coverPath, String coverUrl, final int status) {
        // Both 48dp sizes are converted to pixels and used as the requested cover size.
        final int w = Util.dipToPixel2(this, 48);
        final int h = Util.dipToPixel2(this, 48);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, Activity_BookBrowser_TXT.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With request code 0 and FLAG_UPDATE_CURRENT, each show reuses one PendingIntent and
        // replaces its extras.
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // updateNotification repeats this exact condition, so it always edits the kind of
        // notification built here.
        if (AudioNotificationServiceBase.useCompatNotification() || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.tts_notification_bar);

            // notification control
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_exit, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.exit"), PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent);
            mBuilder.setChannelId(NotificationChannels.getChannelId(2));
            notification = mBuilder.build();
            // Themes the same RemoteViews that later updates keep editing and post again.
            AudioNotificationServiceBase.applyTheme(remoteViews);
        } else {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.tts_notification_bar);
            // MediaStyle shows action 0, the single play or pause button, in the compact view.
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .addAction(R.drawable.pause, "Pause", PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0))
                    .setColor(Color.parseColor("#FFFFFF"));
            // setChannelId on Notification.Builder only exists from API 26, so it is guarded here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = builder.build();
        }
        // This is assigned before the image request, so an immediate callback gets past the guard
        // in updateNotification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener can run at once with a cached bitmap, or later; load errors are ignored,
        // and the notification then has no cover.
        VolleyLoader.getInstance().get(coverUrl, coverPath, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Invalid bitmaps are skipped, so nothing is reposted for them.
                if (!BitmapUtil.isInvalid(response.mBitmap) && remoteViews != null) {
                    remoteViews.setImageViewBitmap(R.id.img_notification_cover, response.mBitmap);
                    updateNotification(msg, title, status);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, w, h);
        // Posts the notification right away without waiting for the cover.
        updateNotification(msg, title, status);
    }

    public void updateNotification(String msg, String title, int status) {
        if (notificationManager == null || contentIntent == null) {
            // 还没有创建
            return;
        }
        // The compact path edits the existing views and reposts the same notification object; the
        // platform path builds a new notification every time.
        if (AudioNotificationServiceBase.useCompatNotification() || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            remoteViews.setTextViewText(R.id.tex_notification_msg, msg);
            // STATUS_PLAYING shows the pause icon and STATUS_PAUSED the play icon; any other value
            // keeps the previous icon.
            if (status == STATUS_PLAYING) {
                remoteViews.setImageViewBitmap(R.id.btn_notification_play, AudioNotificationServiceBase.getTintedBitmap(R.drawable.img_tts_notification_pause));
            } else if (status == STATUS_PAUSED) {
                remoteViews.setImageViewBitmap(R.id.btn_notification_play, AudioNotificationServiceBase.getTintedBitmap(R.drawable.img_tts_notification_play));
            }
        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .addAction((status == STATUS_PLAYING) ? R.drawable.pause : R.drawable.play, (status == STATUS_PLAYING) ? "Pause" : "Play",
                            PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0))
                    .setColor(Color.parseColor("#FFFFFF"));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = builder.build();
        }

        // Serializes startForeground calls made through this service instance.
        synchronized (this) {
            try {
                if (showForeground) {
                    // Calling this again with the same id updates the notification that is already
                    // shown.
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearNotification() {
        try {
            // Removes the notification; any error is swallowed so that stopSelf still runs.
            stopForeground(true);
        } catch (Exception e) {

        }
        stopSelf();
    }
}

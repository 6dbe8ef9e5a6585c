/*
 * Plays one audio file from an open book at a time through the shared BackgroundPlayer, and shows
 * a floating play/stop bar over the reading view while that file is loaded. play starts, toggles
 * or replaces playback. The file is streamed from the LocalHttpServer started for the book's id,
 * not opened directly. Audio focus, a headset and phone-state receiver, and a halved ducking
 * volume are taken during play or on focus changes, and stop gives them all back; completion,
 * errors, failed setup and the stop button all end in stop. A PlayStateListener hears when
 * playback actually starts, after preparation, and when it stops.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BackgroundPlayer;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AuidoView;

import httpserver.LocalHttpServer;

/**
 * 电子书音频控制器
 */
public class BookAudioController {
    /**
     * Fixed id given to the container so that play and stop can find it under baseView and detach
     * it before a new bar is attached or when playback ends.
     */
    private static int VIEW_ID = 2701234;

    private Activity activity;
    private ViewGroup baseView;
    private AudioManager audioManager;
    /**
     * One listener instance is kept so that the same object is passed to both requestAudioFocus
     * and abandonAudioFocus.
     */
    private AudioFocusListener focusListener;
    /**
     * Music stream volume saved before ducking; -1 means nothing is saved and no restore is due.
     */
    private int savedVolume = -1;
    private ReadBook book;
    /**
     * Reused across tracks: it holds audioView at most once and hangs under baseView from
     * preparation until stop or the next new track.
     */
    private FrameLayout container = null;
    private AuidoView audioView;
    /**
     * False until the first headset-plug broadcast after registration, which is the sticky current
     * state delivered at once, so only later plug changes can pause playback.
     */
    private boolean headsetInitialized = false;
    /**
     * Guards stop so that focus is abandoned and the receiver unregistered only after play
     * actually registered it.
     */
    private boolean receiverRegistered = false;
    /**
     * Set only once preparation finishes, so while a track is still preparing, a repeated call
     * with the same path is treated as a new track.
     */
    private String currentPath = null;
    private PlayStateListener listener = null;

    public BookAudioController(Activity act, ViewGroup base, ReadBook b) {
        activity = act;
        baseView = base;
        audioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
        book = b;
        audioView = new AuidoView(activity);
        container = new FrameLayout(activity);
        container.setId(VIEW_ID);
    }

    public void play(final String path) {
        // Same path toggles pause and resume; any other path tears down the old bar and player and
        // starts a fresh asynchronous load. A null path throws at this equals call.
        if (path.equals(this.currentPath) && isAudioPlaying()) {
            pause();
        } else if (path.equals(this.currentPath)) {
            resume();
        } else {
            // The container may still hang under baseView from the previous track; it is detached
            // first because adding a view that already has a parent throws.
            if (baseView.findViewById(VIEW_ID) != null) {
                View v = baseView.findViewById(VIEW_ID);
                ((ViewGroup) v.getParent()).removeView(v);
            }
            //关闭其他声音
            BackgroundPlayer.getInstance().release();
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // When focus is denied nothing else is set up, so there is no receiver to unregister
            // and no focus to abandon.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                APP.showToast(R.string.book_video_trun_off_other);
                return;
            } else {
                IntentFilter headsetFilter = new IntentFilter();
                headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                headsetFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
                headsetFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                headsetInitialized = false;
                APP.getAppContext().registerReceiver(headsetReceiver, headsetFilter);
                receiverRegistered = true;
            }
            final LocalHttpServer httpServer = LocalHttpServer.getInstance();
            // The player gets a URL on this local server whose path query carries the encoded
            // in-book path, for example the base URL followed by /?path= and the encoded value.
            httpServer.start(book.getBookId(), 0);
            try {
                MediaPlayer mPlayer = BackgroundPlayer.getInstance().getPlayer();
                // reset returns the shared player to idle so setDataSource may be called even if
                // it held a previous track.
                mPlayer.reset();
                mPlayer.setDataSource(activity, Uri.parse(httpServer.getBaseUrl() + "/?path=" + Util.urlEncode(path)));
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Runs once loading finishes: it starts playback, records the path, wires
                        // the bar's buttons and attaches the container at the bottom centre of
                        // baseView.
                        BackgroundPlayer.getInstance().getPlayer().start();
                        currentPath = path;
                        FrameLayout.LayoutParams parentParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        parentParam.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        audioView.mPlayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The play button toggles on the player's live state, not on
                                // currentPath.
                                if (BackgroundPlayer.getInstance().getPlayer().isPlaying()) {
                                    pause();
                                } else {
                                    resume();
                                }
                            }
                        });
                        audioView.mStopView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stop();
                            }
                        });
                        // The container and audioView survive between tracks, so this guard keeps
                        // audioView from being added twice.
                        if (container.getChildCount() == 0) {
                            container.addView(audioView);
                        }
                        baseView.addView(container, parentParam);
                        if (listener != null) {
                            listener.onPlayStarted();
                        }
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stop();
                        // Returning false lets MediaPlayer also call the completion listener after
                        // this one.
                        return false;
                    }
                });
                // Preparation is asynchronous: play returns before any sound, and onPlayStarted
                // fires later, or stop runs through the error listener.
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // Any setup failure, such as a bad data source, goes through stop so the focus and
                // receiver taken above are released.
                stop();
            }
        }
    }


    /**
     * Can run when nothing is playing: the view, focus and volume steps are each skipped by their
     * own check, while the player is still released and the listener still told.
     */
    public void stop() {
        if (baseView.findViewById(VIEW_ID) != null) {
            View v = baseView.findViewById(VIEW_ID);
            ((ViewGroup) v.getParent()).removeView(v);
        }
        BackgroundPlayer.getInstance().release();
        if (receiverRegistered) {
            audioManager.abandonAudioFocus(focusListener);
            APP.getAppContext().unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
        // Puts back the volume saved when focus was ducked, so a stop during ducking does not
        // leave the stream at half volume.
        if (savedVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            savedVolume = -1;
        }
        currentPath = null;
        if (listener != null) {
            listener.onPlayStopped();
        }
    }


    public boolean isAudioPlaying() {
        return BackgroundPlayer.getInstance().isPlaying();
    }

    public void pause() {
        if (BackgroundPlayer.getInstance().getPlayer() != null
                && BackgroundPlayer.getInstance().getPlayer().isPlaying()) {
            BackgroundPlayer.getInstance().getPlayer().pause();
        }
        // The play icon is set even when nothing was playing, so the button shows play after any
        // pause call.
        if (audioView != null && audioView.mPlayView != null) {
            audioView.mPlayView.setBackgroundResource(R.drawable.book_view_audio_play);
        }
    }

    public void resume() {
        if (BackgroundPlayer.getInstance().getPlayer() != null
                && !BackgroundPlayer.getInstance().getPlayer().isPlaying()) {
            // Focus is requested again before restarting, since it may have been lost; if denied,
            // the player stays paused and the icon is left unchanged.
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                APP.showToast(R.string.book_video_trun_off_other);
                return;
            }
            BackgroundPlayer.getInstance().getPlayer().start();
        }
        if (audioView != null && audioView.mPlayView != null) {
            audioView.mPlayView.setBackgroundResource(R.drawable.book_view_audio_pause);
        }
    }

    /**
     * Routes the hardware volume keys to the music stream with the system volume UI shown; returns
     * true only for volume up and down so the caller can pass other keys on.
     */
    public boolean onVolumeKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            }
            break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public boolean onVolumeKeyUp(int keyCode, KeyEvent event) {
        // Reports key-up as handled for every key code.
        return true;
    }


    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient or permanent loss pauses; a duck change halves the music volume while
            // playing (9 becomes 4 by integer division); regaining focus resumes and puts back the
            // saved volume.
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS
                    && focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    if (BackgroundPlayer.getInstance().getPlayer() != null
                            && BackgroundPlayer.getInstance().getPlayer().isPlaying()) {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume / 2, 0);
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    resume();
                    if (savedVolume != -1) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        savedVolume = -1;
                    }
                }
            } else {
                pause();
            }
        }
    }

    /**
     * Registered by play once focus is granted; pauses on headset unplug and on any outgoing-call
     * or phone-state broadcast, whatever the new phone state is.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (!headsetInitialized) {
                    headsetInitialized = true;
                } else {
                    int state = intent.getIntExtra("state", -1);
                    String name = intent.getStringExtra("name");
                    // A state extra of 0 means unplugged; plugging in (1) or a missing extra (-1)
                    // leaves playback alone.
                    if (state == 0) {
                        pause();
                    }
                }
            } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)
                    || action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                pause();
            }
        }
    };

    /**
     * 播放或者停止状态回调
     */
    public interface PlayStateListener {
        /**
         * Called from onPrepared once audio actually starts.
         */
        void onPlayStarted();
        /**
         * Called at the end of every stop call, including those set off by completion or errors.
         */
        void onPlayStopped();
    }

    /**
     * 设置回调
     */
    public void setListener(PlayStateListener listener) {
        // Only one listener is held: a later call replaces it, and null turns callbacks off.
        this.listener = listener;
    }
}

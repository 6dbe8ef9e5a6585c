/*
 * Drives read-aloud with Android TextToSpeech, created lazily in start() and usable only once
 * onInit reports success. Each page is spoken as one utterance; its onDone is posted to the main
 * thread, where nextPage turns the page through LayoutCore and speaks again. Every status change
 * goes through setStatus, which updates the TTSService notification and the TtsListener. A
 * main-thread handler runs the sleep timer. release() shuts the engine and unregisters the button
 * receiver.
 */
package com.torbedor.iReader.read.Tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.read.Book.ReadBook;

import java.util.ArrayList;

/**
 * Reads the book aloud with the system speech engine, page by page: when a page is spoken the
 * engine turns to the next and goes on. A sleep timer (minutes, 0 = off) stops it. TTSService
 * shows the playing book in a notification, whose buttons and the headset keys (told on by
 * MediaButtonReceiver) pause, resume and end the reading.
 */
public class TtsController implements TextToSpeech.OnInitListener {

    /**
     * Offered sleep-timer lengths in minutes, returned by getTimeoutOptions.
     */
    private static final int[] TIMEOUTS = {0, 15, 30, 60, 90};

    private final Context mContext;
    private final ReadBook mBook;
    /**
     * Speech callbacks may arrive off the main thread; posting through this handler keeps page
     * turns, stops and the sleep timer on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LayoutCore mCore;
    private TextToSpeech mTts;
    /**
     * False until onInit reports SUCCESS; until then speakPage and the voice lists do nothing.
     */
    private boolean mReady;
    private TTSStatus mStatus = TTSStatus.Stop;
    private TtsListener mListener;
    private boolean mInterrupted;
    /**
     * When false, setStatus still updates the notification but the listener hears nothing.
     */
    private boolean mStateNotify = true;
    private boolean mTimerLock;
    private int mTimeout;
    private float mRate = 1f;

    /**
     * Fires after mTimeout minutes: reading stops and the listener gets the minutes that ran out.
     */
    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            stop();
            if (mListener != null) mListener.onTtsTimeout(mTimeout);
        }
    };

    private boolean mButtonsRegistered;
    /**
     * The exit action is matched by suffix because it is registered with the package name in
     * front. Any other action pauses while playing, so the play button toggles, and an unplug
     * always pauses and never resumes.
     */
    private final BroadcastReceiver mButtons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.endsWith(CONSTANT.NOTIFICATION_ACTION_TTS_EXIT)) exit(true);
            else if (isPlaying() || CONSTANT.MEDIA_BUTTON_ACTION_UNPLUGED.equals(action)) pauseByUser();
            else resume();
        }
    };

    public TtsController(Context context, LayoutCore core, ReadBook book) {
        mContext = context;
        mCore = core;
        mBook = book;
    }

    public void setLayoutCore(LayoutCore core) {
        mCore = core;
    }

    public void setTtsListener(TtsListener listener) {
        mListener = listener;
    }

    public void setListener(TtsListener listener) {
        mListener = listener;
    }

    @Override
    public void onInit(int status) {
        mReady = status == TextToSpeech.SUCCESS;
        if (!mReady) {
            setStatus(TTSStatus.Stop);
            return;
        }
        // Applies a rate chosen with changeSpeed before the engine was created.
        mTts.setSpeechRate(mRate);
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                // Reaching the end of a page's utterance is what drives the reading on to the next
                // page.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        nextPage();
                    }
                });
            }

            @Override
            public void onError(String id) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                });
            }
        });
        // start() sets Play before the engine is ready, when speakPage returns early, so the first
        // page is spoken here.
        if (mStatus == TTSStatus.Play) speakPage();
    }

    private void setStatus(TTSStatus status) {
        // A repeat of the current status sends no intent and no listener calls.
        if (mStatus == status) return;
        Intent service = new Intent(mContext, TTSService.class);
        // Mapping: Stop clears the notification, leaving Stop shows it, and Play to Pause or back
        // updates it. mStatus still holds the old status here, so it is assigned only after the
        // intent is built.
        service.setAction(status == TTSStatus.Stop ? TTSService.ACTION_CLEAR_NOTIFICATION
                : mStatus == TTSStatus.Stop ? TTSService.ACTION_SHOW_NOTIFICATION : TTSService.ACTION_UPDATE_NOTIFICATION);
        service.putExtra(TTSService.EXTRA_TITLE, mBook.getBookItem().mName);
        service.putExtra(TTSService.EXTRA_MESSAGE, mCore.getChapterNameCur());
        service.putExtra(TTSService.EXTRA_COVER_PATH, mBook.getBookItem().mCoverPath);
        // Anything but Play is reported as paused.
        service.putExtra(TTSService.EXTRA_STATUS, status == TTSStatus.Play ? TTSService.STATUS_PLAYING : TTSService.STATUS_PAUSED);
        mContext.startService(service);
        mStatus = status;
        if (mListener == null || !mStateNotify) return;
        mListener.onTtsStatusChanged(status);
        if (status == TTSStatus.Play) mListener.onTtsPlayStarted();
        else if (status == TTSStatus.Stop) mListener.onTtsPlayStopped();
    }

    private void speakPage() {
        if (mReady && mCore != null && mStatus == TTSStatus.Play) {
            // QUEUE_FLUSH drops anything still queued; the utterance id is "page" plus the page
            // index, such as "page12".
            mTts.speak(mCore.getPageContent(), TextToSpeech.QUEUE_FLUSH, null, "page" + mCore.getPageIndexCur());
        }
    }

    private void nextPage() {
        // Set aside while paused, stopped or interrupted, so a late onDone after a pause does not
        // turn the page.
        if (mStatus != TTSStatus.Play || mInterrupted || mCore == null) return;
        int page = mCore.getPageIndexCur();
        mCore.onNextPage(0, 0);
        // If the turn leaves the page index unchanged, reading stops instead of repeating the
        // page.
        if (mCore.getPageIndexCur() == page) stop();
        else speakPage();
    }

    public void start() {
        // Does nothing without a book or when read-aloud is disabled for it.
        if (mBook == null || !mBook.isTtsEnabled()) return;
        if (mTts == null) mTts = new TextToSpeech(mContext, this);
        // Registered once; the flag keeps repeated starts from registering twice, and release
        // clears it.
        if (!mButtonsRegistered) {
            IntentFilter filter = new IntentFilter(CONSTANT.MEDIA_BUTTON_ACTION_PLAY_MEDIA);
            filter.addAction(CONSTANT.MEDIA_BUTTON_ACTION_UNPLUGED);
            filter.addAction(APP.getPackageName() + CONSTANT.NOTIFICATION_ACTION_TTS_PLAY);
            filter.addAction(APP.getPackageName() + CONSTANT.NOTIFICATION_ACTION_TTS_EXIT);
            mContext.registerReceiver(mButtons, filter);
            mButtonsRegistered = true;
        }
        if (mListener != null) mListener.onTtsShow();
        // The status must be Play before speakPage, which speaks only in Play.
        setStatus(TTSStatus.Play);
        speakPage();
        restartTimer();
    }

    public void startWithOldPlugin() {
        start();
    }

    public void startWithPluginUpdate() {
        start();
    }

    public void pause() {
        if (mStatus != TTSStatus.Play) return;
        // Stopping the engine drops the rest of the page, so resume speaks the current page from
        // its beginning.
        if (mTts != null) mTts.stop();
        setStatus(TTSStatus.Pause);
    }

    public void pauseByUser() {
        pause();
    }

    public void resume() {
        if (mStatus != TTSStatus.Pause) return;
        setStatus(TTSStatus.Play);
        speakPage();
    }

    /**
     * Re-speaks the current page from its start, switching a pause to Play. Speed and voice
     * changes call this so they apply at once; stopped reading stays stopped.
     */
    public void restart() {
        if (mStatus == TTSStatus.Stop) return;
        setStatus(TTSStatus.Play);
        speakPage();
    }

    public void stop() {
        // The timer is cancelled first so it cannot fire on reading that has already stopped.
        mHandler.removeCallbacks(mTimer);
        if (mTts != null) mTts.stop();
        setStatus(TTSStatus.Stop);
    }

    public void stop(BID.TTSStopBy by, boolean hide) {
        stop();
        if (hide && mListener != null) mListener.onTtsHide();
    }

    public void exit() {
        exit(true);
    }

    public void exit(boolean hide) {
        stop(null, hide);
    }

    public void release() {
        stop();
        // mTts is cleared so a later start() builds a new engine and waits for onInit again.
        if (mTts != null) mTts.shutdown();
        mTts = null;
        if (mButtonsRegistered) mContext.unregisterReceiver(mButtons);
        mButtonsRegistered = false;
        mReady = false;
    }

    public TTSStatus getTTSStatus() {
        return mStatus;
    }

    public boolean isStatus(TTSStatus status) {
        return mStatus == status;
    }

    public boolean hasStatus(TTSStatus status) {
        return mStatus == status;
    }

    public boolean isRunning() {
        return mStatus != TTSStatus.Stop;
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isPlaying() {
        return mStatus == TTSStatus.Play;
    }

    public boolean isSpeaking() {
        return isPlaying();
    }

    /** While interrupted the reading does not go on to the next page. */
    public void setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
    }

    public void setStateNotify(boolean notify) {
        mStateNotify = notify;
    }

    /** Touching the page counts as the reader being awake: the sleep timer starts again. */
    public void onReaderTouched() {
        restartTimer();
    }

    /** Speed 0 to 100, 50 being normal. */
    public void changeSpeed(int speed) {
        // Divided by 50: 50 gives 1.0, 100 gives 2.0, 25 gives 0.5, and 0 is raised to 0.1.
        mRate = Math.max(0.1f, speed / 50f);
        if (mTts != null) mTts.setSpeechRate(mRate);
        restart();
    }

    public void changeMode(int mode) {
        if (mListener != null) mListener.onTtsModeChanged(mode);
    }

    public void changeVoice(String voice) {
        // Nothing happens before the engine is ready. The name must match exactly; with no match
        // the voice stays the same, but the page still restarts.
        if (mTts == null || !mReady || mTts.getVoices() == null) return;
        for (Voice v : mTts.getVoices()) {
            if (v.getName().equals(voice)) mTts.setVoice(v);
        }
        restart();
    }

    /**
     * Local voices are those needing no network; the list is empty before the engine is ready.
     */
    public String[] getLocalVoices() {
        ArrayList<String> names = new ArrayList<String>();
        if (mTts != null && mReady && mTts.getVoices() != null) {
            for (Voice v : mTts.getVoices()) {
                if (!v.isNetworkConnectionRequired()) names.add(v.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public String[] getLocalVoiceNames() {
        return getLocalVoices();
    }

    public String[] getOnlineVoices() {
        ArrayList<String> names = new ArrayList<String>();
        if (mTts != null && mReady && mTts.getVoices() != null) {
            for (Voice v : mTts.getVoices()) {
                if (v.isNetworkConnectionRequired()) names.add(v.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public String[] getOnlineVoiceNames() {
        return getOnlineVoices();
    }

    public int getTimeout() {
        return mTimeout;
    }

    public int[] getTimeoutOptions() {
        return TIMEOUTS;
    }

    public void setTimeout(int minutes) {
        // Restarts the timer at once with the new length, unless the timer is locked.
        mTimeout = minutes;
        restartTimer();
    }

    /** While locked the timer is not restarted. */
    public void setTimerLock(boolean lock) {
        mTimerLock = lock;
    }

    public void restartTimer() {
        if (mTimerLock) return;
        mHandler.removeCallbacks(mTimer);
        // Only one timer is pending, since any earlier one is removed first. Nothing is posted
        // when the timer is off or reading has stopped. The long literal keeps the product from
        // overflowing: 15 minutes is 900000 ms.
        if (mTimeout > 0 && isRunning()) mHandler.postDelayed(mTimer, mTimeout * 60000L);
    }

    /** The engine's own speech events; reading here is driven by the system speech engine. */
    public void handleMessage(JNIMessageStrs msg, int direction, int y) {
    }
}

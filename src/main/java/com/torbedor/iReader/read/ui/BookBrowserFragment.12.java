package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;

import audio.ListenManager;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTS;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;
import com.torbedor.iReader.voice.entity.Relation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
        JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    
    public BookView bookView;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public ReadBook book;

    private String bookId;
    private boolean isBookLoaded;
    private boolean isBookOpened;
    private boolean isCloudBook;
    private Relation relation;

    // 窗口相关-------------------------------------
    private AbsWindow bottomWindow;
    private AbsWindow autoScrollWindow;
    private boolean brightnessChanged = false;//亮度是否被修改
    private TtsController ttsController;
    private GalleryManager galleryManager;
    private Activity_BookBrowser_TXT activity;

    /**
     * Static, with a weak reference, so a pending listener does not keep a closed fragment alive.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            // Layout is re-applied only when the changed chapters include the current one.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().layoutCore != null
                    && chapterIds.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    public static boolean sOpened;
    public boolean isSwitchingBook;

    // Code for dict.
    public static final String DICT_DIR_NAME = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static boolean sEnabled = false;

    private void initBrightnessWindow(final WindowReadBright win) {
        win.isImmersive = isImmersive2();
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // The navigation bar is hidden again each time this window closes.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

        boolean isEnableAuto;
        int mCurrBright;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            isEnableAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            // Brightness is stored as a fraction and shown as a whole percent; the cast truncates,
            // e.g. 0.357 gives 35.
            mCurrBright = (int) (ConfigMgr.getInstance().getReadConfig().mBrightnessForNight * 100);
        } else {
            isEnableAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            mCurrBright = (int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100);
        }
        // The window gets the night or day values, whichever matches the current mode.
        win.init(100, 10, mCurrBright, 1, isEnableAuto);

        // The general night flag follows the read theme name: any theme starting with
        // "theme_bg_yejian" counts as night.
        boolean temp = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(temp);

        // The read style is recorded only for day themes, so a night theme never replaces it.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        win.setListenerBright(new ListenerBright() {
            @Override
            public void onSwitchSys(boolean on) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(on);
                } else {
                    configChanger.enableAutoBrightness(on);
                }
                if (on) {
                    activity.setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    activity.setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean on) {
                configChanger.enableNightMode(on, book.getRenderTarget());
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", on ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float b) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider's 0..100 value is divided back to a fraction, e.g. 35 becomes
                    // 0.35.
                    configChanger.neightBrightnessTo(b / 100);
                    // A manual change turns auto brightness off for the current mode. The switch
                    // is then redrawn from the stored flag.
                    configChanger.enableNeightAutoBrightness(false);
                    win.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    configChanger.brightnessTo(b / 100);
                    configChanger.enableAutoBrightness(false);
                    win.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }
                win.setEnableSysBright(false);
                // Marks that the user set brightness by hand in this session.
                brightnessChanged = true;
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("val", String.valueOf(b));
                BEvent.event("bkmu0702", map);
                activity.setBrightnessToConfig();
            }
        });

        win.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayMap<String, String> hashMap = new ArrayMap<>();
                hashMap.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                hashMap.put("pos", "2");
                BEvent.event("mu05080101", hashMap);

                // The stored flag is flipped first; the icon below is then picked from the stored
                // value, not the value shown before the click.
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    win.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    win.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                }
            }
        });

        win.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The menu window closes before the eye protection settings screen opens.
                mControl.dissmiss(win.getId());
                Intent i = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(i);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    //自动滚屏
    private void showAutoScroll() {
        // Auto scroll is paused while this window is open; onClosed resumes it only when the
        // closing window is this one.
        layoutCore.onSuspendAutoScroll();
        final WindowAutoScroll win = new WindowAutoScroll(getActivity().getApplicationContext());
        autoScrollWindow = win;
        // The slider runs opposite to the stored speed: progress = 101 - speed, so speed 1 shows
        // as 100 and speed 100 shows as 1.
        win.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        win.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeSpeed(int progress, int action) {
                // The same formula turns progress back into speed, e.g. progress 80 gives speed
                // 21.
                final int speed = 101 - progress;
                configChanger.autoScrollSpeedTo(speed);
                layoutCore.setConfigScrollSpeed(speed);
                // Only action 1 (speed up) or -1 (slow down) is reported; any other action just
                // applies the new speed.
                if (action == 1 || action == -1) {
                    if (book != null && book.getBookItem() != null) {
                        BehaviorCollector.reportClick("reading", book.getBookItem().mName, book.getBookItem().mBookID + "",
                                action == 1 ? "add" : "reduce", action == 1 ? "加速" : "减速",
                                "window", "自动翻页弹窗",
                                null);
                    }
                }
            }

            @Override
            public void changeScrollStatus(boolean isStart) {
                layoutCore.onStopAutoScroll();
                win.close();
                // Analytics failures are swallowed so they cannot disturb stopping the scroll.
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> hashMap = new ArrayMap<>();
                    hashMap.put("tg", String.valueOf(0));
                    hashMap.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", hashMap);
                } catch (Exception e) {

                }
            }
        });
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowID) {

            }

            @Override
            public void onClosed(int windowID) {
                // autoScrollWindow is cleared for any closed id, but scrolling resumes only for
                // this window's id.
                if (win.getId() == windowID) {
                    layoutCore.onResumeAutoScroll();
                }
                autoScrollWindow = null;
            }
        });
        final SharedPreferences ini = APP.getAppContext().getSharedPreferences("ReadSetting",
                APP.getPreferenceMode());
        win.setAutoScrollListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles between modes 0 and 1; any stored nonzero mode becomes 0.
                int now = ini.getInt("AutoScrollMode", 0) == 0 ? 1 : 0;
                ArrayMap<String, String> map = new ArrayMap<>();
                // The event sends "2" for mode 0 and "1" for mode 1.
                map.put("set", now == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);
                configChanger.autoScrollEffectTo(now);
                layoutCore.setConfigScrollMode(now);
                layoutCore.reloadScrollEffect();
                win.setAotoScrollText(now);
                mControl.dissmiss(win.getId());
            }
        });
        mControl.show(900000001, win);
        win.setAotoScrollText(ini.getInt("AutoScrollMode", 0));
    }

    /**
     * 展示Tts窗口
     */
    private void showTts(final int type) {
        ArrayMap<String, String> hashmap = new ArrayMap<>();
        hashmap.put("tg", String.valueOf(type));
        BEvent.event("bkmu1302", hashmap);// 弹出tts菜单

        // Notifications are off only around this pause, so pausing for the menu does not report a
        // state change; they are turned back on right after.
        if (ttsController.isStatus(TTSStatus.Play)) {
            ttsController.setStateNotify(false);
            ttsController.pause();
            ttsController.setStateNotify(true);
        }
        ConfigMgr cmgr = ConfigMgr.getInstance();
        Config_Read readConfig = cmgr.getReadConfig();
        // Any nonzero stored TTS mode is shown as mode 1.
        int mode = readConfig.mTTSMode != 0 ? 1 : 0;
        final WindowReadTTS win = new WindowReadTTS(getActivity().getApplicationContext());
        bottomWindow = win;
        if (isBookOpened) {
            win.showRelationTing();
        }
        win.setListener(new ListenerTTS() {

            @Override
            public void onReadToTing() {
                // TTS stops only if listening actually started, so a failed start leaves reading
                // aloud running. The chapter index is sent plus one, e.g. index 4 is sent as 5.
                if (ListenManager.getInstance().startListen(relation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                    ttsController.stop(BID.TTSStopBy.notRecord, true);
                }
                // 900000004 is the id this TTS window is shown under below.
                mControl.dissmiss(900000004);

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("bid", "" + bookId);
                BEvent.event("read_to_ting", map);
            }

            @Override
            public void onExit() {
                ttsController.stop(BID.TTSStopBy.menu, true);
                // Closing is posted to the handler so it runs after this callback returns, not
                // inside the window's own listener.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        win.close();
                    }
                });
            }

            @Override
            public void onChangeVoice(int mode, String voice, String modeName) {
                // Mode 0 saves a local voice and mode 1 an online one. Any other mode saves
                // nothing but still switches the voice and logs the online event.
                if (mode == 0) {
                    configChanger.ttsVoiceLocalTo(voice);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(modeName);
                } else if (mode == 1) {
                    configChanger.ttsVoiceOnlineTo(voice);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(modeName);
                }
                ttsController.changeVoice(voice);
                ArrayMap<String, String> hashmapMode = new ArrayMap<>();
                hashmapMode.put("val", modeName);
                BEvent.event(mode == 0 ? "bkmu13020101" : "bkmu130202", hashmapMode);
            }

            @Override
            public void onChangeSpeed(int value) {
                configChanger.ttsSpeedTo(value);
                ttsController.changeSpeed(value);
            }

            @Override
            public boolean onChangeMode(int value, final String name) {
                // Switching to mode 1 is refused when Device.getNetType() returns -1; false tells
                // the caller nothing was saved.
                if (value == 1 && Device.getNetType() == -1) {
                    APP.showToast(R.string.tts_tip_auto_switch_local);
                    return false;
                } else {
                    configChanger.ttsModeTo(value);
                    ttsController.changeMode(value);
                    return true;
                }
            }

            @Override
            public void onShowTimeout() {
                //应用层弹窗
                WindowReadTTSTimeOut timeoutWindow = new WindowReadTTSTimeOut(getActivity());
                timeoutWindow.init(ttsController.getTimeout());
                timeoutWindow.setListener(new ListenerTTSTimeout() {

                    @Override
                    public void onChangeTTSTimeout(int newTimeMin) {
                        // The new timeout is stored before the restart so the restarted timer uses
                        // it; the lock is held only around the restart.
                        ttsController.setTimeout(newTimeMin);
                        ttsController.setTimerLock(true);
                        ttsController.restartTimer();
                        ttsController.setTimerLock(false);
                        win.setTTSTimeout(newTimeMin);
                    }
                });
                mControl.show(900000002, timeoutWindow);
            }
        });
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowID) {

            }

            @Override
            public void onClosed(int windowID) {
                // The timer is restarted only when the window closing is this TTS window.
                if (win.getId() == windowID) {
                    ttsController.restartTimer();
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                bottomWindow = null;
            }
        });
        win.init(readConfig.mTTSSpeed, ttsController.getTimeout(),
                ttsController.getLocalVoices(),
                ttsController.getOnlineVoices(),
                ttsController.getLocalVoiceNames(),
                ttsController.getOnlineVoiceNames(),
                ttsController.getTimeoutOptions());
        mControl.show(900000004, win);
        win.setTTSCheckText(mode, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO);

        // book.getBookItem() may be null here; any failure in this exposure event is swallowed,
        // after the window is already shown.
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", bookId);
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "tts弹窗");
            BEvent.showEvent(map, true, null);
        } catch (Throwable e) {
        }
    }

    private boolean isShowTool;
    public MotionEvent lastMotionEvent2 = null;
    public String bookIdText = "";

}

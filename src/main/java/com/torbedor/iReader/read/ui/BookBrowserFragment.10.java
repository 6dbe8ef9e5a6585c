package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ViewClickListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadType;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reading screen fragment. It also takes callbacks from the layout engine for chapter patches,
 * events and tokens, and is notified when the epub font is switched.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean sIsOpened;
    public static final String TYPE_DICT = "dict";
    private String filePath;
    private boolean isPaused;
    private boolean isAutoScrollPending;
    private Searcher searcher;
    private TtsController ttsController;
    private ReadViewController readViewController;
    private JNIDividePageCallback dividePageCallback;
    private JNINavigationCallback navigationCallback;
    private FrameLayout contentLayout;
    private GuideHelper guideHelper;
    private GalleryManager galleryManager;
    public boolean isOnlyView;
    private Activity_BookBrowser_TXT activity;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    private long startTime;
    private boolean isLoaded;
    private MotionEvent lastMotionEvent = null;
    private MotionEvent lastTouchEvent = null;

    /**
     * Wires up the page-turn window inside the font window. Every listener here reads book,
     * layoutCore and configChanger when it fires, so those must be set before the window is used.
     */
    private void setupReadFontWindow(WindowReadFont configWindow) {

        final WindowReadType win = configWindow.getWindowReadType();
        win.isImmersive = isImmersive2();
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowId) {
            }

            @Override
            public void onClosed(int windowId) {
                // Hides the navigation bar again each time the page-turn window closes.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        win.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag must be an Integer, or this cast throws. The checks run in order
                // and each one returns before the selector, config or engine is touched, so a
                // rejected choice leaves everything unchanged. In landscape with two-page mode on,
                // any effect other than 1 is refused. Effect 3 is refused for vertical layout, the
                // current fee page, and books with scrolling disabled.
                int effect = (Integer) v.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                boolean screenIsH = false;
                Configuration mConfiguration = getResources().getConfiguration();
                if (mConfiguration != null) {
                    screenIsH = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
                if ((effect != 1) && screenIsH && enableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                } else if (effect == 3 && book.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                } else if ((effect == 3) && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                } else if ((effect == 3) && book.isScrollDisabled()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                // The selector and analytics come first, then the config, then the engine is given
                // the effect and reloads its turn effect. A refresh is scheduled last.
                win.setPageItemSelector(v);
                ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                hashMap.put("set", String.valueOf(effect));
                BEvent.event("mu050804", hashMap);
                configChanger.turnBookEffectTo(effect);
                // Read mode follows the effect: 3 maps to Scroll, and every other value maps to
                // Read.
                if (effect == 3) {
                    configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                } else {
                    configChanger.readModeTo(Config_Read.ReadMode.Read);
                }
                layoutCore.setConfigEffectMode(effect);
                layoutCore.reloadTurnEffect();
                scheduleRefresh();
            }
        });
        win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if ("TTS".equals(tag)) {
                    startTts();
                } else if ("AUTO".equals(tag)) {
                    // The fee-page check comes before the window closes, so the window stays open
                    // behind this toast. The later refusals close it first.
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(R.string.book_pre_read_auto_scroll);
                        return;
                    }
                    configWindow.closeWithoutAnimation();
                    if (layoutCore.isTwoPage()) {
                        APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                    } else if (book.isVerticalLayout()) {
                        APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                    } else {
                        // If the analytics call fails, the error is swallowed so that auto scroll
                        // still starts.
                        try {
                            ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                            hashMap.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                            BEvent.event("auto_flip", hashMap);
                        } catch (Exception e) {
                            //吞掉异常
                        }
                        TaskMgr.getInstance().addFeatureTask(11);
                        showAutoScrollTip();
                        layoutCore.onTryStartAutoScroll();
                    }
                } else if ("SCREEN".equals(tag)) {
                    configWindow.closeWithoutAnimation();
                    toggleScreenOrientation();
                } else if ("PROTECT_EYES".equals(tag)) {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    // The logged flag is the state before the toggle: "1" means protection is
                    // being turned on.
                    hashMap.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                    BEvent.event("ep_cartoon", hashMap);
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    // This rereads mProtectEyes after the change call, so the icon and description
                    // show whatever state that call left.
                    if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                        win.setEyeProctectBg(R.drawable.menu_eyes_icon2);
                        Util.setContentDesc(v,"eye_protect/on");
                    } else {
                        win.setEyeProctectBg(R.drawable.menu_eyes_icon1);
                        Util.setContentDesc(v,"eye_protect/off");
                    }

                } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                    // isChecked is the requested new state. The icon and event use it before the
                    // config is changed.
                    boolean isChecked = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                    if (isChecked) {
                        win.setFullScreenNextPage(R.drawable.menu_fullscreen_flip_y);
                        Util.setContentDesc(v,"full_screen_paging/on");
                    } else {
                        win.setFullScreenNextPage(R.drawable.menu_fullscreen_flip);
                        Util.setContentDesc(v,"full_screen_paging/off");
                    }
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("tg", isChecked ? "1" : "0");
                    BEvent.event("mu050813", hashMap);
                    configChanger.enableFullScreenNextPage(isChecked);
                } else if ("SETTING".equals(tag)) {
                    BEvent.event("moreSetup");
                    configWindow.close();
                    openReaderSetting();
                }

            }
        });

        win.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only PROTECT_EYES consumes the long press. Other tags return false, so Android's
                // normal click handling still runs.
                boolean ret = false;
                String tag = (String) v.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    mControl.dissmiss(configWindow.getId());
                    BEvent.event("mu050801");
                    Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                    getActivity().startActivity(intent);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    ret = true;
                }
                return ret;
            }
        });
    }

    private void updateReadTypeWindow(WindowReadType readTypeWindow) {
        boolean isScreenPortrait = activity.isScreenPortrait();
        // The label text depends on the current orientation. The icon is the same in both cases.
        readTypeWindow.setAdjustScreenStatus(isScreenPortrait, R.drawable.menu_screen_icon_h, isScreenPortrait ? APP.getString(R.string.dialog_menu_read_screen_H) : APP.getString(R.string.dialog_menu_read_screen_V));

        // The selector is restored from the saved effect mode, not from the last tap.
        readTypeWindow.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    private void startTts() {
        // TTS is refused on the current fee page, then for a book that disables it. A null book
        // skips the second check.
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
        } else if (book != null && !book.isTtsEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
        } else {
            String filePath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
            FileDownload t = FileDownloadManager.getInstance().getTask(filePath);
            // With the default of 0.0, any positive newest version counts as newer the first time.
            float version = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
            PluginInstaller pluginInstaller = new PluginInstaller("plugin_tts");
            // An installed plugin below version 2.0 always takes the old path, whatever updates
            // exist.
            if (pluginInstaller.isInstall(0.0, false) && pluginInstaller.getCurrVersion() < 2.0) {
                ttsController.startWithOldPlugin();
            } else {
                double newestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
                // The update path needs all three: an existing download task, a stored version
                // older than the newest, and an update reported by the installer. The newest
                // version is stored before starting, so this path is taken once per newest
                // version.
                if (t != null && version < newestVersion && pluginInstaller.hasUpdate(newestVersion)) {
                    SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) newestVersion);
                    ttsController.startWithPluginUpdate();
                } else {
                    ttsController.start();
                }
            }
        }
    }

    private void setupReadMenu(final ReadMenu_Bar readMenu) {

        // Both values are captured once, when the menu is set up. A later change to the position
        // setting only takes effect after setupReadMenu runs again. Each jump records
        // showTimePosition as the last position, so "Reset" returns to where the menu was opened.
        final boolean showPositionByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        readMenu.initWindowReadProgress(layoutCore, showPositionByPage, 0, layoutCore.isTwoPage() ? 2 : 1);
        final String showTimePosition = layoutCore.getPosition();
        readMenu.setListenerChangeSeek(new ViewClickListener() {
            @Override
            public void onSeekChanged(View v, float progress) {
                book.setLastPosition(showTimePosition);
                // In page mode the progress is truncated to a page number. Otherwise it is divided
                // by 10000, so 2500 becomes 0.25.
                if (showPositionByPage) {
                    // 整数
                    book.jumpToPage((int) progress);
                } else {
                    // 除于10000
                    book.jumpToPercent(progress / 10000.0F);
                }
                BEvent.event("bkmu1002");
            }
        });

        readMenu.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int cur, int curChapPageCount, boolean isNextTitlePress, boolean isPreTitlePress) {
                book.setLastPosition(showTimePosition);
                // Type 10 differs only on a next-title press: it calls openNextChapter instead of
                // nextChapter(0, 0).
                if (book.getBookItem().mType != 10) {
                    boolean isLast = isNextTitlePress;
                    if (isPreTitlePress) { // 章头（首页）
                        book.prevChapter(0, 0);
                    } else if (isLast) {  //章尾（尾页）
                        book.nextChapter(0, 0);
                    } else if (showPositionByPage) {
                        // The target is the sum, so cur 12 with a count of -1 jumps to page 11.
                        book.jumpToPage((cur + curChapPageCount));
                    } else {
                        // Outside page mode only the sign of the count matters, and a count of
                        // zero does nothing.
                        if (curChapPageCount > 0) {
                            book.nextChapter(0, 0);
                        } else if (curChapPageCount < 0) {
                            book.prevChapter(0, 0);
                        }
                    }
                } else {
                    if (isNextTitlePress) {
                        book.openNextChapter();
                    } else if (isPreTitlePress) {
                        book.prevChapter(0, 0);
                    } else if (showPositionByPage) {
                        book.jumpToPage((cur + curChapPageCount));
                    } else {
                        if (curChapPageCount > 0) {
                            book.nextChapter(0, 0);
                        } else if (curChapPageCount < 0) {
                            book.prevChapter(0, 0);
                        }
                    }
                }

            }
        });


        readMenu.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagCommond = (String) v.getTag();
                // The tag must be a non-null String, because equalsIgnoreCase is called on it.
                if (tagCommond.equalsIgnoreCase("Reset")) {
                    String position = book.getLastPosition();
                    // With no saved position, Reset leaves the page where it is.
                    if (position != null) {
                        book.jumpToPosition(position);
                    }
                    updateIdeaEntrance(readMenu);
                } else if (tagCommond.equalsIgnoreCase("Pre")) {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("tg", String.valueOf(0));
                    hashMap.put("cid", String.valueOf(book.getBookItem().mBookID));
                    BEvent.event("bkmu1001", hashMap);
                    // The last position is saved before the chapter check, so Reset still returns
                    // here when there is no earlier chapter.
                    book.setLastPosition(showTimePosition);
                    if (!book.hasPrevChapter()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        book.openPrevChapter();
                    }
                    updateIdeaEntrance(readMenu);
                } else if (tagCommond.equalsIgnoreCase("Next")) {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("tg", String.valueOf(1));
                    hashMap.put("cid", String.valueOf(book.getBookItem().mBookID));
                    BEvent.event("bkmu1001", hashMap);
                    book.setLastPosition(showTimePosition);
                    FeeManager.getInstance().onEvent("CLI_bkmu1001", "ReadMenu");
                    if (!book.hasNextChapter()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        book.openNextChapter();
                    }
                    updateIdeaEntrance(readMenu);
                }
            }
        });

        // The divide-progress callback exists only in page mode and is null otherwise. onEnd sends
        // 99, the same value navigation success sends.
        if (showPositionByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    readMenu.onChangeDivideStatus(99);
                }

                @Override
                public void onChange(int percent) {
                    readMenu.onChangeDivideStatus(percent);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                readMenu.onChangeDivideStatus(99);
            }
        };
    }

    /**
     * INVISIBLE keeps the entrance's space in the layout.
     */
    private void updateIdeaEntrance(ReadMenu_Bar readMenu) {
        boolean isNotCover = layoutCore.isCurtPageSupportWriteIdea();

        readMenu.setIdeaEntranceVisibility(isNotCover ? View.VISIBLE : View.INVISIBLE);
        if (isNotCover) {
            // The guide is offered only for books with a positive ID. It is posted, and support is
            // checked again when it runs, because the page may change in between.
            if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutCore.isCurtPageSupportWriteIdea()) {
                            if (GuideHelper2.shouldShow("guide_idea_menu_bottom", 1001)) {
                                // The helper is created on first use and reused after that.
                                if (guideHelper == null) {
                                    guideHelper = new GuideHelper();
                                }
                                guideHelper.show(getActivity(), contentLayout, "guide_idea_menu_bottom");
                            }
                        }
                    }
                });
            }
        }
    }

    private HighLighter highLighter;

    // Relays out the page when the ideas of the current chapter change.
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().layoutCore != null) {
                if (chapterIds.contains(fragmentRef.get().currentChapterId)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                    fragmentRef.get().scheduleRefresh();
                }
            }
        }
    }
}

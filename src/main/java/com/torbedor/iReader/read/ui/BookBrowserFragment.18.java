package com.torbedor.iReader.read.ui;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.DictPlugin2;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public boolean isSwitchingBook;
    private String currentPosition;
    public String bookPath;
    private String bookName2;
    /**
     * Both ids start at -1, so the first navigation always counts as a chapter change and triggers
     * the loads below.
     */
    private int lastChapterId = -1;
    private int currentChapterId = -1;
    private boolean isDragging;
    private IAdView chapterEndAdView;
    private GalleryManager galleryManager;
    private ReadTaskManager readTaskManager;
    private ReadTaskManager bookTaskManager;
    private String bookFilePath;
    public MotionEvent lastMotionEvent2 = null;
    private long lastTouchTime;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    private JNINavigationCallback navigationCallback;
    public static boolean sEnabled;
    private TtsController ttsController;
    private ReadPullMarkHelper menuPresenter;
    private HighLighter highLighter;
    private AbsWindow currentWindow;
    private WindowBase baseWindow;
    private WindowCustomBackgroundTheme themeWindow;
    private IReadWidget readWidget;
    private BookHighLight bookHighLight;
    private int drmTokenChapterId;
    private int drmChapterId = -1;
    private GuideHelper guideHelper;
    private IdeaManager ideaManager;
    private ChapterChangeListener ideaListener;
    private DictPlugin2 dictPlugin;
    private boolean dictInstalled;
    private BroadcastReceiver broadcastReceiver;
    private Time currentTime = new Time();
    public static boolean dictTestMode = false;
    /**
     * 每章节更新章说回调
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        /**
         * Held weakly so a listener kept by IdeaManager does not keep a closed fragment alive.
         * Once the fragment is collected, or its layoutCore is still null, change notices are
         * dropped.
         */
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onChaptersChanged(boolean justFlag, ArrayList<Integer> indexes) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            if (fragmentRef.get().layoutCore == null) {
                return;
            }
            // currentChapterId holds the core's chapter index plus one, so the changed indexes
            // must use the same one-based numbering for a match. Chapters other than the one on
            // screen are ignored here; they pick up their ideas when they are next reached.
            if (indexes.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }



    }

    class ReadKeyListener implements View.OnKeyListener {
        ReadKeyListener() {
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown, volume keys are not consumed, so they reach the system or
            // that window instead of turning pages. All other keys still go to the core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        return false;
                    }
                    default:break;
                }
            }
            int keyCodeJNI = Util.getJNIKeyEventCode(event);
            int keyActionJNI = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(keyCodeJNI, keyActionJNI);
        }
    }

    // Called after a successful page navigation: updates chapter state, tasks and statistics.
    private final void onReachChapterEnd(boolean toNext) {
        // This is OR-assigned, so once a forward move sets the flag, a later backward move does
        // not clear it.
        isDragging |= toNext;
        if (null != navigationCallback) {
            navigationCallback.onNavigationSuccess();
        }
        if (ttsController.isRunning()) {//tts运行时到达章节末中止tts
            ttsController.stop();
        }
        if (galleryManager != null) {
            galleryManager.refresh();
        }
        if (book instanceof EpubBook) {
            ((EpubBook) book).onPageChanged();
        }
        // The core's index is zero-based, so core index 4 becomes chapter id 5. Ideas are loaded
        // and the widget refreshed only when this id changes, not on every page turn inside a
        // chapter.
        if (currentChapterId != layoutCore.getChapIndexCur() + 1) {
            currentChapterId = layoutCore.getChapIndexCur() + 1;
            ideaManager.loadChapterIdeas(currentChapterId, ideaListener);
            if (readWidget != null) readWidget.refresh(getCurrentChapterIndex());
        }
        int currChapIndex = book.getChapterIndex();
        if (lastChapterId != currChapIndex) {
            // A DRM token chapter id of -1 means none. A token kept for chapter id 6, which is
            // index 5, is cleared once the reader lands on any index other than 5.
            if (drmTokenChapterId > -1 && drmTokenChapterId != currChapIndex + 1) {
                drmTokenChapterId = -1;
            }
            lastChapterId = currChapIndex;
            gotoChapter(lastChapterId);
        }
        // Progress goes to bookTaskManager while TTS is playing and to readTaskManager otherwise,
        // so listening and reading progress are tracked apart.
        if (ttsController != null && ttsController.isPlaying()) {
            bookTaskManager.updateChapter(String.valueOf(getCurrentChapterId()));
        } else {
            readTaskManager.updateChapter(String.valueOf(getCurrentChapterId()));
        }
        // 统计章节内容插页出现
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String,String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", String.valueOf(book.getBookItem().mName));
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
            eventMap.put("cli_res_type", "show");
            eventMap.put("block_type", "inset_page");
            eventMap.put("block_name", "章节插页");
            BEvent.showEvent(eventMap, true, null);
        }
        if (mPresenter != null) {
            // The chapter-end ad view is refreshed only when both the presenter and the ad view
            // exist.
            if (chapterEndAdView != null) mPresenter.refreshAdView(chapterEndAdView);
        }
    }

    private final void showHighlightMenu(TwoPointF twoPointF, final boolean forceFocus, final boolean isClick) {

        int screenWidth = bookView.getMeasuredWidth();
        int screenHeight = bookView.getMeasuredHeight();

        final int interval = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        int showHeight = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int arrowTop = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        float top = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        // The vertical anchor is half the menu height below the first selection point. Integer
        // division applies, so at density 2 the 120px height adds 60px.
        float y = showHeight / 2 + twoPointF.mPoint1.y;

        int showWidth;
        // The width is 350dp, or the screen width minus the 10dp interval when 350dp would not
        // fit. The first screen inset is then taken off twice. At density 2 on a 600px-wide view,
        // 700px does not fit, so the width is 590px before insets.
        if (Util.dipToPixel(getActivity().getApplicationContext(), 350) > screenWidth) {
            showWidth = screenWidth - interval;
        } else {
            showWidth = Util.dipToPixel(getActivity().getApplicationContext(), 350);
        }
        showWidth -= AppFlags.getScreenInsets()[0] * 2;
        Map<String, String> params = new ArrayMap<>();
        params.put("tg", isClick ? 1 + "" : 0 + "");
        BEvent.event("ps_menu", params);
        final WindowReadHighlight win = new WindowReadHighlight(getActivity().getApplicationContext(),
                twoPointF, (int) top, (int) y, showWidth, showHeight, 0);
        win.noPaddingTop = true;
        win.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int color = 0;
        // When an existing highlight is open, the eraser shows and that highlight's colour is
        // used. For a new selection, the eraser shows only if it overlaps a highlight at either
        // end, and the saved colour is used. That saved colour defaults to the same value option 1
        // applies.
        if (bookHighLight != null) {
            win.setShowRubber(true);
            color = bookHighLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0)
                    || layoutCore.isHighlightOverlap(1)) {
                win.setShowRubber(true);
            }
            color = SPHelper.getInstance().getInt("HighlightColor",
                    -36352);
        }
        win.setPaintColor(color);

        if (forceFocus) {
            win.enableFocus();
        } else {
            win.disableFocus();
        }
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                // Only the close of this window acts. In focus mode, closing also clears the
                // highlight picture and leaves highlight mode in the core.
                if (id == win.getId()) {
                    if (forceFocus) {
                        highLighter.clearPicture();
                        layoutCore.exitHighlight();
                    }
                    if (guideHelper != null && 9527 == guideHelper.getGuideType()) {
                        guideHelper.dismiss();
                    }
                }
            }

            @Override
            public void onOpened(int id) {
            }
        });
        // Copied to a final local so the click listener can reach it. Option 11 reapplies the
        // colour chosen when the menu opened, not any later one.
        final int highlightColor = color;
        win.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case 0:
                        addDefaultHighlight();
                        break;
                    case 1:
                        setHighlightColor(-36352);
                        break;
                    case 2:
                        setHighlightColor(-11093194);
                        break;
                    case 3:
                        setHighlightColor(-12408335);
                        break;
                    case 4:
                        setHighlightColor(-6004769);
                        break;
                    case 5: {
                        BEvent.event("ps_delete");
                        deleteHighlight();
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("bid", getBookIdStr());
                        eventMap.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_cachuhuaxian", eventMap);
                        break;
                    }
                    case 6: {
                        addOrEditIdea();
                        Map<String, String> hashMap = new ArrayMap<String, String>();
                        hashMap.put("way", "0");
                        BEvent.event("ps_note", hashMap);
                        break;
                    }
                    case 7:
                        BEvent.event("ps_copy");
                        copyHighlightText();
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        showBookErrorDialog();
                        break;
                    case 9: {
                        // An existing highlight shares its summary, idea type and remark. A fresh
                        // selection shares only its text, with idea type -1 and an empty remark.
                        // The text is converted when the read config's language flag is set.
                        String noteText = "";
                        int idea = -1;
                        String epubClient = "";
                        if (bookHighLight != null) {
                            noteText = bookHighLight.summary;
                            idea = bookHighLight.mIdea.noteType;
                            epubClient = bookHighLight.remark;
                        } else {
                            noteText = layoutCore.getHighlightContent(-1, 0);
                        }
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            noteText = core.convertStrFanJian(noteText, 1);
                        }
                        shareNote(noteText, epubClient, idea);
                        break;
                    }
                    case 10: {
                        // Status 2 or 3 opens the update dialog and status 1 the install dialog;
                        // any other status opens neither. The selection is cleared in every case.
                        if (WindowReadHighlight.mInstallDictStatus == 3 || WindowReadHighlight.mInstallDictStatus == 2) {
                            showDictUpdateDialog();
                        } else if (WindowReadHighlight.mInstallDictStatus == 1) {
                            showDictInstallDialog();
                        }
                        clearHighlightSelection();
                        double dictNewVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        // The newest version is stored as a float, so the double is narrowed.
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) dictNewVersion);
                        BEvent.event("dict");
                        break;
                    }
                    case 11: {
                        applyHighlightColor(highlightColor, false);
                        Map<String, String> messMap = new ArrayMap<>();
                        messMap.put("bid", getBookIdStr());
                        messMap.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_huaxian", messMap);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // The content is read once when the menu opens, and clicks use that copy. A null summary
        // or selection becomes an empty search word at click time.
        String theContent = null;
        if (bookHighLight != null) {
            theContent = bookHighLight.summary;
        } else {
            theContent = layoutCore.getHighlightContent(-1, 0);
        }
        final String finalContent = theContent;
        win.setDictListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String searchWord = finalContent;
                    if (searchWord == null) {
                        searchWord = "";
                    }
                    // The view tag must hold an integer, or parseInt throws. For id 5, search
                    // falls back to the Baike URL when no dict plugin or dictionary is loaded.
                    int id = Integer.parseInt(v.getTag().toString());
                    String url = null;
                    if (id == 5) {
                        if (dictPlugin == null || dictPlugin.getDictionary() == null) {
                            BEvent.event("baike_inquiry");
                            url = DictWrapper.generateBaikeSearchUrl(searchWord);
                        } else {
                            BEvent.event("youdao_inquiry");
                            url = DictPlugin2.getSearchUrl(searchWord);
                        }
                    } else if (id == 4) {
                        url = DictWrapper.generateIcibaSearchUrl(searchWord);
                    } else if (id == 3) {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(searchWord);
                    }
                    UrlRouter.open(getActivity(), url);
                    Util.overridePendingTransition(getActivity(),
                            R.anim.options_panel_enter, 0);
                }
            }
        });
        mControl.show(900000003, win);

        if (isDictPluginInstalled() || isDictPlugin2Installed()) {
            try {
                // theContent may be null. The catch then leaves it null, and it is passed on
                // unchanged.
                theContent = theContent.toLowerCase();
            } catch (Throwable e) {
            }
            win.setDictText(theContent, dictPlugin != null ? dictPlugin.getDictionary() : null);
        }

        win.setParams((int) top, (int) y, showWidth, showHeight, twoPointF,
                screenWidth, screenHeight, 0, arrowTop, interval);
    }

    public void showDictUpdateDialog() {
        final String title = getString(R.string.ask_tital);
        String message = getString(R.string.dict_dlg_has_update_message);
        APP.showDialog_custom(title, message,
                R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object msg) {
                        // Only button code 11 starts the dict plugin. Code 1 and any other code
                        // close the dialog without action.
                        boolean isOK = false;
                        switch (which) {
                            case 1:
                                break;
                            case 11:
                                isOK = true;
                                break;
                            default:
                                break;
                        }
                        if (isOK) {
                            Plugin.startPluginDICT(getActivity());
                        }
                    }
                }, true, null);
    }

    private void showDictInstallDialog() {
        boolean isTask = false;
        String downloadPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        FileDownload fileDownload = FileDownloadManager.getInstance().getTask(downloadPath);
        // If a download task for the dict plugin already exists, the install prompt is skipped and
        // the plugin page opens directly.
        if (fileDownload != null) {
            isTask = true;
        }
        if (isTask) {
            Plugin.startPluginDICT(getActivity());
        } else {
            String title = getString(R.string.dict_dlg_restmind_title);
            String message = getString(R.string.dict_dlg_notinstall_message);
            APP.showDialog_custom(title, message,
                    R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int which, Object msg) {
                            boolean isOK = false;
                            switch (which) {
                                case 1:
                                    break;
                                case 11:
                                    isOK = true;
                                    break;
                                default:
                                    break;
                            }
                            if (isOK) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT(getActivity());
                            }
                        }
                    }, true, null);
        }

    }

    // getTranslationX获取源码中版本为11，所以兼容。
    @TargetApi(11)
    private float getViewTranslation(View v, boolean isX) {
        float f = 0;
        if (isX) {
            f = v.getTranslationX();
        } else {
            f = v.getTranslationY();
        }
        return f;
    }

}

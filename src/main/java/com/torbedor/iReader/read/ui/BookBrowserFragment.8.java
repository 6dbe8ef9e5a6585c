package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginTTs;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.voice.entity.Relation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
        JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    // In-reading views and menus
    public ConfigChanger configChanger;
    private Activity_BookBrowser_TXT activity;
    private Searcher searcher;
    private SystemBarTintManager systemBarTint;
    private TtsController ttsController;
    private MagazineListPanel bottomBar;
    public BookView bookView;
    private AbsWindow activeWindow;
    private HighLighter highLighter;
    private GalleryManager galleryManager;
    /**
     * -1 means no chapter has been recorded yet. The same holds for currentChapterId and
     * lastChapterId.
     */
    private int chapterIndex = -1;

    // Input handling
    private MotionEvent lastMotionEvent = null;
    public MotionEvent pendingMotionEvent = null;
    private MotionEvent lastTouchEvent = null;

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean sEnabled;
    public static boolean dictTestMode = false;

    public ReadBook book;
    public LayoutCore layoutCore;
    private String bookId;
    /**
     * Six dp, converted to pixels once when the fragment is created.
     */
    private int dividerHeight = Util.dipToPixel2(6);
    private boolean isInited;
    private DeepLinkHandler linkHandler;
    private IdeaManager ideaManager;
    public String bookPath;
    private Relation relation;

    private FrameLayout contentLayout;

    public boolean isSwitchingBook;
    private boolean isAudioExposed;

    private boolean nightMode;
    private boolean isLoaded;
    private boolean isReadStarted;
    private boolean isWindowOpened;
    boolean isMenuShown = false;
    private GuideHelper guideHelper;
    private ReadMenu_Bar readMenuBar;
    private boolean addedToShelf;
    private boolean isLayoutReady = false;
    private boolean isFirstLoad;
    private boolean ideaLoadEnded = false;
    private int currentChapterId = -1;
    private int lastChapterId = -1;
    private ChapterChangeListener ideaListener;
    private IdeaDialog ideaDialog;

    /**
     * Holds the fragment through a weak reference so the idea manager's listener does not keep a
     * closed reader alive. It re-applies layout and refreshes only when the current chapter is
     * among the changed ones. If the fragment is gone or has no layout core, nothing happens.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {

            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().layoutCore != null && chapterIds.contains(fragmentRef.get().currentChapterId)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                    fragmentRef.get().scheduleRefresh();
                }
            }
        }
    }

    class OpenCancelListener implements APP.OnDialogCancelListener {

        OpenCancelListener() {
        }

        @Override
        public void onCancel(Object param) {
            // Cancelling the open dialog reports failure code 2 and closes the activity.
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    class ReadKeyListener implements View.OnKeyListener {

        ReadKeyListener() {
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Volume keys are left to the window that is showing
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                    default:
                        break;
                }
            }
            // Every other key is converted to the layout core's key code and action, and the
            // layout core decides whether it is consumed.
            int code = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(code, action);
        }
    }

    public void showReadMenu() {
        // Does nothing until the layout core has an opened book.
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }

        // No menu is opened while a guide is showing.
        if (guideHelper != null && guideHelper.isShowing()) {
            return;
        }

        // 延迟显示引导
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0) {
                    if (layoutCore.isCurtPageSupportWriteIdea()) {
                        boolean needShowGuide = GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001);
                        if (needShowGuide) {
                            if (guideHelper == null) {
                                guideHelper = new GuideHelper();
                            }
                            guideHelper.showGuide(getActivity(), contentLayout, "guide_idea_menu_bottom");
                        }
                    }
                }
            }
        }, 200);

        dismissAdPopup();
        // 检查是否可以关闭菜单，优先关闭菜单。
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }

        // When the menu cannot be opened, opening goes ahead only if window 900000004 is showing.
        // That window is dismissed first.
        if (!mControl.canOpenMenu()) {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }

        SystemBarUtil.openNavigationBar(getActivity());
        boolean isEnableImmersive = isImmersiveEnabled();
        // The menu is built in a posted task, delayed 100 ms when immersive mode is on and run at
        // once otherwise. The close and open checks are repeated inside because the menu state can
        // change between posting and running.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }
                if (!mControl.canOpenMenu()) {
                    if (!mControl.isShowing(900000004)) {
                        return;
                    }
                    mControl.dissmiss(900000004);
                }
                // Gifting can be on only for EPUB books that have it enabled.
                boolean isGiftSwitchOn = book instanceof EpubBook && ((EpubBook) book).isGiftEnabled();
                int maxValue = 0;
                int minValue = 0;
                int curProgress = 0;
                // Progress values are copied from the previous menu bar into the new one, so the
                // bar keeps its range across openings. On the first opening all three stay 0.
                if (readMenuBar != null) {
                    maxValue = readMenuBar.mMaxValue;
                    minValue = readMenuBar.mMinValue;
                    curProgress = readMenuBar.mCurProgress;
                }
                readMenuBar = new ReadMenu_Bar(getActivity(), book.getBookItem().mBookID, layoutCore.isCurtPageSupportWriteIdea(), isGiftSwitchOn);
                readMenuBar.setProgress(maxValue, minValue, curProgress);
                readMenuBar.isImmersive = isEnableImmersive;
                // The add-to-shelf button shows only if the book was not added during this session
                // and isCloudBookPending is true.
                readMenuBar.setAddBkVisible(!addedToShelf && isCloudBookPending());
                // Night mode is taken from the theme name prefix, not from a separate flag.
                nightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
                readMenuBar.setNightCheck(nightMode);
                readMenuBar.setListenerBright(new ListenerBright() {
                    @Override
                    public void onSwitchSys(boolean autoBrightness) {
                        configChanger.enableAutoBrightness(autoBrightness);
                        // Reads the config after enableAutoBrightness, so the branch follows the
                        // value just set.
                        if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness) {
                            activity.setBrightnessToSystem();
                            ArrayMap<String, String> params3 = new ArrayMap<>();
                            params3.put("tg", "1");
                            BEvent.event("bkmu0703", params3);
                        } else {
                            activity.setBrightnessToConfig();
                            ArrayMap<String, String> params4 = new ArrayMap<>();
                            params4.put("tg", "0");
                            BEvent.event("bkmu0703", params4);
                        }
                    }

                    @Override
                    public void onSwitchNight(boolean isCheckNight) {
                        configChanger.enableNightMode(isCheckNight, book.isLocalBook());
                        ArrayMap<String, String> params2 = new ArrayMap<>();
                        params2.put("tg", isCheckNight ? "1" : "0");
                        BEvent.event("bkmu0701", params2);
                    }

                    @Override
                    public void onChangeBright(float value) {

                    }
                });
                readMenuBar.setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
                    @Override
                    public void menuOpen(int height) {
                        // Opening the menu clears isLayoutReady.
                        if (isLayoutReady) {
                            isLayoutReady = false;
                        }
                    }

                    @Override
                    public void menuClose(int height) {

                    }
                });

                setupReadMenu(readMenuBar);

                LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                // With the system bar hidden by config, it is shown while the menu is open and the
                // menu is padded by the header height. onClosed hides it again under the same
                // config check.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                    activity.showSystemStatusBar();
                    readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                }
                readMenuBar.setMenus(IMenu.initReadMenu());
                // The page content is read once, when the menu is built. An idea written later
                // from this menu quotes the page that was shown when the menu opened, not the page
                // current at click time.
                String ideaFrom = layoutCore.getPageContent();
                readMenuBar.setIdeaOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ideas are refused on fee preview pages.
                        if (layoutCore.isHtmlFeePageCur()) {
                            APP.showToast(R.string.book_pre_read_idea);
                            return;
                        }
                        boolean publicAble = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
                        // Syncing is allowed only for books with a positive id.
                        boolean syncEable = book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0;
                        Bundle mBundle = IdeaDialog.createArguments(ideaFrom, "", publicAble, syncEable);
                        addIdeaInfo(mBundle);
                        ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaDialogListener() {
                            @Override
                            public void onSubmit(String text, String from, boolean isPublic) {
                                mControl.dissmiss(900000002);
                                // The idea window is dismissed before saving. The idea text is
                                // always passed to saveIdeaText, but an idea is saved only for
                                // non-empty text.
                                saveIdeaText(text, from, isPublic);

                                if (!TextUtils.isEmpty(text)) {
                                    saveIdea(text, from, isPublic);
                                }
                            }
                        }, mBundle);
                        ideaDialog.show();
                        ArrayMap<String, String> params1 = new ArrayMap<>();
                        params1.put("way", "0");
                        BEvent.event("bkmu_idea", params1);
                        if (mControl.canCloseMenu()) {
                            mControl.dissmiss(900000000);
                        }
                    }
                });
                readMenuBar.setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int tag) {

                    }

                    @Override
                    public void onClosed(int tag) {
                        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
                            activity.hideSystemStatusBar();
                        }

                        // The navigation bar is closed only when window 900000001 is not showing
                        // and the activity is still alive and not finishing.
                        boolean isTagShowing = mControl.isShowing(900000001);
                        if (!isTagShowing && getActivity() != null && !getActivity().isFinishing()) {
                            SystemBarUtil.closeNavigationBar(getActivity());
                        }
                    }
                });
                readMenuBar.setListenerMenuBar(new ListenerMenuBar() {
                    @Override
                    public void onMenuBar(int tag, int item, int x, int y) {
                        switch (item) {
                            case 1: {
                                // back: leave the reader
                                BEvent.event("bkmu01");
                                mControl.dissmiss(tag);
                                // Finishing is delayed 100 ms after the menu is dismissed.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 100);
                                break;
                            }
                            case 2:
                                BEvent.event("bkmu02");
                                openSearchWindow();
                                break;
                            case 3:
                                if (layoutCore.isHtmlFeePageCur()) {
                                    APP.showToast(R.string.book_pre_read_book_mark);
                                    return;
                                }
                                BEvent.event("bkmu03");
                                TaskMgr.getInstance().addFeatureTask(7);
                                // Null and zero arguments refer to the current reading position.
                                // An existing mark there, or a failed add, only shows the failure
                                // toast.
                                if (book.isBookMarkExist(null, 0.0f, 0.0f)) {
                                    APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                } else {
                                    if (book.addBookMark(null, 0.0f, 0.0f)) {
                                        if (highLighter != null) {
                                            highLighter.setBookMarks(book.getBookMarkList());
                                        }

                                        // The page is redrawn so the bookmark shows, except in
                                        // single-page layout under effect mode 3.
                                        if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                            layoutCore.onRefreshPage(false);
                                        }
                                    } else {
                                        APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 4: {
                                BEvent.event("func_more");
                                float density = getResources().getDisplayMetrics().density;
                                int dipVal;
                                // The menu offset depends on screen density: 170 dp at density 1.5
                                // or lower, 150 dp above it. For example, density 1.5 uses 170 dp
                                // and density 2.0 uses 150 dp.
                                if (density <= 1.5) {
                                    dipVal = 170;
                                } else {
                                    dipVal = 150;
                                }
                                int x2 = Util.dipToPixel(APP.getAppContext(), dipVal);
                                ReadMoreMenu menu = new ReadMoreMenu(book);
                                // Marking is offered only for non-local books with mBookOverStatus
                                // 0 and a non-zero id.
                                boolean isMarkAbailable = book != null && !book.isLocalBook() && book.getBookItem().mBookOverStatus == 0 && book.getBookItem().mBookID != 0;
                                boolean isSearchAvailable = true;
                                boolean isDownloadAvailable = true;
                                boolean isBookMarkVisble = true;
                                menu.showMenuTxt(getActivity(), mControl, this, isMarkAbailable, isLoaded, isSearchAvailable, isDownloadAvailable, y, x2, highLighter.currPageIsHasBookMark(), isBookMarkVisble);
                                break;
                            }
                            case 6:
                                mControl.dissmiss(tag);
                                mPresenter.openBookDetail();
                                break;
                            case 8:
                                if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                                    // Clears this book's recent circle count, which the red dot on
                                    // menu 4 reads through getCircleRecentCount.
                                    SPHelper.getInstance().setInt("circle_recent_count" + book.getBookItem().mBookID, 0);
                                }
                                openBbsDelayed();
                                break;
                            case 9:
                                mControl.dissmiss(tag);
                                // When ideas are supported, the user picks how to read from a
                                // dialog. Otherwise TTS starts directly.
                                if (isIdeaSupported()) {
                                    showReadTypeDialog();
                                } else {
                                    startTts();
                                }

                                // The analytics call catches every Throwable, so a missing book
                                // item or a reporting failure cannot stop the menu action.
                                try {
                                    ArrayMap<String, String> mapTts = new ArrayMap<>();
                                    mapTts.put("page_type", "reading");
                                    mapTts.put("page_name", book.getBookItem().mName);
                                    mapTts.put("page_key", bookId);
                                    mapTts.put("cli_res_type", "treader");
                                    mapTts.put("cli_res_name", "真人朗读");
                                    mapTts.put("block_type", "window");
                                    mapTts.put("block_name", "tts弹窗");
                                    BEvent.clickEvent(mapTts, true, null);
                                } catch (Throwable e) {

                                }
                                break;
                            case 10:
                                BEvent.event("check_issues");
                                showCheckIssues(tag);
                                break;
                            case 11:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 12: {
                                ArrayMap<String, String> params2 = new ArrayMap<>();
                                String tempPos = String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal());
                                params2.put("pos", tempPos);
                                params2.put("bid", String.valueOf(book.getBookItem().mBookID));
                                // The chapter index is sent one-based. For example, index 0 is
                                // reported as "1".
                                params2.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                                params2.put("type", "book");
                                BEvent.event("bkReward", params2);
                                // The book id is appended directly after the base reward URL, and
                                // the fixed query parameters follow it.
                                String url = URL.URL_BOOK_REWARD + book.getBookItem().mBookID + "&pk=client_reReward&type=book";
                                UrlRouter.open(getActivity(), url, false, false);//打赏地址
                                break;
                            }
                            case 14: {
                                SPHelper.getInstance().setIdeaSwitch(false);
                                // Hiding ideas only turns off the switch and refreshes. No ideas
                                // are reloaded.
                                scheduleRefresh();
                                ArrayMap<String, String> params7 = new ArrayMap<>();
                                params7.put("tg", "0");
                                BEvent.event("bkmu_hide", params7);
                            }
                            break;
                            case 15: {
                                SPHelper.getInstance().setIdeaSwitch(true);
                                // Ideas are requested for currentChapterId + 1, so the manager
                                // gets a one-based chapter number. For example, currentChapterId 0
                                // loads chapter 1.
                                ideaManager.loadIdeas(currentChapterId + 1, ideaListener);
                                scheduleRefresh();
                                ArrayMap<String, String> params8 = new ArrayMap<>();
                                params8.put("tg", "1");
                                BEvent.event("bkmu_hide", params8);
                            }
                            break;
                            case 16: {
                                BEvent.event("bkmu03");
                                TaskMgr.getInstance().addFeatureTask(7);
                                ArrayList<BookMark> currPageBooks = new ArrayList<>();
                                ArrayList<BookMark> bks = highLighter.getBookMarks();
                                for (BookMark bookMark : bks) {
                                    boolean isInPage = layoutCore.isPositionInCurPage(bookMark.mPositon);
                                    if (isInPage) {
                                        currPageBooks.add(bookMark);
                                    }
                                }
                                // Only bookmarks that fall inside the current page are deleted. On
                                // success they are removed from the highlighter's list and synced.
                                // On failure the highlighter reloads the list from the book, so
                                // the display matches what was stored. With no bookmark on the
                                // page, nothing is deleted or refreshed.
                                if (currPageBooks.size() > 0) {
                                    boolean ret = book.deleteBookMarks(currPageBooks);
                                    if (ret) {
                                        highLighter.getBookMarks().removeAll(currPageBooks);
                                        syncBookMarks(currPageBooks);
                                    } else {
                                        highLighter.setBookMarks(book.getBookMarkList());
                                    }

                                    // refresh page.
                                    if ((layoutCore.getcurrentEffectMode() != 3) || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);

                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                            }
                            break;
                            case 18: {
                                // Only the in-memory flag is set here. The next menu built hides
                                // the add-to-shelf button through setAddBkVisible.
                                addedToShelf = true;
                                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));

                                ArrayMap<String, String> eventMap =
                                        new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                                eventMap.put("cli_res_type", "fn_join_bookshelf");
                                PluginRely.clickEvent(eventMap, true, null);
                                break;
                            }
                            case 21:
                                // Without a login, the login page opens and the notification
                                // toggle is not touched.
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(getActivity());
                                    return;
                                }

                                boolean isNotifyOn = PushHelper.isNotifyEnabled();
                                // The permission dialog appears only when notifications are off
                                // and isLoaded is false. In every other case the setting is
                                // toggled.
                                if (!isNotifyOn && !isLoaded) {
                                    showPushPermissionDialog();
                                } else {
                                    toggleUpdateNotify();
                                }

                                break;
                            case 22:
                                openBookReport();
                                break;
                            case 38:
                                mControl.dissmiss(tag);
                                openSendGiftPage();
                                break;
                            default:
                                break;
                        }
                    }
                });
                readMenuBar.setIWindowMenu(new IWindowMenu() {
                    @Override
                    public void onClickItem(MenuItem item, View view) {
                        if (item == null) {
                            return;
                        }
                        switch (item.mId) {
                            case 1:
                                BEvent.event("bkmu12");
                                showFontWindow();
                                break;
                            case 3:
                                if (book != null && book.getBookItem() != null) {
                                    BehaviorCollector.reportClick("reading", book.getBookItem().mName, bookId, "light", "亮度", "button_bar", "底部按钮栏", null);
                                }
                                showBrightnessWindow();
                                break;
                            case 5:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BEvent.event("bkmu_catalog");
                                        showCatalogWindow(false);
                                    }
                                }, 200);
                                break;
                            case 6:
                                openReaderSetting();
                                break;
                            case 7:
                                toggleScreenOrientation();
                                break;
                            case 9:
                                showTtsWindow();
                                break;
                            case 14:
                                toggleNightMode();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onLongClickItem(MenuItem item, View view) {

                    }
                });
                readMenuBar.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
                    @Override
                    public void onViewShow(int menuId, View redIcon) {
                        switch (menuId) {
                            case 4: {
                                int count = ReadMoreMenu.getCircleRecentCount(getBookIntId());
                                if (count > 0) {
                                    redIcon.setVisibility(View.VISIBLE);
                                } else {
                                    redIcon.setVisibility(View.GONE);
                                }
                            }
                            break;
                            case 9: {

                                String name = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                                FileDownload fileDownload = FileDownloadManager.getInstance().getTask(name);

                                // 插件的本地版本号
                                float versionOld = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0f);
                                PluginTTs plugin = new PluginTTs("plugin_tts");
                                double version = PluginUtil.getPluginNewestVersion("plugin_tts");
                                // The red dot needs three things: a download task for the plugin,
                                // a stored local version lower than the newest published one, and
                                // the plugin reporting an update. Because the stored version
                                // defaults to 0.0, any positive newest version counts as newer
                                // when nothing has been recorded.
                                if (fileDownload != null && (versionOld < version)
                                        && plugin.hasUpdate(version)) {
                                    redIcon.setVisibility(View.VISIBLE);
                                } else {
                                    redIcon.setVisibility(View.GONE);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
                readMenuBar.setAudioShowClickListener(new PlayTrendsView.AudioShowClickListener() {
                    @Override
                    public void onShow() {
                        // The audio exposure event is sent at most once for the life of this
                        // fragment.
                        if (!isAudioExposed) {
                            Map<String, String> mapExpose = new ArrayMap<>();
                            mapExpose.put("page_type", "reading");
                            mapExpose.put("page_key", getBookIdStr());
                            mapExpose.put("cli_res_type", "expose");
                            mapExpose.put("block_type", "fn_play");
                            BEvent.showEvent(mapExpose, true, null);
                            isAudioExposed = true;
                        }
                    }

                    @Override
                    public void onClick() {
                        Map<String, String> mapClick = new ArrayMap<>();
                        mapClick.put("page_type", "reading");
                        mapClick.put("page_key", getBookIdStr());
                        mapClick.put("cli_res_type", "fn_play");
                        BEvent.clickEvent(mapClick, true, null);
                    }
                });
                // The menu is shown first. The magazine flag and pack-order entry are set on the
                // bar afterwards.
                mControl.show(900000000, readMenuBar);
                readMenuBar.isMagazine(book.getBookItem().mResourceType == 1);
                if (book.getBookItem().mType == 10 || book.getBookItem().mType == 24) {
                    readMenuBar.VISIBLEPackOrder();
                }
                // The gift guide runs 200 ms after the menu appears. It is skipped once the
                // guide_send_gift flag is true, and needs gifting enabled plus either no menu bar
                // or a visible gift entry.
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isGiftSwitchOn = false;
                        if (book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0) {
                            boolean hasShowed = SPHelperTemp.getInstance().getBoolean("guide_send_gift", false);

                            if (!hasShowed) {
                                if (book instanceof EpubBook && ((EpubBook) book).isGiftEnabled()) {
                                    isGiftSwitchOn = true;
                                }
                                if (isGiftSwitchOn && (readMenuBar == null || readMenuBar.isGiftShown())) {
                                    if (guideHelper == null) {
                                        guideHelper = new GuideHelper();
                                    }
                                    guideHelper.showGuide(getActivity(), contentLayout, "guide_send_gift");
                                }
                            }
                        }
                    }
                }, 200);
            }
        }, isEnableImmersive ? 100 : 0);
    }
}

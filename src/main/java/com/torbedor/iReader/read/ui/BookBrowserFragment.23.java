package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.IndexedText;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import statistics.BookStatistics;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import ui.adapter.ChapterListWindow;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public BookView mView;
    public ReadBook mBook;
    public LayoutCore mLayout;

    public static boolean sEnabled;
    public static boolean sNeedRefresh = false;
    public boolean mIsRefreshing;
    private Searcher searcher;
    private boolean mNightMode;
    private SystemBarTintManager mTintManager;
    private Activity_BookBrowser_TXT mActivity;
    private String currentPosition;
    private long lastTouchTime;
    private ReadMenu_Bar mBottomBar;
    private AbsWindow mWindow;
    private GalleryManager mGalleryManager;
    private IReadWidget mIReadWidget;
    private boolean mIsBottomOffset;
    private boolean mIsIdeaOpen;
    private IdeaDialog mIdeaView;
    private ReadPopupController popController;
    private boolean textSelect = false;
    private BookImagePopup mAutoScroolImage;
    private BookAudioController mAudioController;
    private int mChapterIndex;
    private IndexedText chapterLoadState = new IndexedText();
    private boolean autoSrollOpen = true;
    private String mBookName;
    private CloudBook2 cloudBook;
    private BookHighLight bookHighLight;
    private boolean isCloudBook;
    private ReadTaskManager mReadTaskManager;
    private ChapterListWindow mChapterListWindow;
    private TtsController mTtsController;
    private boolean isFirstLoad;
    private ViewHighLight mViewHighLight;
    private boolean brightnessChanged = false;

    public MotionEvent mEvent = null;

    private boolean mPendingState = false;
    private boolean mIsLoaded;
    private ConfigChanger mConfigChanger;
    boolean hasUrl = false;
    public String mExtraInfo = "";
    private ArrayMap<String, String> mExtraParams = new ArrayMap<>();
    private int mStep = 1;
    private int mLastChapterIndex = -1;
    private int mLastPageIndex = -1;

    private void showBookErrorDialog() {
        // Keys 0 to 5 are list positions. The clicked position is sent to sendErrorFeedback as the
        // error type, so the order here fixes which type each row reports.
        Map<Integer, String> map = new ArrayMap<>();
        map.put(0, APP.getString(R.string.book_error_font));
        map.put(1, APP.getString(R.string.book_error_content));
        map.put(2, APP.getString(R.string.book_error_chapSort));
        map.put(3, APP.getString(R.string.book_error_ad));
        map.put(4, APP.getString(R.string.book_error_contentTitle));
        map.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(),
                map);
        final OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyAlertDialog, AdapterView<?> adapterView, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                if (bookHighLight != null) {
                    sendErrorFeedback(position, bookHighLight.summary);
                } else {
                    // With no captured highlight, the feedback falls back to the layout's
                    // highlight content.
                    sendErrorFeedback(position, mLayout.getHighlightContent(-1, 0));
                }
            }
        };
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Selection and navigation bar are reset on every dismiss, whether or not an item
                // was picked.
                clearHighlightSelection();
                closeNavigationBarIfNoWindow();
            }
        };
        AlertDialog dialog = mListDialogHelper.buildDialogSys(getActivity(), listener, dismissListener);
        dialog.show();
    }

    private boolean finishIfSdcardUnavailable() {
        boolean isInternalBook = false;
        // A null mBook counts as not internal, so the sdcard check still applies.
        if (mBook != null) {
            isInternalBook = PATH.isInternalBook(mBook.getBookItem().mFile);
        }
        boolean isFinish = false;
        // Internal books skip the sdcard check. When toastSdcard reports a problem the fragment
        // finishes and true is returned, so callers can stop.
        if (!isInternalBook && Util.toastSdcard()) {
            finish();
            isFinish = true;
        }
        return isFinish;
    }


    private boolean isAdPopupShowing() {
        return mAutoScroolImage != null && mAutoScroolImage.isShowing();
    }


    private void applySystemBarMode() {
        boolean isPopWindowShow = mControl.hasShowMenu();
        // The bar mode is left alone while a menu is shown.
        if (!isPopWindowShow) {
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                // The two fullscreen flags conflict, so each branch clears one before setting the
                // other.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mTintManager = SystemBarUtil.getSystemBar(getActivity(), true);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                SystemBarUtil.setSystemBarNoFull(getActivity());
            }
        }
    }

    private boolean isImmersive2() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }


    private void keepScreenOn() {
        scheduleRestReminder();
        // If reading the timeout throws, restScreenOn is skipped as well, since both calls share
        // this try.
        try {
            //   获取锁屏时间
            mActivity.mScreenTimeOut = Settings.System.getInt(getActivity()
                    .getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            mActivity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void stopRestReminder() {
        removeRestReminderMessage();
    }

    private void scheduleRestReminder() {
        // While the idea view is open this returns before the removal, so a reminder queued
        // earlier is left in place.
        if (mIsIdeaOpen) {
            return;
        }
        // Removing before re-posting restarts the countdown on every call, so at most one message
        // 451 is queued.
        getHandler().removeMessages(451);
        long time = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (time > 0 && !mTtsController.isRunning()) {
            // The delay is in minutes, so a mRestMindTime of 30 posts message 451 after 30 × 60000
            // = 1,800,000 ms. A value of 0 or less, or running TTS, leaves no reminder pending,
            // because any earlier message was already removed above.
            getHandler().sendEmptyMessageDelayed(451, 60000L * time);
        }
    }

    private void removeRestReminderMessage() {
        getHandler().removeMessages(451);
    }

    private void releaseAdvPopView() {
        if (popController != null && popController.isShowing()) {
            popController.dismissImmediately();
        }
        // The reference is dropped even when the popup was not showing, unlike hideAdvPopView,
        // which keeps it.
        popController = null;
    }

    private void hideAdvPopView() {
        if (popController != null && popController.isShowing()) {
            popController.dismiss();
        }
    }


    private void dismissReadPanel() {
        if (mAudioController != null) {
            mAudioController.onPlayStarted();
        }
        // Cleared after the call so that null checks elsewhere, such as the lost-fonts prompt, see
        // no controller.
        mAudioController = null;
    }

    private void showLostFontsDialog(String[] lossFonts) {
        if (lossFonts == null) {
            return;
        }
        // These fields block the prompt whenever they are non-null, even if their popups are no
        // longer showing.
        if (mAutoScroolImage != null || popController != null
                || mAudioController != null) {
            return;
        }
        // Shown at most once per day. The date is stored only when the window actually opens, so a
        // call blocked by another window does not use up the day.
        int currDate = SPHelperTemp.getInstance().getInt("showLostFonts", 0);
        if (Util.isToday(currDate)) {
            return;
        }
        boolean isShow = false;
        // A null array returns above. An empty array, or one whose entries are all empty, shows
        // nothing.
        for (int i = 0; i < lossFonts.length; i++) {
            if (!TextUtils.isEmpty(lossFonts[i])) {
                isShow = true;
                break;
            }
        }
        if (isShow && !mControl.hasShowWindow()) {
            SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
            WindowGravity win = new WindowGravity(getActivity().getApplicationContext());
            View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.read_fonts_download, null);
            win.setBodyView(view);
            win.setBodyGravity(Gravity.BOTTOM);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mControl.dissmiss(900000004);
                    //    跳转字体商店
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Plugin.startFont(getActivity(), null, 18);
                        }
                    }, 300);
                }
            });
            win.setButtomBackground(R.drawable.bg_bar_buttom);
            mControl.show(900000004, win);
        }
    }

    private void openSearchWindow() {
        if (searcher != null) {
            final WindowReadSearch win = new WindowReadSearch(getActivity(), searcher);
            win.isImmersive = isImmersive2();
            win.mIsScreenPortrait = mActivity != null && APP.isScreenPortrait;
            win.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onOpened(int id) {
                    // Read tasks are paused while search is open and resumed in onClosed.
                    mReadTaskManager.pause();
                }

                @Override
                public void onClosed(int id) {
                    // Searcher and input cleanup run only for this window's id. Closing the
                    // navigation bar and resuming tasks run for any id passed in.
                    if (id == win.getId()) {
                        try {
                            if (searcher != null) {
                                searcher.exit();
                            }
                            win.hideInput();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SystemBarUtil.closeNavigationBar(getActivity());
                    mReadTaskManager.resume();
                }
            });
            mControl.show(800000000, win);
            // Padding is set after show, and only in immersive mode, where it equals the
            // navigation bar height.
            win.setContentPadding(win.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
            win.loadSearchRecord();
            win.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    // Search is exited and the window dismissed before jumping, then the quick
                    // window takes over for next/previous paging.
                    win.hideInput();
                    SystemBarUtil.closeNavigationBar(getActivity());
                    if (searcher != null) {
                        searcher.exit();
                    }
                    mControl.dissmiss(win.getId());
                    SearchItem item = (SearchItem) win.mSearchBaseAdapter.getItem(position);
                    if (item != null) {
                        searcher.setSelectPosition(position);
                        mLayout.enterSearchHighlight(searcher.getSearchKeywords());
                        mBook.gotoPosition(item.mSearchPositionS);
                        openQuickSearchWindow();
                    }
                }
            });
        }
    }

    private void openQuickSearchWindow() {
        final WindowReadQuick win = new WindowReadQuick(getActivity().getApplicationContext());
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Closing the quick window ends search highlighting and schedules a redraw so the
                // highlight disappears.
                if (win.getId() == id) {
                    mLayout.exitSearchHighlight();
                    scheduleRefresh();
                }
            }
        });
        win.setSearchRectListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null view closes the quick window.
                if (view == null) {
                    win.close();
                    return;
                }
                int id = view.getId();
                if (R.id.search_quick == id) {
                    win.close();
                    openSearchWindow();
                } else if (R.id.search_next == id) {
                    if (searcher != null) {
                        searcher.gotoNextPage();
                    }
                } else if (R.id.search_prev == id) {
                    if (searcher != null) {
                        searcher.gotoPrevPage();
                    }
                }
            }
        });
        mControl.show(900000002, win);
        // Posted so the navigation bar is closed after the window show has been handled.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window the ad popup gets the normal dismiss. In multi-window the ad popup
        // is dismissed immediately, or else the auto-scroll image, but never both in one call.
        if (!mActivity.isInMultiWindow()) {
            hideAdvPopView();
        } else {
            if (popController != null && popController.isShowing()) {
                popController.dismissImmediately();
            } else if (mAutoScroolImage != null && mAutoScroolImage.isShowing()) {
                mAutoScroolImage.dismissImage();
            }
        }


        initViewListeners();
        // Message 910038 follows after 100 ms and the touch listener is rebuilt after 500 ms, both
        // after this method returns.
        getHandler().sendEmptyMessageDelayed(910038, 100);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTouchListener();
            }
        }, 500);
        if (popController != null) {
            popController.updatePosition(0);
        }
        if (mViewHighLight != null) {
            clearHighlightSelection();
        }
        if (mIReadWidget != null) {
            mIReadWidget.onConfigurationChanged(newConfig);
        }
        closeNavigationBarIfNoWindow();
        // The chapter list gets the new configuration only in multi-window mode.
        if (APP.isInMultiWindowMode && mChapterListWindow != null) {
            mChapterListWindow.onConfigurationChanged(newConfig);
        }
        // The superclass is called last, after the reader's own windows are adjusted.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Unlike a configuration change, both the ad popup and the auto-scroll image are dismissed
        // here.
        if (popController != null && popController.isShowing()) {
            popController.dismissImmediately();
        }
        if (mAutoScroolImage != null && mAutoScroolImage.isShowing()) {
            mAutoScroolImage.dismissImage();
        }
        resetWindowsForMultiWindow();
        if (mIReadWidget != null) {
            mIReadWidget.onCustomMultiWindowChanged(isInMultiWindowMode);
        }
        if (mIdeaView != null && mIdeaView.isShowing()) {
            mIdeaView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    private void resetWindowsForMultiWindow() {
        // With no window shown there is nothing to reset.
        if (mControl == null || !mControl.hasShowWindow()) {
            return;
        }
        mControl.resetByMultiWindow(isImmersive2());

        mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
    }


    private void openSendGiftPage() {
        Bundle bundle = new Bundle();
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem() != null) {
            bundle.putString("id", String.valueOf(mBook.getBookItem().mBookID));
            bundle.putInt("chapterId", mBook.getChapterIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", mBook.getBookItem().mName);
            BookStatistics.onSendGift(String.valueOf(mBook.getBookItem().mBookID), mBook.getBookItem().mName);
        }
        // The plugin launches with request code 8457 whenever an activity exists, even if the book
        // fields were not added to the bundle.
        if (getActivity() != null) {
            DynamicPluginLauncher.launch(true, getActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookstore2") + "/SendGiftFragment",
                    bundle, 8457, true);
        }
    }

    private void openBookReport() {
        String bname = getBookName();
        String cname = getCurrentChapterName();
        String content = mLayout.getPageContent();
        Map<String, String> params = new HashMap<>();
        params.put("bid", getBookIdStr());
        params.put("bname", bname);
        params.put("btype", "1");
        params.put("cid", String.valueOf(getCurrentChapterId()));
        params.put("cname", cname);
        params.put("content", content);

        Bundle bundle = new Bundle();
        // Report fields travel as post data, not in the URL.
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", Util.getSortedParamStr(params));
        bundle.putBoolean("newActivity", true);

        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_name = getBookName();
        mapData.page_key = getBookIdStr();
        mapData.cli_res_type = "report";
        mapData.cli_res_name = "举报";
        mapData.block_id = "window";
        mapData.block_pos = "查看更多弹窗";
        Util.clickEvent(mapData);

        DynamicPluginLauncher.launch(true, getActivity(), URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private void openMoreFreeBooks(boolean isHideTitle) {
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", "" + mBook.getBookItem().mBookID);
            // Statistics failures are swallowed so that opening the page still proceeds.
            map.put("cid", "" + core.getPositionChapIndex(mLayout.getPosition()));
            BEvent.event("bkov01", map);
        } catch (Exception e) {

        }
        try {
            // Only the book name is URL-encoded as UTF-8, so "a b" becomes "a+b". The book id is
            // appended as is.
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_FREE + mBook.getBookItem().mBookID + "&bn="
                    + URLEncoder.encode(mBook.getBookItem().mName, "UTF-8"));
            // This static field is reset on every call, so a URL from an earlier cloud book does
            // not linger. It is set only for a cloud book.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (isCloudBook) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }
            // The cloud flag is used once, so a later call without a new cloud book leaves the
            // navigation URL empty.
            isCloudBook = false;
            UrlRouter.open(url, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}

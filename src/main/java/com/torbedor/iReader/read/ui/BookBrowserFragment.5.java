package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import chapter.ChapterFeeManager;
import chapter.DownloadManager;
import chapter.ResDownloadTask;
import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ToastStrings;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtil;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import dialog.DialogHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import task.TaskListener;
import task.TaskObservable;
import tracker.BookFileChecker;
import tracker.ChapFeeLogger;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
    JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    /**
     * Holds the fragment weakly, so the idea manager does not keep it alive. Refreshes only when
     * the changed ids include the current chapter, and chapterIds must not be null.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            if (fragmentRef != null
                && fragmentRef.get() != null
                && fragmentRef.get().layoutCore != null
                && chapterIds.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    /**
     * taskUrl must be the download URL as a String. Cancelling stops auto scroll and tells the
     * engine the chapter failed.
     */
    class DownloadCancelListener implements APP.ProgressListener {
        DownloadCancelListener() {
        }

        @Override
        public void onCancel(Object taskUrl) {
            Ebk3Manager.getInstance().cancelDownload((String) taskUrl);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Cancelling the open dialog counts as a failed open with code 2 and closes the activity.
     */
    class CancelListener implements APP.ProgressListener {
        CancelListener() {
        }

        @Override
        public void onCancel(Object dialog) {
            BookBrowserFragment.this.failOpenWithCode(2);
            BookBrowserFragment.this.getActivity().finish();
        }
    }

    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static boolean dictTestMode = false;
    public static boolean sEnabled;
    private boolean isSwitchingChapter;
    private String chapterTitle;
    private String launchSource;
    private String bookId;
    private boolean isMenuShowing;
    private boolean isFirstLoad;
    private HighLighter highLighter;
    private TtsController ttsController;
    private ReadBottomBar bottomBar;
    private LinkHandler linkHandler;
    private boolean isCatalogReady;
    private View.OnKeyListener onKeyListener;
    private JNIDividePageCallback dividePageCallback;
    private ReadMenu_Bar readMenuBar;
    private IdeaManager ideaManager;
    private boolean isAdInserted;
    private JNINavigationCallback navigationCallback;
    private GestureDetector gestureDetector;
    private ReadGestureHandler gestureHandler;
    private ReadPageController pageController;
    private ReadAdController adController;
    private ViewHighLight viewHighLight;
    private FrameLayout contentLayout;
    private DialogHelper dialogHelper;
    private LayoutInflater inflater;
    private String lastChapterName;
    private GuideHelper guideHelper;
    private String currentPosition;
    private GalleryManager galleryManager;
    public boolean isSwitchingBook;
    private boolean isSerializedEpub;
    private boolean isOpenRetry;
    private boolean batchOrderPending;
    private int fontSize;
    private View rootView;
    private IReadWidget readWidget;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    public String bookPath;
    private boolean isAutoScrolling;
    private int currentPage;
    private float touchDownY;
    private boolean isLongPressing;
    private boolean isTouchMoved;
    private Rect highlightRect;
    private boolean isPaused;
    /**
     * -1 means no position is stored. 90066 then falls back to screen size.
     */
    private int chapterIndex = -1;
    private int lastChapterIndex = -1;
    private Time currentTime = new Time();
    public MotionEvent lastMotionEvent = null;
    private boolean isFirstResume = true;
    public String openSource = "";
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    private boolean isAdPopupShown = false;
    private boolean hasShownDialog = false;
    private boolean isDownloading = false;
    /**
     * -1 means no chapter. 413 needs a value of 1 or more for special books.
     */
    private int drmChapterId = -1;
    /**
     * The download progress in 121 is shown only when this is above 0.
     */
    private int lastRequestCode = -1;
    boolean isGuideShown = false;

    /**
     * Returns true for every code handled here, including early returns.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = true;
        switch (msg.what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                // Only a download started through 413 resets its state here and may close the
                // book. Otherwise the toast is all that happens.
                if (this.isDownloading) {
                    this.isDownloading = false;
                    this.drmChapterId = -1;
                    // The book closes unless it is a special book that is also a serialized epub.
                    if (!isSpecialBook() || !this.isSerializedEpub) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer, and the value 1 marks the catalog as finished.
                this.book.getBookItem().mBookOverStatus = (Integer) msg.obj;
                this.layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111:
                try {
                    // For special books, msg.obj is the chapter file path. A missing file closes a
                    // non-serialized book, while a serialized epub only reports the failure to the
                    // engine.
                    if (isSpecialBook()) {
                        String chapPathName = (String) msg.obj;
                        if (!StringUtil.isEmpty(chapPathName) && FILE.isExist(chapPathName)) {
                            this.layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!this.isSerializedEpub) {
                            failOpenWithDetail(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            this.layoutCore.onStopAutoScroll();
                            this.layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        // For other books, currentPage holds the chapter id whose download is
                        // awaited (set by 362). A finish for any other chapter breaks out at once,
                        // so it skips reloadFeeChapter and hideProgressDialog.
                        int chapId = PATH.getChapIDByChapPathName((String) msg.obj);
                        if (chapId != this.currentPage) {
                            break;
                        }
                        // Cleared to -1 so that a second finish message for the same chapter is
                        // ignored.
                        this.currentPage = -1;
                        String filePath = PATH.getChapPathName(this.book.getBookItem().mBookID, chapId);
                        LOG.E("LOG", "append chap:" + filePath);
                        ZLError error = new ZLError();
                        boolean isOpen = this.layoutCore.appendChap(filePath, this.book.getBookItem().mType, error);
                        this.layoutCore.notifyDownLoadChapFinish(isOpen);
                        // A failed append is reported only when the checker accepts this book
                        // path, and never for error code 205.
                        if (BookFileChecker.shouldReport(this.bookPath) && !isOpen && error.code != 205) {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("book_id", getBookIdStr());
                            params.put("bookPath", this.bookPath);
                            // If a ".error" copy of the chapter file exists, the report points at
                            // that copy instead.
                            if (FILE.isExist(filePath + ".error")) {
                                filePath = filePath + ".error";
                            }
                            params.put("chapPath", filePath);
                            params.put("scene_reason_code", String.valueOf(error.code));
                            params.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            params.put("scene_reason", String.valueOf(4));
                            ReportManager.report(ReportField.OPEN_BOOK, params);
                        }
                    }
                    reloadFeeChapter(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112: {
                int chapId = PATH.getChapIDByChapPathName((String) msg.obj);
                // A failure for the awaited chapter shows a toast and clears the wait. A failure
                // for any other chapter posts 118, which this handler consumes without action. The
                // engine is told of the failure either way.
                if (chapId == this.currentPage) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    this.currentPage = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                this.layoutCore.notifyDownLoadChapFinish(false);
                break;
            }
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            // These codes are consumed with no action, so they never reach the base handler.
            case 117:
            case 118:
            case 363:
            case 450:
            case 1000:
            case 90039:
            case 90040:
            case 90059:
            case 90060:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DOWNLOAD_INFO download_info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                // Progress is shown only for the chapter file of the last request, whose path ends
                // with "<bookId>/c-<lastRequestCode>.zycp", and only when it is over 150000 bytes.
                // That also keeps the divisor at 1500 or more. Percent is curr / (total / 100) in
                // integer math: 50000 of 200000 gives 50000 / 2000 = 25.
                if (this.lastRequestCode > 0) {
                    String tag = this.bookId + "/c-" + this.lastRequestCode + ".zycp";
                    if (!(download_info == null || TextUtils.isEmpty(download_info.filePathName)
                        || !download_info.filePathName.endsWith(tag) || download_info.fileTotalSize <= 150000)) {
                        if (download_info.downloadStatus == 1 || download_info.downloadStatus == 4) {
                            APP.showProgressDialog(
                                "\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 " + download_info.fileCurrSize / (download_info.fileTotalSize / 100) + "% ");
                        }
                    }
                }
                if (this.bottomBar != null) {
                    this.bottomBar.refreshItem(download_info.filePathName);
                    break;
                }
                break;
            }
            case 122:
                if (this.bottomBar != null) {
                    this.bottomBar.notifyDataChanged();
                    break;
                }
                break;
            case 123:
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj) + getResources().getString(R.string.download_complete));
                break;
            case 124:
                if (this.bottomBar != null) {
                    this.bottomBar.refreshItem((String) msg.obj);
                    break;
                }
                break;
            case 141:
                if (fillCatalog()) {
                    insertChapPageAdv();
                    // The catalog is flagged as updated only when msg.obj is Boolean true.
                    if (msg.obj != null && (msg.obj instanceof Boolean) && ((Boolean) msg.obj).booleanValue()) {
                        this.layoutCore.setCatalogUpdated();
                        break;
                    }
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                this.currentPage = -1;
                break;
            case 300:
                this.layoutCore.onRefreshPage(false);
                break;
            case 309:
                if (!(this.highLighter == null || this.book == null)) {
                    this.highLighter.setBookMarks(this.book.getBookMarks());
                }
                break;
            case 361:
                Ebk3Manager.getInstance().startDownload(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                // currentPage is set to the chapter being fetched so that 111, 112 and 250 can
                // match its result.
                int bookID = this.book.getBookItem().mBookID;
                int chapID = ((Integer) msg.obj).intValue();
                PATH.getChapPathName(bookID, chapID);
                this.currentPage = chapID;
                Ebk3Manager.getInstance().setDownloadMode(bookID, 1);
                // Any running download of this chapter is cancelled before the new one starts.
                Ebk3Manager.getInstance().cancelDownload(PATH.getChapPathName(bookID, chapID));
                String taskId = Ebk3Manager.getInstance().startDownload(bookID, chapID, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), taskId);
                break;
            }
            case 405:
                hideProgressDialog();
                if (!isSpecialBook() || !this.isSerializedEpub) {
                    finish();
                }
                break;
            case 406:
                hideProgressDialog();
                if (!isSpecialBook() || !this.isSerializedEpub) {
                    finish();
                }
                break;
            case 410:
                this.book.refresh();
                break;
            case 411:
                this.layoutCore.reloadChapterPatchItem(false);
                scheduleRefresh();
                break;
            case 413: {
                if (isFinishing()) {
                    return true;
                }
                if (this.book == null || this.book.getBookItem() == null) {
                    return true;
                }
                // isDownloading lets a later -119 reset this state and close the book.
                this.isDownloading = true;
                this.hasShownDialog = true;
                int tmpBookId = this.book.getBookItem().mBookID;
                if (isSpecialBook()) {
                    // Special books need a chapter id of 1 or more before a token is requested.
                    if (this.drmChapterId < 1) {
                        return true;
                    }
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new ChapterFeeManager.DialogCancelListener() {
                        @Override
                        public void onCancel(Object Obj) {
                            super.onCancel(Obj);
                            if (!BookBrowserFragment.this.isSerializedEpub) {
                                BookBrowserFragment.this.finish();
                            }
                        }
                    }, null);
                    ChapFeeLogger.getInstance().append("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + tmpBookId + ",chapter=" + this.drmChapterId);
                    // When the token request ends, the dialog is hidden, and any book that is not
                    // a serialized epub is closed through finishOnAbort.
                    ChapterFeeManager.getInstance().requestToken(tmpBookId, this.drmChapterId, new TaskListener() {
                        @Override
                        public void onTaskFinish(TaskObservable taskObservable, boolean taskFinish, Object data) {
                            APP.hideProgressDialog();
                            if (!BookBrowserFragment.this.isSerializedEpub) {
                                BookBrowserFragment.this.finishOnAbort();
                            }
                        }
                    }, false);
                    break;
                }
                // Books that are not special open through the epub link built from the book id.
                this.linkHandler.openLink(getActivity(), this.book,
                    "iReaderEpub://book?bookid=" + tmpBookId);
                break;
            }
            case 451: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_RestMinder.class);
                if (!(this.book == null || this.book.getBookItem() == null)) {
                    intent.putExtra("bname", this.book.getBookItem().mName);
                    intent.putExtra("bid", this.book.getBookItem().mBookID);
                }
                startActivity(intent);
                // Any pending reminder is removed before a new one is scheduled. A time of 30
                // minutes gives 1800000 ms, and a time of 0 or less schedules none.
                getHandler().removeMessages(451);
                long interval = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (interval > 0) {
                    getHandler().sendEmptyMessageDelayed(451, interval * 60000);
                    break;
                }
                break;
            }
            case 600:
                BookCityWindowManager.getInstance().setWebCallback(this.webCallback);
                // The fee screen opens while TTS is running, or while the fragment is active with
                // the book view enabled. Otherwise the pending fee is cancelled.
                if (this.ttsController.isRunning() || (!isStoped() && this.bookView.isEnabled())) {
                    if (this.ttsController.isRunning()) {
                        this.ttsController.setInterrupted(false);
                        this.ttsController.pause();
                        this.ttsController.setInterrupted(true);
                    }
                    Intent intent1 = new Intent(getActivity(), ActivityFee.class);
                    intent1.putExtra("start_from", 1);
                    startActivityForResult(intent1, 4096);
                    // The book view stays disabled until the fee screen (request 4096) returns.
                    this.bookView.setEnabled(false);
                    if (!(this.bottomBar == null || this.bottomBar.orderView == null)) {
                        this.bottomBar.orderView.setEnabled(false);
                    }
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelPendingFee();
                }
                APP.hideProgressDialog();
                break;
            case 607:
                this.isSwitchingBook = true;
                break;
            case 627:
                // With no position or no network the message is consumed without hiding the
                // progress dialog. Every other path breaks, so nothing runs into 1141.
                if (TextUtils.isEmpty(this.currentPosition)) {
                    return true;
                } else if (Device.getNetType() == -1) {
                    return true;
                } else {
                    // The re-fee screen opens only while the fragment is active and the book view
                    // is enabled. Otherwise the pending fee is cancelled.
                    if (isStoped() || !this.bookView.isEnabled()) {
                        FeeManager.getInstance().cancelPendingFee();
                    } else {
                        Intent intent2 = new Intent(getActivity(), ActivityReFee.class);
                        intent2.putExtra("url", this.currentPosition);
                        startActivityForResult(intent2, 4097);
                        this.bookView.setEnabled(false);
                        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                    }
                    APP.hideProgressDialog();
                    break;
                }
            case 1141:
                // Serialized epubs hide the dialog before the finishing check, so it is hidden
                // even when the fragment is closing.
                if (this.isSerializedEpub) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                if (this.isOpenRetry) {
                    hideProgressDialog();
                    finishOnAbort();
                } else if (this.isSerializedEpub) {
                    // Book status is 1 when the serialized catalog is complete and 0 when it is
                    // not, and the engine gets the same flag.
                    if (fillSerializedCatalog()) {
                        insertChapPageAdv();
                        boolean serializedEpubCatalogFinished = ((CacheCheckableBook) this.book).isCatalogCompleted();
                        if (!(this.book.getBookItem() == null)) {
                            this.book.getBookItem().mBookOverStatus = serializedEpubCatalogFinished ? 1 : 0;
                        }
                        this.layoutCore.setCatalogStatus(serializedEpubCatalogFinished);
                        this.layoutCore.setCatalogUpdated();
                    }
                    showCloudProgressSync();
                }
                if (this.dialogHelper != null) {
                    // Zero width and height are passed when the root view is not present.
                    this.dialogHelper.update(this.mControl, this.book, this.layoutCore, this.configChanger.getRenderConfig(),
                        this.rootView != null ? this.rootView.getWidth() : 0, this.rootView != null ? this.rootView.getHeight() : 0);
                    break;
                }
                break;
            case 2000:
                if (msg.obj == null) {
                    return true;
                }
                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                // Only line select mode adds a highlight, in the stored color. The selection is
                // cleared in every mode.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        this.book.addHighlight((String) null, color);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                clearHighlightSelection();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                if (this.layoutCore == null) {
                    return true;
                }
                // The engine's highlight items are cleared first, and then the book's highlights
                // are reloaded.
                this.layoutCore.clearHighlightItems();
                this.book.reloadHighlights();
                if (this.mControl != null && this.layoutCore.isBookOpened()) {
                    resetHighlightView(true);
                }
                if (this.ideaManager != null) {
                    this.ideaManager.refresh();
                }
                showCloudProgressSync();
                break;
            case 7007:
                if (this.viewHighLight != null && msg.obj != null && (msg.obj instanceof TwoPointF)) {
                    this.viewHighLight.setPoints((TwoPointF) msg.obj, msg.arg1);
                }
                break;
            case 7008:
                if (this.viewHighLight != null) {
                    this.viewHighLight.invalidate();
                    break;
                }
                break;
            case 7009:
                logVisibilityChange(msg.arg1 == 1);
                break;
            case 8000:
                addHighLightView();
                break;
            case 8001:
                removeHighLightView();
                break;
            case 10101:
                String filename = (String) msg.obj;
                handleResourcePath(filename, false, true);
                break;
            case 10102:
                filename = (String) msg.obj;
                handleResourcePath(filename, true, false);
                break;
            case 90001:
                refreshBookState();
                break;
            case 90002:
                closeTxtView();
                break;
            case 90003:
                exitReading(false);
                break;
            case 90004:
                try {
                    finishOnAbort();
                    break;
                } catch (Throwable e3) {
                    e3.printStackTrace();
                    break;
                }
            case 90005:
                exitReading(true);
                break;
            case 90006:
                showFirstPageTip();
                break;
            case 90007:
                handleReachEnd(false);
                break;
            case 90008:
                handleReachEnd(true);
                break;
            case 90009:
                // A chapter is loaded on demand only for serialized epubs or when fontSize is at
                // most 2. Anything else fails the open with code 9 and closes.
                if (this.isSerializedEpub || this.fontSize <= 2) {
                    loadChapterByTurn(msg.arg1, msg.arg2);
                    break;
                }
                failOpenWithDetail(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                finish();
                break;
            case 90010:
                loadChapterByScroll(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                openBookmarkMenu(msg.arg1);
                break;
            case 90014:
                showAutoScroll();
                break;
            case 90016:
                if (!isSpecialBook()) {
                    loadBookInBackground(msg.arg1);
                }
                break;
            case 90017:
                enableScreenOn();
                break;
            case 90018:
                stopAutoRead();
                break;
            case 90019:
                adjustAutoScrollSpeed(-1);
                break;
            case 90020:
                adjustAutoScrollSpeed(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                onHighLightClick(msg.arg1);
                break;
            case 90024: {
                // The index passed on is 1-based: it is msg.obj's x plus 1 when present, else the
                // current chapter plus 1. For example, x = 0 gives 1.
                int chapterIndex = msg.obj != null ? ((JNIMessageInts) msg.obj).x + 1 : this.layoutCore.getChapIndexCur() + 1;
                onActionRectClick(msg.arg1, msg.arg2, chapterIndex, this.highlightRect);
                break;
            }
            case 90025:
                showActionPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90026:
                handleBookMessage((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showAudioPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90029:
                showVideoPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90030:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, this.highlightRect, false);
                break;
            case 90031:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, this.highlightRect, true);
                break;
            case 90032:
                handleImageMessage((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90034:
                notifyDividePageProgress(msg.arg1);
                break;
            case 90035:
                refreshInfobarAndFonts();
                break;
            case 90036: {
                JNIMessageInts messageInts = (JNIMessageInts) msg.obj;
                setHighlightRect(msg.arg1, msg.arg2, messageInts.x, messageInts.y);
                break;
            }
            case 90037:
                try {
                    dismissAdPopup();
                    // The ad popup is dismissed before the chapter end is handled. Any throwable
                    // is swallowed.
                    onReachChapterEnd(msg.arg1 == 1);
                    if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                        // The reset button is active only while the position differs from where
                        // the book opened.
                        this.readMenuBar.setResetButtonStatus(!this.book.getPosition().equals(this.book.getInitialPosition()));
                    }
                    if (this.readWidget != null) {
                        this.readWidget.onPaging();
                    }
                    break;
                } catch (Throwable e32) {
                    e32.printStackTrace();
                    break;
                }
            case 90038:
                increaseScrollLongCount();
                break;
            case 90041:
                this.ttsController.stop(BID.TTSStopBy.notRecord, false);
                // The TTS window's timeout is set to 0 before the window is dismissed.
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window != null && (window instanceof WindowReadTTS)) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    this.mControl.dissmiss(900000004);
                    break;
                }
                break;
            case 90042:
                this.ttsController.stop(BID.TTSStopBy.back, true);
                break;
            case 90043:
                this.ttsController.resume();
                break;
            case 90044:
                this.ttsController.pauseByUser();
                break;
            case 90045:
                this.ttsController.setInterrupted(false);
                this.ttsController.pause();
                this.ttsController.setInterrupted(true);
                break;
            case 90046:
                this.ttsController.restart();
                break;
            case 90047:
                this.ttsController.exit(true);
                break;
            case 90048:
                dispatchTtsEvent((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                if (this.guideHelper != null && this.guideHelper.isShowing()) {
                    this.guideHelper.dismiss();
                }
                // This acts as a toggle: a showing TTS window is dismissed, otherwise TTS is
                // shown.
                if (this.mControl.isShowing(900000004)) {
                    this.mControl.dissmiss(900000004);
                    break;
                }
                showTts(0);
                break;
            case 90050:
                loadChapterByTts(msg.arg1, msg.arg2);
                break;
            case 90052:
                if (this.galleryManager != null) {
                    this.galleryManager.showGallery(this.highlightRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (this.galleryManager != null) {
                    this.galleryManager.showGallery(this.highlightRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (this.galleryManager != null) {
                    this.galleryManager.showGallery(this.highlightRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                onTailAdEvent((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                ChapFeeLogger.getInstance().reset();
                // Special books pass the chapter as arg2 + 1. Other books pass the fixed value
                // -9527. The log is reset first so that it holds only this request.
                ChapFeeLogger.getInstance().append("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter=" + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                openChapter(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                requestDrmTimeStamp();
                break;
            case 90058:
                ChapFeeLogger.getInstance().reset();
                // Same chapter rule as 90056: arg2 + 1 for special books, -9527 otherwise.
                ChapFeeLogger.getInstance().append("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter=" + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                reopenChapter(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90062: {
                JNIMessageStrs split = (JNIMessageStrs) msg.obj;
                if (split != null) {
                    // str1 is the key and str2 the value, and a repeated key overwrites the
                    // earlier value.
                    this.extraParams.put(split.str1, split.str2);
                }
                break;
            }
            case 90064:
                showLinkPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90065:
                onAdClickEvent((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                // Config is reloaded before the render config is built, so the info bar height
                // comes from the stored settings.
                configMgr.load();
                RenderConfig config = configMgr.getReadConfig().buildRenderConfig();
                // the idea popup is centered horizontally and sits just above the info bar
                float left = (this.chapterIndex <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : this.chapterIndex
                    - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                float right = left + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
                float bottom;
                // With no stored position the popup sits on the bottom of the screen, above the
                // status bar when that bar is shown. Example: height 1920 with a 60 px bar gives
                // bottom 1860. With an info bar of 40, top is 1820.
                if (this.lastChapterIndex <= 0) {
                    bottom = DeviceInfor.DisplayHeight(getActivity())
                        - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0);
                } else {
                    bottom = this.lastChapterIndex;
                }
                float top = bottom - config.getInfoBarHeight();
                showIdeaPopup(new Rect((int) left, (int) top, (int) right, (int) bottom), false,
                    this.layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            case 90067: {
                // The resource is first downloaded to the version-0 path. The version is then read
                // from the file, and the file is renamed to the path for that version.
                final int resBookId = msg.arg1;
                int arg2 = msg.arg2;
                String downUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + resBookId;
                final String tmpFilePath = PATH.getSerializedEpubResPathName(resBookId, 0);
                ResDownloadTask downloadTask = new ResDownloadTask(resBookId, downUrl, tmpFilePath);
                DownloadManager.getInstance().addTask(downloadTask, new TaskListener() {
                    @Override
                    public void onTaskFinish(TaskObservable taskObservable, boolean taskFinish, Object data) {
                        APP.hideProgressDialog();
                        String filePath = "";
                        boolean renameRet = taskFinish;
                        String errMsg = "";
                        if (taskFinish) {
                            // A book that is not a serialized epub is closed when the download
                            // left no file while public resources exist for it.
                            if (!BookBrowserFragment.this.isSerializedEpub && !FILE.isExist(tmpFilePath)
                                && SerializedEpubUtil.hasPublicRes(resBookId)) {
                                BookBrowserFragment.this.finishOnAbort();
                                return;
                            }
                            int version = core.getSerialEpubPubResVersion(tmpFilePath);
                            filePath = PATH.getSerializedEpubResPathName(resBookId, version);
                            // This message is built before the rename, so it shows the state
                            // before the move. The second message, built on failure, shows the
                            // state after it.
                            errMsg = BookBrowserFragment.this.buildRenameErrorMessage(tmpFilePath, filePath, true);
                            renameRet = FILE.rename(tmpFilePath, filePath);
                            // A failed rename still counts as success when the versioned file is
                            // already there.
                            if (!renameRet) {
                                renameRet = FILE.isExist(filePath);
                            }
                            if (renameRet) {
                                if (BookBrowserFragment.this.isSerializedEpub) {
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                } else {
                                    BookBrowserFragment.this.finishOnAbort();
                                }
                            }
                        }
                        if (!renameRet) {
                            StringBuilder testMsg;
                            // On failure a serialized epub stays open and the engine is told the
                            // load failed. Other books report code 9 with the details and close.
                            if (BookBrowserFragment.this.isSerializedEpub) {
                                BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                return;
                            }
                            testMsg = new StringBuilder();
                            testMsg.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=").append(taskFinish);
                            if (taskFinish) {
                                testMsg.append(" \uff1b ").append(Util.testWriteFile());
                                testMsg.append(" \uff1b ").append(errMsg);
                                testMsg.append(" \uff1b ").append(BookBrowserFragment.this.buildRenameErrorMessage(tmpFilePath, filePath, false));
                            } else {
                                testMsg.append(" ; data=");
                                testMsg.append(data == null ? "null" : data.toString());
                            }
                            testMsg.append("::");
                            BookBrowserFragment.this.failOpenWithDetail(9, null, testMsg.toString());
                            BookBrowserFragment.this.finish();
                        }
                    }
                });
                break;
            }
            case 90069:
                if (this.ttsController != null) {
                    this.ttsController.stop(BID.TTSStopBy.notRecord, true);
                    // TTS stops first, and the engine jumps only when arg1 names a different
                    // chapter.
                    if (this.book.getChapterIndex() != msg.arg1) {
                        this.layoutCore.onGotoChap(msg.arg1);
                        break;
                    }
                }
                break;
            case 90070:
                stopAutoScroll();
                // The page turns only when the book's chapter differs from arg1.
                if (this.book.getChapterIndex() != msg.arg1) {
                    this.layoutCore.onNextPage(0, 0);
                    break;
                }
                break;
            case 90071:
                if (msg.obj != null) {
                    if (!(this.book == null || this.book.isLocalBook())) {
                        ReadOrder readOrder = (ReadOrder) msg.obj;
                        // The order is kept only for a non-local book and only when it belongs to
                        // the open book. The key joins the two ids as text: book 123, chapter 45
                        // gives "12345".
                        if (readOrder != null && readOrder.downloadInfo != null && readOrder.downloadInfo.bookId == this.book.getBookItem().mBookID) {
                            String key = String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId;
                            ReadOrder oldOrder = (ReadOrder) BookBrowserPresenter.sReadOrders.get(key);
                            if (oldOrder != null) {
                                BookBrowserPresenter.sReadOrders.remove(oldOrder);
                                // The new order takes over the old order's preview text unless
                                // that text is empty or the load-error marker.
                                if (!(TextUtils.isEmpty(oldOrder.mPreReadValue) || "fee_preview_load_error".equals(oldOrder.mPreReadValue))) {
                                    readOrder.mPreReadValue = oldOrder.mPreReadValue;
                                }
                            }
                            BookBrowserPresenter.sReadOrders.put(String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId, readOrder);
                            if (readOrder.downloadInfo != null && readOrder.chargingInfo != null && readOrder.chargingInfo.price > 0.0F) {
                                // feeUnit still being 0 means no priced order was seen yet. Only
                                // that first priced order reloads the fee chapter with -2.
                                boolean s_hasFeeChap = ((BookBrowserPresenter) this.mPresenter).feeUnit == 0;
                                ((BookBrowserPresenter) this.mPresenter).feeUnit = readOrder.downloadInfo.feeUnit;
                                if (s_hasFeeChap) {
                                    reloadFeeChapter(-2);
                                }
                            }
                            // A free chapter ends here: no preview is loaded and no chapter is
                            // reloaded.
                            if (readOrder.chargingInfo != null && readOrder.chargingInfo.price == 0.0F) {
                                return true;
                            }
                            // With no preview text, the preview is fetched when a URL exists.
                            // Otherwise the chapter is reloaded straight away. isPreReadLoading
                            // records which of the two happened.
                            if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                                if (!TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
                                    ((BookBrowserPresenter) this.mPresenter).isPreReadLoading = true;
                                    ((BookBrowserPresenter) this.mPresenter).loadPreRead(String.valueOf(readOrder.downloadInfo.bookId), readOrder);
                                    break;
                                }
                                ((BookBrowserPresenter) this.mPresenter).isPreReadLoading = false;
                                reloadFeeChapter(readOrder.downloadInfo.chapterId);
                                break;
                            }
                            ((BookBrowserPresenter) this.mPresenter).isPreReadLoading = true;
                            break;
                        }
                    }
                    return true;
                }
                return true;
            case 90072:
                if (!(this.book == null || this.book.isLocalBook())) {
                    int downloadBookId = msg.arg1;
                    if (downloadBookId == this.book.getBookItem().mBookID) {
                        int chapterId = msg.arg2;
                        String key = String.valueOf(downloadBookId) + chapterId;
                        ReadOrder readOrder = (ReadOrder) BookBrowserPresenter.sReadOrders.get(key);
                        // A preview that failed to load is stored as the load-error marker, so
                        // 90071 will not copy it into a later order. An order that already has
                        // preview text is left alone.
                        if (readOrder == null) {
                            ReadOrder errorOrder = new ReadOrder();
                            errorOrder.mPreReadValue = "fee_preview_load_error";
                            BookBrowserPresenter.sReadOrders.put(key, errorOrder);
                            reloadFeeChapter(chapterId);
                        } else if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                            readOrder.mPreReadValue = "fee_preview_load_error";
                            reloadFeeChapter(chapterId);
                        }
                    }
                }
                if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                return true;
            case 90073:
                try {
                    if (!(msg.obj == null || this.book == null || this.book.isLocalBook())) {
                        int chapterId = ((Integer) msg.obj).intValue();
                        reloadFeeChapter(chapterId);
                    }
                    break;
                } catch (Exception e4) {
                    return true;
                }
            case 910034:
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                // The guide is dismissed only when the one showing is type 19.
                if (this.guideHelper != null && this.guideHelper.getGuideType() == 19) {
                    this.guideHelper.dismiss();
                }
                break;
            case 920001:
                // The engine is told the chapter is ready only when no batch order is pending and
                // arg1 is 1. The pending flag is cleared in either case.
                if (!this.batchOrderPending && msg.arg1 == 1) {
                    this.layoutCore.notifyDownLoadChapFinish(true);
                }
                reloadFeeChapter(-1);
                this.batchOrderPending = false;
                break;
            case 920002:
                if (this.isOpenRetry) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                break;
            case 920003:
                // The dialog is skipped while a batch order is pending. Both cases then fall into
                // the 920004 handling.
                if (!this.batchOrderPending) {
                    APP.showProgressDialog(ToastStrings.dealingTip, new ChapterFeeManager.DialogCancelListener());
                }
                // falls through
            case 920004:
                if (!this.isSerializedEpub) {
                    finish();
                } else if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                break;
            case 920005:
                if (!this.isSerializedEpub) {
                    String content;
                    if (msg.obj == null) {
                        content = "";
                    } else {
                        content = String.valueOf(msg.obj);
                    }
                    // The failure text is cut to 3000 characters, so a 5000-character message
                    // keeps its first 3000.
                    failOpenWithDetail(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + (content.length() > 3000 ? content.substring(0, 3000) : content));
                    finish();
                } else {
                    this.layoutCore.onStopAutoScroll();
                    this.layoutCore.notifyDownLoadChapFinish(false);
                }
                if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                break;
            case 920008:
                closeNavigationBarIfNoWindow();
                break;
            case 920017:
                showDeleteContentDialog();
                break;
            case 920018:
                handleChapPackFee(msg);
                break;
            default:
                processed = false;
                break;
        }
        // Codes not handled above go to the base handler. Early returns of true skip it entirely.
        if (processed || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

}

package com.torbedor.iReader.read.ui;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ToastStrings;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmListener;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import ui.adapter.ChapterListWindow;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reading screen that receives callbacks from the native layout core (chapter patches, events,
 * token loading) and from the global EPUB font switch notice.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader,
    GlobalObserver.EpubFontSwitchObserver {
    public static boolean sEnabled;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    private boolean isCoverLoaded;
    private boolean hasShownDialog = false;
    private FrameLayout contentLayout;
    private JNIDividePageCallback dividePageCallback;
    private JNINavigationCallback navigationCallback;
    private ReadMenu_Bar readMenuBar;
    private BookHighLight bookHighLight;
    private HighLighter highLighter;
    private ViewHighLight viewHighLight;
    private boolean isBookOverStatus;
    private boolean isBookOpened;
    private boolean isBookLoaded;
    private boolean isFirstLoad = true;
    private int lastRequestCode = -1;
    private ChapterListWindow dialogHelper;
    private LayoutInflater layoutInflater;
    public static boolean dictTestMode = false;
    private boolean dictInstalled;
    private int drmTokenChapterId;
    private Rect highlightRect;
    public MotionEvent lastMotionEvent2 = null;
    public ReadBook book;
    public LayoutCore layoutCore;
    public BookView bookView;

    public boolean isSwitchingBook;
    public String bookPath;

    public ConfigChanger configChanger;

    private boolean isLayoutReady = false;
    private boolean isSerializedEpub;
    private String drmErrorTag;
    private boolean isOpenCancelled;

    public String bookIdText = "";

    /**
     * Holds the fragment only weakly, so this listener does not keep a closed fragment alive.
     * Changes to chapters other than the current one are ignored.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().layoutCore != null
                && chapterIds.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    class EventKeys {
        final static String CALLBACK_KEY = "callback";
        final static String DATA_KEY = "data";
        final static String BEFORE_CLOSE_KEY = "before_close";
        final static String LOCATION_KEY = "location";
    }

    /**
     * Cancelling counts as an open failure with code 2 and closes the hosting activity.
     */
    class CancelListener implements APP.ProgressListener {
        @Override
        public void onCancel(Object obj) {
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    /**
     * chapterID is zero-based here, while the file path, the download, lastRequestCode and the
     * core notice all use chapterID + 1. For example, chapterID 4 looks up and downloads chapter
     * 5. If that chapter file already exists, nothing is downloaded.
     */
    private void turnToChapter(final int bookID, final int chapterID) {
        // 本地有章节内容则直接调用 jni 继续阅读
        String fileName = PATH.getSerializedEpubChapPathName(bookID, chapterID + 1);
        if (FILE.isExist(fileName)) {
            if (!isSerializedEpub) {
                // Non-serialized books leave through finishOnAbort even when the chapter file is
                // present.
                finishOnAbort();
            } else {
                drmErrorTag = "onSerializedEpubJNITurnChap.isExist";
                //通知JNI继续阅读
                notifyChapterDownloaded(bookID, chapterID + 1, false);
                //刷新
                reloadFeeChapter(chapterID + 1);
            }
            return;
        }
        tracker.ChapFeeTracker.getInstance().reset();
        tracker.ChapFeeTracker.getInstance().log(
            "chapFee,onSerializedEpubJNITurnChap,bookId=" + bookID + ",chapter=" + (chapterID + 1));
        //下载章节内容
        lastRequestCode = chapterID + 1;
        download.SyncManager.getInstance().downloadChapter(bookID, chapterID + 1, new observer.ReadStyleManager() {
            @Override
            public void onUpdate(observer.TaskObservable t, boolean success, Object obj) {
                lastRequestCode = -1;
                APP.hideProgressDialog();
                boolean isSuccess = success;
                if (success) {
                    String fileName = PATH.getSerializedEpubChapPathName(bookID, chapterID + 1);
                    // A finished task still counts as failed unless the chapter file is actually
                    // on disk.
                    isSuccess = FILE.isExist(fileName);
                    if (isSuccess) {
                        if (!isSerializedEpub) {
                            finishOnAbort();
                        } else {
                            drmErrorTag = "onSerializedEpubJNITurnChap.chapFee";
                            //通知JNI继续阅读
                            notifyChapterDownloaded(bookID, chapterID + 1, false);
                            //刷新
                            reloadFeeChapter(chapterID + 1);
                        }
                    }
                }
                // A non-serialized book closes the screen on failure. A serialized EPUB stays
                // open, leaves auto-scroll and tells the core the download failed.
                if (!isSuccess) {
                    if (!isSerializedEpub) {
                        if (!isOpenCancelled) {
                            String msg = "on onSerializedEpubJNITurnChap -- taskFinish=" + success;
                            if (!success) {
                                msg += ", data=" + (obj == null ? "null" : obj.toString());
                            }
                            failOpenWithDetail(9, null, msg + "::");
                        }
                        finish();
                    } else {
                        APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                        //退出自动翻页状态
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                }
            }
        }, false);
        // The dialog is shown after the download is queued. Cancelling it sets isOpenCancelled,
        // which keeps the later failure of a non-serialized book from being reported.
        showProgressDialog(ToastStrings.openingTip, new download.SyncManager.SyncCancelListener() {
            @Override
            public void onCancel(Object param) {
                isOpenCancelled = true;
                super.onCancel(param);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
                lastRequestCode = -1;
            }
        }, null);
    }

    public final void gotoChapter(int chapId) {
        book.gotoChapter(chapId);
    }

    private final void openChapter(int bookID, int chapterID) {
        openChapterWithDrm(bookID, chapterID, false);
    }

    private final void reopenChapter(int bookID, int chapterID) {
        openChapterWithDrm(bookID, chapterID, true);
    }

    /**
     * @param isTokenExpire 是否是token失效引起的重新加载
     */
    private final void openChapterWithDrm(final int bookID, final int chapterID, final boolean isTokenExpire) {
        if (isSerializedEpub) {
            // Reset on every attempt so a cancel from an earlier attempt does not suppress this
            // attempt's failure report.
            isOpenCancelled = false;
            showProgressDialog(getResources().getString(R.string.opening_tip), new download.SyncManager.SyncCancelListener() {
                @Override
                public void onCancel(Object param) {
                    isOpenCancelled = true;
                    super.onCancel(param);
                }
            }, null);
        }
        book.getBookItem().mBookID = bookID;
        // 首先检查网络情况.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            failOpenWithCode(6);
            getHandler().sendEmptyMessage(405);
        } else {
            boolean isDrmed = false;
            if (isSpecialBook()) {
                isDrmed = (drmTokenChapterId == chapterID);
            } else {
                isDrmed = dictInstalled;
            }
            if (isDrmed) {
                hideProgressDialog();
                failOpenWithCode(8);
                getHandler().sendEmptyMessage(405);
                // For special books, the report carries the core's last error plus the open error
                // and drmErrorTag. drmErrorTag names the step that last notified the core.
                if (tracker.BookFileChecker.shouldReport(bookPath)) {
                    ZLError lastError = null;
                    ArrayMap<String, String> originReportData = new ArrayMap<>();
                    originReportData.put("book_id", String.valueOf(bookID));
                    originReportData.put("bookPath", bookPath);
                    if (isSpecialBook()) {
                        lastError = layoutCore.getLastError();
                        originReportData.put("serialized_epub_mark", String.valueOf(1));
                        originReportData.put("chapter_id", String.valueOf(chapterID));
                    } else {
                        lastError = layoutCore.getOpenError();
                    }
                    if (lastError != null) {
                        originReportData.put("scene_reason_code", String.valueOf(lastError.code));
                        String errorMsg = lastError.toString();
                        if (isSpecialBook()) {
                            errorMsg = "getLastError=" + errorMsg + " ; getOpenError=" +
                                (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()) + " ; " +
                                drmErrorTag;
                        }
                        originReportData.put("error_msg", errorMsg);
                    }
                    originReportData.put("scene_reason", String.valueOf(3));
                    // Serialized EPUB chapter loads report "0" and go to ChapFeeTracker; book
                    // opens report "1" through ReportManager.
                    originReportData.put("isOpenBook", isSerializedEpub ? "0" : "1");
                    if (isSerializedEpub) {
                        tracker.ChapFeeTracker.getInstance().report(originReportData);
                    } else {
                        ReportManager.report(ReportField.OPEN_BOOK, originReportData);
                    }
                }
            } else {
                tracker.ChapFeeTracker.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookID + ",chapter=" + chapterID);
                //需要证书
                download.DrmTokenTask task = new download.DrmTokenTask(bookID, chapterID, isTokenExpire);
                download.DownloadManager.getInstance().addTask(task, new observer.ReadStyleManager() {
                    @Override
                    public void onUpdate(observer.TaskObservable t, boolean taskFinish, Object obj) {
                        hideProgressDialog();
                        if (taskFinish) {
                            // 下载&&保存证书成功.
                            try {
                                if (isSpecialBook()) {
                                    // Remembering the chapter sends the next request for this same
                                    // chapter down the code-8 failure path above.
                                    drmTokenChapterId = chapterID;
                                    if (isSerializedEpub) {
                                        drmErrorTag = "onJNIEventDRMTokenInner,chapterId=" + chapterID;
                                        //通知JNI继续阅读
                                        notifyChapterDownloaded(bookID, chapterID, true);
                                    } else {
                                        openBook2(chapterID);
                                    }
                                } else {
                                    // From now on, requests for non-special books take the code-8
                                    // failure path above.
                                    dictInstalled = true;
                                    getHandler().sendEmptyMessage(410);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getHandler().sendEmptyMessage(405);
                            }
                        } else if (obj instanceof DrmResultInfo) {
                            DrmResultInfo resultInfo = (DrmResultInfo) obj;
                            // 20708 goes to handleDrmError only, with no failure report and no 405
                            // message.
                            if (20708 == resultInfo.code) {
                                handleDrmError(resultInfo);
                            } else { // 证书获取失败.
                                failOpen(resultInfo.code, resultInfo.msg);
                                getHandler().sendEmptyMessage(405);
                                // Cancelled opens and the listed result codes are not reported.
                                if (!isOpenCancelled && tracker.BookFileChecker.shouldReport(bookPath) &&
                                    resultInfo.code != -9527 &&
                                    resultInfo.code != 20706 &&
                                    resultInfo.code != 20707 &&
                                    resultInfo.code != 20704
                                    ) {
                                    ArrayMap<String, String> originReportData = new ArrayMap<>();
                                    originReportData.put("book_id", getBookIdStr());
                                    if (isSpecialBook()) {
                                        originReportData.put("serialized_epub_mark", String.valueOf(1));
                                        originReportData.put("chapter_id", String.valueOf(chapterID));
                                    }
                                    originReportData.put("bookPath", bookPath);
                                    originReportData.put("scene_reason_code", String.valueOf(resultInfo.code));
                                    originReportData.put("error_msg", resultInfo.msg);
                                    originReportData.put("scene_reason", String.valueOf(2));
                                    originReportData.put("isOpenBook", isSerializedEpub ? "0" : "1");
                                    if (isSerializedEpub) {
                                        tracker.ChapFeeTracker.getInstance().report(originReportData);
                                    } else {
                                        ReportManager.report(ReportField.OPEN_BOOK, originReportData);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // 设置 DRM 时间：优先使用服务器时间，失败时改用手机时间
    private boolean syncDrmTime(String timeStamp, String errorMsg) {
        String data = "";
        // Starting at -1 forces the phone-time fallback when no server timestamp is given.
        int coreResult = -1;
        // 网络获取的时间.
        if (!StringUtil.isEmpty(timeStamp)) {
            coreResult = core.setMemTime(timeStamp);
            if (coreResult != 0) {
                data += "setMemTime=" + coreResult + ",timeStamp=" + timeStamp;
            }
        }
        // 如果错误, 在尝试以手机时间为准.
        if (coreResult != 0) {
            long time = System.currentTimeMillis() / 1000;
            coreResult = core.setPhoneCurtTime(time);
            if (coreResult != 0) {
                data += " ; setPhoneCurtTime=" + coreResult + ",curTime=" + time;
            }
        }
        if (coreResult == 0) {
            if (isSpecialBook()) {
                if (!isSerializedEpub) {
                    finishOnAbort();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            failOpenWithCode(7);
            getHandler().sendEmptyMessage(406);
            // error_msg gathers each failed core result, the stored service time and the caller's
            // message, joined with " ; ".
            data += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "");
            data += " ; " + errorMsg;
            ArrayMap<String, String> originReportData = new ArrayMap<>();
            originReportData.put("book_id", getBookIdStr());
            originReportData.put("bookPath", bookPath);
            originReportData.put("error_msg", data);
            originReportData.put("scene_reason", String.valueOf(8));
            originReportData.put("isOpenBook", isSerializedEpub ? "0" : "1");
            if (isSerializedEpub) {
                tracker.ChapFeeTracker.getInstance().report(originReportData);
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, originReportData);
            }
        }
        return coreResult == 0;
    }

    /**
     * With no network, phone time is used at once. isBookOverStatus holds the result of the last
     * syncDrmTime run from onComplete; while it is true, this fails with code 7 without asking the
     * server.
     */
    private final void requestDrmTimeStamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // 首先检查网络情况.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            syncDrmTime(null, "NET_TYPE_INVALID=true");
        } else if (isBookOverStatus) {
            failOpenWithCode(7);
            getHandler().sendEmptyMessage(406);
        } else {
            DRMHelper helper = new DRMHelper();
            helper.setDrmListener(new DrmListener() {
                @Override
                public void onError(final String errorMsg) {
                    // DRMHelper results are handled on the UI thread before the core or the
                    // handler is touched.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            // An empty error message is dropped, so neither the fallback nor a
                            // failure follows it.
                            if (!TextUtils.isEmpty(errorMsg)) {
                                // Long messages are cut to 500 characters before they reach the
                                // report.
                                syncDrmTime(null, "onError=" + (errorMsg.length() > 500 ? errorMsg.substring(0, 500) : errorMsg));
                            }
                        }
                    });
                }

                @Override
                public void onComplete(final String timeStamp) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBookOverStatus = syncDrmTime(timeStamp, "onComplete");
                        }
                    });
                }

            });
            helper.requestTimeStamp();
        }
    }

    /**
     * Shows the menu only when the highlight row exists and highlightRect has been set. The rect's
     * corners become the two anchor points.
     */
    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
        if (bookHighLight != null && highlightRect != null) {
            TwoPointF textPos = new TwoPointF();
            textPos.mPoint1 = new PointF(highlightRect.left, highlightRect.top);
            textPos.mPoint2 = new PointF(highlightRect.right, highlightRect.bottom);
            showHighlightMenu(textPos, true, true);
        }
    }

    private final void onActionRectClick(int keyId, int type, int keyType, Rect rect) {
        showIdeaPopup(rect, true, keyId, keyType, type);
    }



    /**
     * The overlay takes bookView's measured size, so bookView must already be measured. It is
     * added only when bookView has a parent.
     */
    private final void addHighLightView() {
        bookHighLight = null;
        viewHighLight = new ViewHighLight(getActivity().getApplicationContext(), getHandler(), highLighter, layoutCore, true, bookView.getMeasuredWidth(),
                                          bookView.getMeasuredHeight());
        ViewGroup parent = (ViewGroup) bookView.getParent();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (parent != null) {
            parent.addView(viewHighLight, params);
            viewHighLight.invalidate();
        }

    }

    private final void removeHighLightView() {
        if (viewHighLight != null) {
            ViewGroup parent = (ViewGroup) viewHighLight.getParent();
            if (parent != null) {
                parent.removeView(viewHighLight);
            }
            mControl.dissmiss(900000003);
        }
        // Cleared on every call, so the method can safely run more than once.
        viewHighLight = null;
    }

    private final void logVisibilityChange(boolean visible) {
        LOG.E("LOG", "setVisibility:" + visible);
    }

    /**
     * The count stops at 3: once 3 is stored, the next call computes 4 and stores nothing.
     */
    private final void increaseScrollLongCount() {
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        if (++count <= 3) {
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    /**
     * Divide-page end is signalled only after the infobar refresh and the missing-font check.
     */
    private final void refreshInfobarAndFonts() {
        layoutCore.onRefreshInfobar();
        if (book.isFontCheckNeeded()) {
            String[] unSupport = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSupport);
            if (unSupport != null) {
                for (int i = 0; i < unSupport.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupport[i]);
                }
            }
            showLostFontsDialog(unSupport);

        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        }
    }

    private final void notifyDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    private final void notifyDividePageProgress(int progress) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(progress);
        }

    }

}

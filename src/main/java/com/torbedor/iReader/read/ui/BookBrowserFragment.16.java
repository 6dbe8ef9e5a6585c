package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.torbedor.ad.AdManager;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import es.BookFileChecker;
import java.util.Map;

/**
 * Reader screen fragment. It receives callbacks from the native layout core (link taps, chapter
 * loads, token loading, EPUB font switches) and turns them into UI actions, chapter downloads and
 * analytics events.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver {

    public static boolean sReading;
    public static final String DICT = "dict";
    public static boolean sNeedReload = false;
    private String adId;
    private boolean opened;
    private TtsController ttsController;
    private BookLinkHandler linkHandler;
    private Relation relation;
    private BookVideoController mAdPopup;
    private BookFloatPanel floatPanel;
    private BookAudioController audioView;
    private FrameLayout contentLayout;
    public boolean isActive;
    private boolean chapterEndAdShown;
    private boolean batchOrderPending;
    private Activity_BookBrowser_TXT activity;
    private IReadWidget readWidget;
    private IAdView pageAdView;
    private IAdView chapterEndAdView;
    private boolean hasPageAd;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public ReadBook book;
    public String bookPath;
    private int currentPage;
    private Rect highlightRect;
    private boolean isPaused;
    public MotionEvent lastTouchEvent = null;
    public String extraInfo = "";
    private boolean isAdShown = false;
    private boolean specialChecked = false;

    private final void handleBookMessage(JNIMessageStrs msg) {
        if (linkHandler == null || book == null || book.getBookItem() == null) {
            return;
        }

        if (!TextUtils.isEmpty(msg.str1)) {
            int currentChapterIndex = book.getChapIndex();
            // In effect mode 3 the chapter index comes from currentPage. That is the chapter most
            // recently requested by a load method, not the book's own chapter index.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                currentChapterIndex = currentPage;
            }
            // Named commands return here. Only other non-empty strings fall through to the
            // scheme-prefix dispatch below.
            if ("fee_reload".equals(msg.str1)) {
                mPresenter.reloadChapter(String.valueOf(book.getBookItem().mBookID), currentChapterIndex);
                return;
            } else if ("chapter_order".equals(msg.str1)) {
                loadChapterByTurn(book.getBookItem().mBookID, currentChapterIndex);
                Map<String, String> event = new ArrayMap<>();
                event.put("page_type", "reading");
                event.put("page_name", String.valueOf(book.getBookItem().mName));
                event.put("page_key", String.valueOf(book.getBookItem().mBookID));
                event.put("cli_res_type", "buy_chapter");
                event.put("cli_res_name", "购买本章");
                event.put("block_type", "inset_page");
                event.put("block_name", "章节插页");
                BEvent.clickEvent(event, true, null);
                return;
            } else if ("batch_order".equals(msg.str1)) {
                showBatchOrder(0);
                // The pending batch-order flag is cleared once the batch purchase panel has been
                // shown from the inset page.
                batchOrderPending = false;
                Map<String, String> event = new ArrayMap<>();
                event.put("page_type", "reading");
                event.put("page_name", String.valueOf(book.getBookItem().mName));
                event.put("page_key", String.valueOf(book.getBookItem().mBookID));
                event.put("cli_res_type", "buy_batch");
                event.put("cli_res_name", "批量购买");
                event.put("block_type", "inset_page");
                event.put("block_name", "章节插页");
                BEvent.clickEvent(event, true, null);
                return;
            } else if ("ad_button_href".equals(msg.str1)) {
                if (BookBrowserPresenter.readOrderMap != null && BookBrowserPresenter.readOrderMap.size() > 0) {
                    // Orders are keyed by book ID followed by the 1-based chapter number, joined
                    // as text. For example, book 1234 at chapter index 4 looks up "12345".
                    ReadOrder order = BookBrowserPresenter.readOrderMap.get(String.valueOf(book.getBookItem().mBookID) + (currentChapterIndex + 1));
                    if (order != null && order.mAdInfo != null && !TextUtils.isEmpty(order.mAdInfo.mUrl)) {
                        UrlRouter.open(order.mAdInfo.mUrl, "");
                        return;
                    }
                }
                return;
            }
        }

        if (msg.str1.startsWith("iReaderChapAdv://")) {
            ArrayMap<String, String> args = DeviceInfor.getBaseParams(getActivity());
            args.put("p1", Account.getInstance().getP1());
            args.put("user", Account.getInstance().getUserName());
            args.put("type", String.valueOf(2));
            args.put("adid", adId);
            // Position ID takes the form "<bookId>_pos_<chapIndex>", e.g. "1234_pos_4".
            args.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapIndex());
            AdManager.getInstance().onAdEvent(getActivity(), 1, args);
            linkHandler.openAdUrl(getActivity(), msg.str1);
        } else if (msg.str1.startsWith("iReaderGiftSend://1") ||
                msg.str1.startsWith("iReaderGiftSend://2")) {
            linkHandler.sendGift(getActivity(), msg.str1,
                    book.getBookItem().mBookID, book.getBookItem().mName, book.getChapIndex());
        } else if (msg.str1.startsWith("iReaderDianZhan://")) {
            if (book instanceof EpubBook) {
                // likeChapter takes a 1-based chapter ID. The patch item is then reloaded and a
                // refresh scheduled, so the page shows the new like state.
                int chapId = book.getChapIndex() + 1;
                ((EpubBook) book).likeChapter(chapId);
                layoutCore.reloadChapterPatchItem(false);
                scheduleRefresh();
            }
        } else if (msg.str1.startsWith("iReaderComment://")) {
            openBbsDelayed();
        } else if (msg.str1.startsWith("iReaderAdInsert://")) {
            // Only one page ad is loaded. Later insert links are ignored while one is present.
            if (!hasPageAd) {
                mPresenter.loadAd(pageAdView, msg.str1);
            }
        } else if (msg.str1.startsWith("iReaderAdChapterEnd://")) {
            if (!chapterEndAdShown) {
                mPresenter.loadAd(chapterEndAdView, msg.str1);
            }
        } else {
            linkHandler.openUrl(getActivity(), book, msg.str1);
            // The URL is opened first for every other scheme. Video-ad links also report an ad
            // event, with type 1 where chapter ads use type 2.
            if (msg.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
                params.put("p1", Account.getInstance().getP1());
                params.put("user", Account.getInstance().getUserName());
                params.put("type", String.valueOf(1));
                params.put("adid", adId);
                params.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapIndex());
                AdManager.getInstance().onAdEvent(getActivity(), 1, params);
            }
        }
    }

    /**
     * A new audio controller is created on each call. onClose drops the reference so a closed
     * player is not reused.
     */
    private final void showAudioPanel(JNIMessageStrs msg, Rect audioRect) {
        audioView = new BookAudioController(getActivity(), contentLayout, book);
        audioView.setListener(new BookAudioController.PlayStateListener() {
            @Override
            public void onClose() {
                audioView = null;
            }

            @Override
            public void onStart() {
            }
        });

        audioView.play(msg.str1);
    }

    private final void showVideoPanel(JNIMessageStrs msg, Rect videoRect) {
        // Any existing video popup is dismissed first, so at most one video controller is held in
        // mAdPopup.
        dismissAdPopup();
        mAdPopup = new BookVideoController(getActivity(), book, contentLayout, videoRect);
        mAdPopup.setCallback(new PageCallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onClose() {
                // Restores the reading pendant that is hidden when playback starts.
                mAdPopup = null;
                if (readWidget != null) {
                    readWidget.showReadingPendantView();
                }
            }

            @Override
            public void onStart() {
            }
        });
        if (readWidget != null) {
            readWidget.hideReadingPendantView();
        }
        mAdPopup.play(msg.str1);
    }

    private final void showActionPanel(JNIMessageStrs msg, Rect actionRect) {
        // A null message is ignored.
        if (msg != null) {
            String url = msg.str1;
            onActionClick(url, actionRect, null);
        }
    }

    private final void showLinkPanel(JNIMessageStrs msg, Rect actionRect) {
        String url = msg.str1;
        onLinkClick(url, actionRect);
    }

    private final void handleImageMessage(JNIMessageStrs msg, Rect imageRect) {

    }

    /**
     * The rect is created on first use and then reused on each call.
     */
    private final void setHighlightRect(int left, int top, int right, int bottom) {
        if (highlightRect == null) {
            highlightRect = new Rect();
        }

        highlightRect.left = left;
        highlightRect.top = top;
        highlightRect.right = right;
        highlightRect.bottom = bottom;
    }

    private final void enableScreenOn() {
        // Forcing screen-on and cancelling the pending off-screen runnable keeps the display lit
        // until screen-on is released.
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
    }

    private final void stopAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();

        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(0));
            // The stored speed is reported inverted as 101 - speed. Speed 100 sends 1 and speed 1
            // sends 100.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            // Analytics failures are swallowed, so auto-read still stops if reporting throws.
            BEvent.event("bkmu08", map);
        } catch (Exception e) {
        }

        // The navigation bar is closed 300 ms after the stop, once the toast and dialog dismissal
        // have run.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private final void dispatchTtsEvent(JNIMessageStrs msg, int dirction, int y) {
        ttsController.handleMessage(msg, dirction, y);
    }

    private final void loadBookInBackground(final int bookId) {
        // A bookId of 0 keeps the book's current ID.
        if (bookId != 0) {
            book.getBookItem().mBookID = bookId;
        }
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, possibly after the fragment has finished. The book
                // and fragment state are re-checked here before syncing.
                if (book != null && !isFinishing()) {
                    book.syncBookInfo(false);
                }
            }
        });

    }

    /**
     * Special books go through turnToChapter. Otherwise a cached chapter file is appended at once,
     * and a missing one is downloaded behind a progress dialog.
     */
    private final void loadChapterByTurn(int bookId, int chapId) {
        if (isSpecialBook()) {
            turnToChapter(bookId, chapId);
            return;
        }

        String chapPathName = PATH.getChapPathName(bookId, chapId);
        if (FILE.isExist(chapPathName)) {
            ZLError error = new ZLError();
            boolean success = layoutCore.appendChap(chapPathName, book.getBookItem().mType, error);
            // The core is always told the outcome of the append, success or not, so it can
            // continue or stop.
            layoutCore.notifyDownLoadChapFinish(success);

            // Append failures are reported only when the checker allows it, and never for error
            // code 205.
            if (BookFileChecker.shouldReport(bookPath) && !success && error.code != 205) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdStr());
                params.put("bookPath", bookPath);
                // If a ".error" copy of the chapter file exists, its path is reported instead of
                // the original.
                params.put("chapPath", FILE.isExist(chapPathName + ".error") ? (chapPathName + ".error") : (chapPathName));
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportManager.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            // Recorded so effect mode 3 resolves to this chapter in handleBookMessage.
            currentPage = chapId;
            // Any existing task for this path is removed before the download is requested again.
            Ebk3Manager.getInstance().removeTask(chapPathName);
            Ebk3Manager.getInstance().download(bookId, chapId, 0);
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new LoadCancelListener(), chapPathName);
        }
    }

    private final void loadChapterByScroll(int bookId, int chapId) {
        LOG.E("LOG", "CHapID:" + chapId);
        if (isSpecialBook()) {
            turnToChapter(bookId, chapId);
            return;
        }

        String chapPathName = PATH.getChapPathName(bookId, chapId);
        if (FILE.isExist(chapPathName)) {
            ZLError error = new ZLError();
            boolean success = layoutCore.appendChap(chapPathName, book.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(success);

            if (BookFileChecker.shouldReport(bookPath) && !success && error.code != 205) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdStr());
                params.put("bookPath", bookPath);
                params.put("chapPath", FILE.isExist(chapPathName + ".error") ? (chapPathName + ".error") : (chapPathName));
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportManager.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            // With no network (type -1), nothing is downloaded. Auto scroll stops and the core
            // gets a failed load.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
            } else {
                currentPage = chapId;
                // The scroll and TTS variants set download mode 1 before downloading; the
                // page-turn variant does not.
                Ebk3Manager.getInstance().setDownloadMode(bookId, 1);
                Ebk3Manager.getInstance().removeTask(chapPathName);
                String filename = Ebk3Manager.getInstance().download(bookId, chapId, 0);
                // The dialog parameter is the file name returned by download. LoadCancelListener
                // receives it back to remove that task.
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new LoadCancelListener(), filename);
            }
        }
    }

    private final void loadChapterByTts(int bookId, int chapId) {
        LOG.E("LOG", "CHapID:" + chapId);

        if (isSpecialBook()) {
            turnToChapter(bookId, chapId);
            return;
        }

        String chapPathName = PATH.getChapPathName(bookId, chapId);
        if (FILE.isExist(chapPathName)) {
            ZLError error = new ZLError();
            boolean success = layoutCore.appendChap(chapPathName, book.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(success);

            if (BookFileChecker.shouldReport(bookPath) && !success && error.code != 205) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdStr());
                params.put("bookPath", bookPath);
                params.put("chapPath", FILE.isExist(chapPathName + ".error") ? (chapPathName + ".error") : (chapPathName));
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportManager.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                // Without network the TTS variant stops reading aloud instead of stopping auto
                // scroll.
                ttsController.stop();
            } else {
                currentPage = chapId;
                Ebk3Manager.getInstance().setDownloadMode(bookId, 1);
                Ebk3Manager.getInstance().removeTask(chapPathName);
                String filename = Ebk3Manager.getInstance().download(bookId, chapId, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new LoadCancelListener(), filename);
            }
        }
    }

    /**
     * Cancel handler for the chapter-loading dialog. Its parameter must be the String path given
     * to showProgressDialog. It removes that download, stops auto scroll and reports a failed load
     * to the core.
     */
    class LoadCancelListener implements APP.ProgressListener {
        @Override
        public void onCancel(Object param) {
            Ebk3Manager.getInstance().removeTask((String) param);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}

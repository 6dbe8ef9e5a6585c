package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import bookmark.BookMarkManager;
import chapterdownload.ChapterDownloadManager;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.cloud3.vo.IRemoteLoaded;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3TaskManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reader fragment that also receives callbacks from the native layout core (chapter patch loading,
 * events and token loading) and EPUB font switch notifications.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback,
        JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean sEnabled;

    public static boolean dictTestMode = false;

    private String bookId;

    private boolean isBookOpened;

    private boolean isIdeaPending;

    private HighLighter highLighter;

    private TtsController ttsController;
    private MagazineListPanel bottomBar;
    private int bottomOffset;
    private IdeaManager ideaManager;
    private boolean isIdeaLoaded;

    private boolean isBrightnessChanged;
    private boolean cloudProgressPending;

    private FrameLayout contentLayout;

    private String bookFilePath;

    private GuideHelper guideHelper;
    private CloudBook2 cloudBook;

    public boolean isSwitchingBook;

    private boolean batchOrderPending;

    private Activity_BookBrowser_TXT activity;

    public LayoutCore layoutCore;

    public ConfigChanger configChanger;

    public BookView bookView;

    public ReadBook book;

    public String bookName;

    private boolean isPaused;

    private int lastChapterIndex = -1;

    private boolean hasShownDialog = false;

    boolean isRefreshing = false;

    /**
     * String keys shared by event payloads, so senders and receivers use the same spelling.
     */
    class EventKeys {
        final static String CALLBACK_KEY = "callback";
        final static String DATA_KEY = "data";
        final static String BEFORE_CLOSE_KEY = "before_close";
        final static String LOCATION_KEY = "location";

        EventKeys() {
        }
    }

    // Stops the chapter download and the reader's pending work when the download dialog is cancelled
    class DownloadCancelListener implements APP.ICancelListener {
        DownloadCancelListener() {
        }

        @Override
        public void onCancel(Object param) {
            // The param must be the String key the download was started with; any other type fails
            // this cast. Stopping auto scroll and reporting the chapter load as failed (false)
            // keeps the core from waiting on a chapter that will never arrive.
            Ebk3DownloadManager.getInstance().cancelDownload((String) param);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Builds and shows the dialog through runOnUiThread, so callers off the UI thread can use it.
     * Button 11 is the buy action and 12 is cancel; only the super VIP variant logs a cancel
     * click.
     */
    public void showVipBuyDialog(boolean isSuperVip, int isVipUser, int isVipBook) {
        IreaderApplication.getInstance().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogController alertController = ((ActivityBase) getActivity()).getAlertDialogController();
                        ViewGroup vipInfo = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                                R.layout.alert_vip_buy, null);
                        Util.applyAlertDialogCenterMargin(vipInfo);
                        TextView vipTv = (TextView) vipInfo.findViewById(R.id.alert_vip_buy);
                        alertController.setListenerResult(new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int which, Object obj) {
                                switch (which) {
                                    case 11: {
                                        // The flags are combined with a bitwise AND. With 0/1
                                        // values, 1 & 1 = 1 and 1 & 0 = 0, so vBuy is 1 only when
                                        // the user and the book both qualify.
                                        buyPack(isVipUser & isVipBook);

                                        if (!isSuperVip) {
                                            EventMapData data = new EventMapData();
                                            data.page_type = "reading";
                                            data.page_name = mPresenter.getBookName();
                                            data.page_key = mPresenter.getBookId();
                                            data.cli_res_type = "buy";
                                            data.block_type = "window";
                                            data.block_name = "vip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                                            Util.clickEvent(data);
                                        } else {
                                            EventMapData data = new EventMapData();
                                            data.page_type = "reading";
                                            data.page_name = mPresenter.getBookName();
                                            data.page_key = mPresenter.getBookId();
                                            data.cli_res_type = "buy";
                                            data.block_type = "window";
                                            data.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                                            Util.clickEvent(data);
                                        }
                                    }
                                    break;
                                    case 12:
                                        if (isSuperVip) {
                                            EventMapData data = new EventMapData();
                                            data.page_type = "reading";
                                            data.page_name = mPresenter.getBookName();
                                            data.page_key = mPresenter.getBookId();
                                            data.cli_res_type = "cancel";
                                            data.block_type = "window";
                                            data.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                                            Util.clickEvent(data);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        vipTv.setText(isSuperVip ? getString(R.string.super_vip_buy_tip) : getString(R.string.vip_buy_tip));
                        alertController.showDialog(getActivity(), vipInfo,
                                isSuperVip ? getString(R.string.super_vip_buy_title) : getString(R.string.vip_buy_title),
                                getString(R.string.cancel), getString(R.string.vip_buy_yes), true);
                        // The exposure event is logged after showDialog, tagged separately for the
                        // VIP and super VIP variants.
                        if (!isSuperVip) {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = mPresenter.getBookName();
                            data.page_key = mPresenter.getBookId();
                            data.cli_res_type = "expose";
                            data.block_type = "window";
                            data.block_name = "vip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                            Util.showEvent(data);
                        } else {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = mPresenter.getBookName();
                            data.page_key = mPresenter.getBookId();
                            data.cli_res_type = "expose";
                            data.block_type = "window";
                            data.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                            Util.showEvent(data);
                        }
                    }
                });
    }

    public void buyPack(int vBuy) {
        openPackOrder(vBuy, false);
    }

    /**
     * A net type of -1 means no network, so only a toast is shown and no fee page is opened. The
     * result comes back under request code 4096.
     */
    public void openPackOrder(int vBuy, boolean fromDownloadChap) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
        } else {
            Intent intent = new Intent(getActivity(), ActivityFee.class);
            intent.putExtra("start_from", 1);
            String url;
            int bookID = layoutCore.getBookProperty().getBookId();
            // Chapter numbers here are one-based, the current index + 1. The loop checks index
            // chapIndex - 1 and stops at the first chapter that needs downloading. If none does,
            // chapIndex ends at the chapter count. For example, with current index 4 it checks
            // indexes 4, 5, … and sends the first gap found.
            if (isSpecialBook()) {
                int chapIndex = book.getCurrChapIndex() + 1;
                if (layoutCore.isHtmlFeePageCur()) {
                    chapIndex = book.getCurrChapIndex() + 1;
                }
                boolean isInfoChap;
                // 查找未下载对的起始章节
                while (book.getChapterCount() > chapIndex) {
                    isInfoChap = ((CacheCheckableBook) (book)).isChapterNeedDownload(chapIndex - 1);
                    if (isInfoChap)
                        break;
                    chapIndex++;
                }
                // Set before the fee page opens, so its result can be treated as a batch order.
                batchOrderPending = true;
                // The pk value tells the order page whether the request came from the chapter
                // download entry or the reading menu.
                String pk = fromDownloadChap ? "client_downchapter" : "client_bkOrder";
                url = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + chapIndex + "&pk="
                        + pk + "&pca=ReadMenu" + "&vBuy=" + vBuy;
            } else {
                // Non-special books scan from the chapter after the current position. They skip
                // chapters that are not missing, and missing chapters whose file already exists on
                // disk. The scan stops at the first missing chapter with no file.
                int cur = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
                String path = PATH.getChapDir();
                File dir = new File(path);
                // Without the chapter directory no chapter file can be checked, so the order is
                // abandoned with a toast.
                if (!dir.exists()) {
                    APP.showToast(APP.getString(R.string.pack_accept_fail));
                    return;
                }
                boolean isInfoChap;
                while (book.getChapterCount() > cur) {
                    path = PATH.getChapPathName(bookID, cur);
                    LOG.I("LOG", "bookID:" + bookID + " chapID:" + cur);
                    isInfoChap = layoutCore.isMissingChap(cur);

                    if (!isInfoChap) {
                        cur++;
                        continue;
                    }

                    File f = new File(path);
                    if (f.exists()) {
                        cur++;
                    } else {
                        break;
                    }
                }
                // Sends cur + 1. If the position is in chapter 2, cur starts at 3, and a missing
                // unsaved chapter 3 gives cid=4.
                url = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + (cur + 1)
                        + "&pk=client_bkOrder" + "&pca=ReadMenu" + "&vBuy=" + vBuy;
            }

            // The web callback is registered before the fee activity starts, so the page can
            // report back while it is open.
            BookCityWindowManager.getInstance().setWebCallback(webCallback);
            intent.putExtra("feeUrl", url);
            startActivityForResult(intent, 4096);
            Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);

            Map<String, String> pageClick = new ArrayMap<String, String>();
            pageClick.put("page_type", "reading");
            pageClick.put("page_key", bookId);
            pageClick.put("cli_res_type", "buy");

            BEvent.clickEvent(pageClick, true, null);
        }
    }

    /**
     * Fetches bookmarks and reading progress from the cloud. The highlighter refresh is posted to
     * the handler because this callback may not run on the UI thread.
     */
    private void loadCloudProgress() {
        BookMarkManager.getInstance().loadRemote(layoutCore, book.getBookItem().mID, new IRemoteLoaded() {
            @Override
            public void onLoaded(ArrayList results) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (highLighter != null && book != null) {
                            highLighter.setBookMarks(book.getBookMarks());
                            layoutCore.onRefreshPage(false);
                        }
                    }
                });
                // A null or empty result leaves cloudBook unchanged. Only the first record is
                // used.
                int count = results == null ? 0 : results.size();
                if (layoutCore != null && book != null && count > 0) {
                    cloudBook = (CloudBook2) results.get(0);
                    // Clearing the pending flag lets showCloudProgressSync run again. Message 2006
                    // is sent only when the handler still exists.
                    cloudProgressPending = false;
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(2006);
                    }
                }
            }

            @Override
            public void onError(int statusCode) {
            }
        });
    }

    /**
     * Offers to jump to the cloud reading position, but only when it is ahead of the local one.
     */
    private void showCloudProgressSync() {
        if (layoutCore == null || cloudBook == null) {
            return;
        }
        if (cloudProgressPending) {
            return;
        }
        boolean isHtmlFeePage = isSpecialBook();
        // Special books skip the prompt unless isBrightnessChanged is set.
        if (isHtmlFeePage && !isBrightnessChanged) {
            return;
        }

        // The flag is set before the remaining checks, so even a check that returns early blocks
        // repeat prompts until loadCloudProgress clears it again.
        cloudProgressPending = true;
        if (layoutCore.isTempChapterPosition(cloudBook.readPosition)) {
            return;
        }
        if (StringUtil.isEmpty(cloudBook.readPosition)
                || StringUtil.isEmpty(layoutCore
                .getPosition())) {
            return;
        }
        if (layoutCore.isPositionInCurPage(cloudBook.readPosition)) {
            return;
        }
        // A result below zero means the local position is before the cloud one. No prompt is shown
        // while TTS is playing, so reading is not moved under the listener.
        int res = core.comparePosition(layoutCore.getPosition(), cloudBook.readPosition);
        if (res < 0 && (ttsController == null || ttsController.getTTSStatus() != TTSStatus.Play)) {
            if (isFinishing()) {
                return;
            }
            View realContentView = (View) contentLayout.getParent();
            View flbody = getActivity().getWindow().getDecorView();
            int childCount = 1;
            if (flbody != null && flbody instanceof ViewGroup) {
                childCount = ((ViewGroup) flbody).getChildCount();
            }
            if (realContentView != null && realContentView instanceof ViewGroup) {
                childCount = ((ViewGroup) realContentView).getChildCount();
            } else {
                childCount = 1;
            }
            // No prompt is shown if another view is stacked in the content parent or a menu window
            // is open, so the dialog is not layered over them.
            if (childCount > 1 || (mControl != null && mControl.hasShowWindow())) {
                return;
            }

            if (cloudBook != null) {
                String char2 = getString(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                        ? R.string.cloud_load_book_sys_night
                        : R.string.cloud_load_book_sys);
                String today = "";
                // Reads as "today" when the cloud read time falls on the current day; otherwise it
                // shows the date.
                if (Util.compareToday(cloudBook.readTime, System.currentTimeMillis())) {
                    today = getString(R.string.today);
                } else {
                    today = Util.getyyyy_MM_dd(cloudBook.readTime);
                }

                // 将api返回的章节链接转位章节名显示
                if (!StringUtil.isEmpty(cloudBook.readPosition)) {
                    String chapName = layoutCore
                            .getChapterNameByPosition(cloudBook.readPosition);
                    LOG.I("LOG",
                            "rsp.mReadpostion:"
                                    + cloudBook.readPosition
                                    + " chapName:" + chapName);
                    if (StringUtil.isEmpty(chapName)) {
                        chapName = APP
                                .getString(R.string.chap_name_none);
                    }

                    // Format arguments are the day, the time as HH:mm, the device name (with a
                    // fallback) and the chapter name (with a fallback).
                    CharSequence msg = Html
                            .fromHtml(String.format(
                                    char2,
                                    today,
                                    Util.getHH_mm(cloudBook.readTime),
                                    StringUtil.isEmpty(cloudBook.deviceName) ? getString(R.string.device_none) : cloudBook.deviceName,
                                    chapName));
                    activity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            // Button 1 leaves everything untouched. Button 11 jumps to the cloud
                            // position. Every other button only closes the prompt. Those other
                            // buttons also clear the selection, dismiss menu 900000003 and drop
                            // cloudBook so the same progress is not offered again.
                            if (which != 1) {
                                if (which == 11 && layoutCore != null && cloudBook != null) {
                                    layoutCore.onGotoPosition(cloudBook.readPosition);
                                }
                                clearHighlightSelection();
                                if (mControl != null) {
                                    mControl.dissmiss(900000003);
                                }

                                cloudBook = null;
                            }
                        }
                    });
                    View contentView = DefaultView.getDefaultContent("", new SpannableStringBuilder(msg));
                    activity.getAlertDialogController().showDialog(getActivity(), contentView, APP.getString(R.string.syc_read_progress), false, false);
                }
            }
        }
    }

    /**
     * The bottom bar is refreshed after the window closes so it matches the new state.
     */
    private void dismissMenuWindow(int menuId) {
        mControl.dissmiss(menuId);
        if (bottomBar != null) {
            bottomBar.refresh();
        }
    }

    private void showOldGuide(final String location) {
        if (!GuideUtil.needShow("guideOld19", 1001)) {
            return;
        }
        // Created lazily and reused for later guides.
        if (guideHelper == null) {
            guideHelper = new GuideHelper();
        }
        guideHelper.show(getActivity(), contentLayout, "guideOld19");
    }

    /**
     * Returns true when a download task exists and the confirm dialog was shown. The caller must
     * not exit then: the exit happens in the listener, after the task is cancelled.
     */
    private boolean confirmExitWithDownloadTask() {
        BookItem bookItem = book == null ? null : book.getBookItem();
        // Without a book item, the fragment's hashCode serves as the path key, and "0" as the book
        // id for the task key.
        String bookPath = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        final String taskKey = SerializedEpubHelper.getTaskKey(bookItem == null ? "0" : bookItem.mBookID + "");
        // Special books track chapter downloads by task key; other books track EBK3 tasks by file
        // path. Cancelling must use the same manager and key.
        boolean hasDownloadTask = isSpecialBook() ? ChapterDownloadManager.getInstance().hasTask(taskKey)
                : Ebk3TaskManager.getInstance().hasTask(bookPath);
        if (hasDownloadTask) {
            // Captured as final so the listener cancels the same task that was checked.
            final String bookPathForCleanup = bookPath;
            APP.showDialog(getString(R.string.exit_reading),
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            switch (which) {
                                case 12:
                                    if (isSpecialBook()) {
                                        ChapterDownloadManager.getInstance().cancelTask(taskKey);
                                    } else {
                                        Ebk3TaskManager.getInstance().cancelTask(bookPathForCleanup);
                                    }
                                    exitReader();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, null);
            return true;
        }
        return false;
    }
}

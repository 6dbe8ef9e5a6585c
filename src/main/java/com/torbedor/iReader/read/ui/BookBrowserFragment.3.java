package com.torbedor.iReader.read.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.report.report.ReportField;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

public class BookBrowserFragment extends
        BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback,
        JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean sEnabled;

    public static boolean dictTestMode = false;

    private boolean forceExit;

    private String adId;

    private String bookId;

    private HighLighter highLighter;

    private com.torbedor.iReader.read.Tts.TtsController ttsController;

    private com.torbedor.iReader.read.ui.MagazineListPanel bottomBar;

    private View.OnKeyListener keyListener;

    private com.torbedor.iReader.idea.IdeaManager ideaManager;

    private boolean isIdeaPending;

    private com.torbedor.iReader.idea.IdeaDialog ideaDialog;

    private ChapterChangeListener ideaListener;

    private boolean hasStarted;

    private boolean hasResumed;

    ReadPopupController mAdPopup;

    private com.torbedor.iReader.read.ui.BookImagePopup autoScrollView;

    private com.torbedor.iReader.read.ui.BookAudioController audioView;

    private ViewHighLight viewHighLight;

    private ui.adapter.ChapterListWindow dialogHelper;

    private String pendingPosition;

    private WindowCustomBackgroundTheme themeWindow;

    private com.torbedor.iReader.guide.GuideHelper guideHelper;

    private SystemBarTintManager systemBarTint;

    private GalleryManager galleryManager;

    private boolean hasUrl;

    public boolean isSwitchingBook;

    private boolean isSerializedEpub;

    private boolean isOpenCancelled;

    private CommonWindow commonWindow;

    private WindowWebView webWindow;

    private float fontScale;

    private Activity_BookBrowser_TXT activity;

    private boolean addedToShelf;

    private IReadWidget readWidget;

    private IAdView adView;

    public LayoutCore layoutCore;

    public BookView bookView;

    public com.torbedor.iReader.read.Book.ReadBook book;

    public String bookPath;

    private boolean isFirstLoad2;

    private boolean isCloudBook;

    private boolean isRestored;

    private boolean isDragging;

    private boolean isFirstLoad3;

    private int chapterIndex = -1;

    private int lastChapterIndex = -1;

    private Time currentTime = new Time();

    private boolean brightnessChanged = false;

    public MotionEvent lastMotionEvent2 = null;

    private com.torbedor.iReader.read.Core.Class.IndexedText openFailInfo = new com.torbedor.iReader.read.Core.Class.IndexedText();

    private boolean isAutoScrollEnabled = true;

    private int currentChapterId = -1;

    private int lastChapterId = -1;

    private boolean isPayPending = false;

    private boolean isDownloading = false;

    private int drmChapterId = -1;

    boolean needRelayout = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放资源
        com.torbedor.iReader.ui.view.bookCityWindow.CommonWindowManager.getInstance()
                .setListener((com.torbedor.iReader.ui.view.bookCityWindow.WindowListener) null);
        com.torbedor.iReader.read.ui.AutoBuyManager.getInstance().clear();
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);

        if (highLighter != null) {
            highLighter.recycle();
        }
        if (ttsController != null) {
            ttsController.stop(BID.TTSStopBy.notRecord, true);
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (mControl != null) {
            mControl.clear();
        }
        dismissReadPanel();
        // Hands screen brightness back to the system setting when the reader goes away.
        activity.setBrightnessToSystem();
        // TTS was already stopped above. Here it is exited and released, and its listener is
        // cleared last.
        if (ttsController != null) {
            ttsController.exit();
            ttsController.release();
            ttsController.setListener((com.torbedor.iReader.read.Tts.TtsListener) null);
        }

        if (null != ideaManager) {
            ideaManager.release(currentChapterId);
        }
        ideaManager = null;
        ideaListener = null;

        // Clearing the handler reference stops the book from posting to this destroyed fragment.
        if (book != null) {
            book.setHandlerRef((WeakReference) null);
        }

        // Any exception from unregistering is ignored, so the rest of the teardown still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(actionReceiver);
        } catch (Exception e) {

        }
        com.torbedor.iReader.core.fee.FeeManager.getInstance().release();

        if (adView != null) {
            adView.onDestroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press restarts the screen-on timer.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }
        // In immersive mode, a back press while this window is showing dismisses it and consumes
        // the event. finish() then runs 100 ms later on the handler, not inside this dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && mControl.isShowing(900000000) && isImmersive2()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);

            // 沉浸式下后退键不给子view处理
            getHandler().postDelayed(new Runnable() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void run() {
                    BookBrowserFragment.this.finish();
                }
            }, 100);
            return true;

        } else {
            // While the guide is showing, back dismisses it and every other key is swallowed.
            if (guideHelper != null && guideHelper.isShowing()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    guideHelper.dismiss();
                    return true;
                }

                if ((ttsController.isPlaying() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
                        .getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP))
                        || (guideHelper != null && guideHelper.isShowing())) {
                    return true;
                }
            }
            // The control gets the key before the default dispatch; a true result ends dispatch
            // here.
            if (mControl.dispathKey(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handlers are tried in a fixed order: gallery, auto scroll, ad popup, then audio. The
        // first one to claim the key wins.
        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }
        if (autoScrollView != null && autoScrollView.onKey(keyCode, event)) {
            return true;
        }
        if (mAdPopup != null && mAdPopup.onKeyDown(keyCode, event)) {
            return true;
        }

        if (audioView != null && audioView.onPlayStopped() && audioView.onVolumeKeyDown(keyCode, event)) {
            return true;
        }

        // The web window and common window branches consume any key, not only back. The bottom bar
        // branch reacts only to back.
        if (webWindow != null && webWindow.canGoBack() == true) {
            webWindow.goBack();
        } else if (commonWindow != null && commonWindow.isShown()) {
            com.torbedor.iReader.ui.view.bookCityWindow.CommonWindowManager.getInstance().handleKey(
                    KeyEvent.KEYCODE_BACK, commonWindow);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bottomBar != null && bottomBar.isShowing()) {
            bottomBar.dismissView();
        } else {
            // The listener is called with a null view.
            if (keyListener != null && keyListener.onKey(null, keyCode, event) == true) {
                return true;
            }

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_SEARCH:
                    // Search opens only when no other window is showing, and the key still goes to
                    // super.
                    if (mControl.hasShowWindow() == false) {
                        openSearchWindow();
                    }
                    break;

            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The ad popup sees key-up before the shared key listener.
        if (mAdPopup != null && (mAdPopup.onKeyUp(keyCode, event))) {
            return true;
        }

        if (keyListener != null && keyListener.onKey(null, keyCode, event) == true) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The Y of every down event is stored in fontScale, and any touch restarts the
            // screen-on timer.
            fontScale = ev.getY();
            activity.restScreenOn();
        }

        // If message 8000 is still queued when the finger lifts, it is dropped and the highlight
        // selection is cleared.
        if (ev.getAction() == MotionEvent.ACTION_UP && getHandler() != null
                && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            clearHighlightSelection();
        }

        // The highlight view gets a copy of the event while showing; normal dispatch still
        // follows.
        if (viewHighLight != null && viewHighLight.isShowing()) {
            viewHighLight.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9:
                applyConfig();
                initViewListeners();
                dictTestMode = true;
                bookView.requestRender();
                if (themeWindow != null) {
                    themeWindow.resetCurrentTheme();
                    WindowReadFont windowReadFont = (WindowReadFont) mControl
                            .getWindow(900000001);
                    if (windowReadFont != null) {
                        windowReadFont.changeThemeSelected(themeWindow.getCustomSummary());
                    }
                }
                break;
            case 17:
            // Unlike request 9, these also close the navigation bar when no window is open and
            // request a new layout.
            case 18:
                applyConfig();
                closeNavigationBarIfNoWindow();
                initViewListeners();
                dictTestMode = true;
                bookView.requestRender();
                bookView.requestLayout();
                break;
            case 4096:
                if (resultCode == Activity.RESULT_CANCELED) {
                    layoutCore.onStopAutoScroll();
                    // Message 627 is sent only once, because hasUrl is cleared right after.
                    if (hasUrl && isAutoScrollEnabled) {
                        getHandler().sendEmptyMessage(627);
                        hasUrl = false;
                    }
                    ttsController.stop(BID.TTSStopBy.fee, true);
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                    // A cancel during download always ends the reader, except for a special
                    // serialized epub. Without a download, only non-serialized books close.
                    if (isDownloading) {
                        isDownloading = false;
                        drmChapterId = -1;

                        if (isSpecialBook() && isSerializedEpub) {
                            return;
                        }

                        finish();
                        return;
                    }
                    if (!isSerializedEpub) {
                        finish();
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
                        requestChapPackDownload();
                    }
                    if (isDownloading && !isSpecialBook()) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    // This must run before the flags are reset below, because it reads the current
                    // download state and chapter id.
                    handleDrmFailure(isDownloading, drmChapterId);
                    if (data != null && data.getBooleanExtra("from_login", false)) {
                        buyPack(0);
                    }
                    if (dialogHelper != null) {
                        chapfee.SyncManager.getInstance().sync(getBookIdStr(), getChapPackFeeConfig());
                    }
                }
                isDownloading = false;
                drmChapterId = -1;

                isAutoScrollEnabled = true;
                break;

            case 8451:
                layoutCore.onStopAutoScroll();
                // An OK result during download sends message 413 and returns early. That leaves
                // isDownloading set and skips applySystemBarMode().
                if (isDownloading) {
                    if (Activity.RESULT_OK == resultCode) {
                        getHandler().sendEmptyMessage(413);
                        return;
                    }
                    isDownloading = false;
                    drmChapterId = -1;
                    if (isSpecialBook() && isSerializedEpub) {
                        return;
                    }
                    finish();
                    return;
                }
                break;
            case 8457:
                if (Activity.RESULT_OK == resultCode && data != null && data.getStringExtra("gift") != null) {
                    try {
                        String gift = data.getStringExtra("gift");
                        // optInt and optString return 0 or "" for missing keys. Malformed gift
                        // JSON is dropped silently.
                        JSONObject jsonObject = new JSONObject(gift);
                        danmu.DanMuManager.DanMuData danMu = new danmu.DanMuManager.DanMuData();
                        danMu.giftId = jsonObject.optInt("gift_id");
                        danMu.image = jsonObject.optString("image");
                        danMu.userName = jsonObject.optString("user_name");
                        danMu.userNick = jsonObject.optString("user_nick");
                        danMu.commentStyle = jsonObject.optInt("comment_style");
                        danMu.defaultComment = jsonObject.optString("default_comment");
                        danMu.giftName = jsonObject.optString("gift_name");
                        danMu.arc = jsonObject.optInt("arc");
                        handleDanMu(danMu);
                    } catch (Exception e) {

                    }
                }
                break;

            case 28672:
                if (Activity.RESULT_OK == resultCode && ideaDialog != null && ideaDialog.isShowing()) {
                    // Retry happens only if the dialog is still showing and marked needRetry.
                    if (ideaDialog.needRetry) {
                        ideaDialog.retry();
                    }
                }
                break;

            case 36866:
                if (Activity.RESULT_OK == resultCode) {
                    toggleUpdateNotify();
                }
                break;
        }
        // This checks the result code alone, for any request code, and needs a non-null book. For
        // example, mBookID 1024 gives a posid of "1024_pos_" followed by the read position.
        if (resultCode == 8449) {
            ArrayMap<String, String> map = DeviceInfor.getBaseParams(getActivity());
            map.put("p1", Account.getInstance().getUserKey());
            map.put("user", Account.getInstance().getUserName());
            map.put("type", String.valueOf(1));
            map.put("adid", adId);
            map.put("posid", book.getBookItem().mBookID + "_pos_" + book.getReadPosition());
            com.torbedor.ad.AdManager.getInstance().onAdEvent(getActivity(), 4, map);
        }
        // Runs after every result except the early returns above.
        applySystemBarMode();
    }

    /**
     * Uses the same tests as the shelf-prompt branch in finish(), except for the addedToShelf
     * check; keep the two in step.
     */
    private boolean isCloudBookPending() {
        BookItem dbItem = null;
        if (book != null && book.getBookItem() != null) {
            dbItem = DBAdapter.getInstance().queryBookIDWithoutPath(book.getBookItem().mBookID, book.getBookItem().mFile);
        }
        boolean isOnlineBook = isCloudBook && book != null && book.isCloudFile();
        if (isOnlineBook && !isSwitchingBook && dbItem == null) {
            BookItem item = book == null ? null : book.getBookItem();
            String bookPath = item == null ? String.valueOf(hashCode()) : item.mFile;
            boolean isDownloadKey = com.torbedor.iReader.core.ebk3.Ebk3Manager2.getInstance().hasDownloadKey(bookPath);
            return !com.torbedor.iReader.core.ebk3.ReaderEventController.getInstance().isPending()
                    && !isDownloadKey
                    && !ConfigMgr.getInstance().mBakDBBookOpening;
        }
        return false;
    }

    @Override
    public void finish() {
        boolean isOnlineBook = false;
        try {
            if (ttsController != null) {
                ttsController.exit();
            }
            // Exit goes ahead only if the core is absent, the book finished opening, or forceExit
            // is set, and isExitBlocked() is false. Otherwise this call does nothing apart from
            // stopping TTS.
            if ((layoutCore == null || layoutCore.isBookOpened() || forceExit) && !isExitBlocked()) {
                com.torbedor.iReader.online.OnlineChapterLoader.getInstance().stop();
                if (isCloudBook && book != null && book.isCloudFile()) {
                    isOnlineBook = true;
                }
                BookItem item = book == null ? null : book.getBookItem();
                // When there is no book item, the fragment's hash code is used as the key, so
                // hasDownloadKey() still receives a non-null path.
                String bookPath = item == null ? String.valueOf(hashCode()) : item.mFile;
                boolean isDownloadKey = com.torbedor.iReader.core.ebk3.Ebk3Manager2.getInstance().hasDownloadKey(bookPath);
                // For a cloud book that is not being switched, a pending reader event is used up
                // once and the exit continues. Without a download key, an existing database record
                // for the book is deleted. If there is no record and the book has not been added
                // to the shelf, the shelf dialog is shown and the reader stays open.
                if (isOnlineBook && !isSwitchingBook) {
                    if (com.torbedor.iReader.core.ebk3.ReaderEventController.getInstance().isPending()) {
                        com.torbedor.iReader.core.ebk3.ReaderEventController.getInstance().setPending(false);
                    } else if (!isDownloadKey) {
                        BookItem cloudBook = null;
                        if (item != null) {
                            cloudBook = DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
                        }
                        if (cloudBook != null) {
                            DBAdapter.getInstance().deleteBook(cloudBook.mID);
                        } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !addedToShelf) {
                            showAddToShelfDialog();
                            return;
                        }
                    }
                }
                if (BookBrowserPresenter.sCache != null) {
                    BookBrowserPresenter.sCache.clear();
                }
                exitReader();
            }
        } catch (Exception e) {
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    private void exitReader() {
        APP.clearBookStatus();
        // Everything in this try is best effort. Any exception, including one from a null book, is
        // only logged. The caches below are still cleared and the activity still finishes.
        try {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            String bookId = String.valueOf(book.getBookItem().mBookID);
            // For resource type 1, bid is the resource id and cid is the book id. Otherwise cid is
            // the chapter index at the current layout position.
            if (book.getBookItem().mResourceType == 1) {
                map.put("bid", String.valueOf(book.getBookItem().mResourceId));
                map.put("cid", bookId);
            } else {
                map.put("bid", bookId);
                map.put("cid",
                        String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", map);

            if (ExperienceOpenBookManager.getInstance().isExperienceMode()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(),
                        book.getBookItem(), isDragging);
            }

            isSwitchingBook = false;
            isCloudBook = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (book != null) {
                book.setReadPercent(0F, 0F);
                // The read percent is reset and the pending open is cancelled before the core is
                // closed further down.
                layoutCore.cancelOpen();

                if (book instanceof com.torbedor.iReader.read.Book.EpubBook) {
                    com.torbedor.iReader.read.Book.EpubBook epubBook = (com.torbedor.iReader.read.Book.EpubBook) book;
                    epubBook.cancelImageDownload();
                    epubBook.stopChapterDownload();
                }
            }

            if (highLighter != null) {
                highLighter.recycle();
            }

            if (layoutCore != null) {
                layoutCore.close();
            }

            // Result 4 is set only when neither first-load flag is raised, so a failed open keeps
            // the result written by failOpenWithDetail().
            if (!isFirstLoad2 && !isFirstLoad3) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isReadOver());
                setResult(4, intent);
                getActivity().setResult(4, intent);
                isFirstLoad2 = false;
            }
            BookItem bookItem = book.getBookItem();
            readrecord.DeviceRecordManager.getInstance().record(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            com.torbedor.iReader.core.ebk3.Ebk3Manager2.getInstance().removeKey(bookItem.mFile);
            if (bottomBar != null) {
                bottomBar.release();
            }
            if (APP.mBookShelfHandler != null) {
                com.torbedor.iReader.bookshelf.item.BookShelfAnimBean mBookShelfAnimBean = new com.torbedor.iReader.bookshelf.item.BookShelfAnimBean();
                mBookShelfAnimBean.resourceType = bookItem.mResourceType;
                mBookShelfAnimBean.filePath = bookItem.mFile;
                mBookShelfAnimBean.coverPath = bookItem.mCoverPath;
                mBookShelfAnimBean.type = bookItem.mType;
                mBookShelfAnimBean.name = bookItem.mName;
                mBookShelfAnimBean.bookId = bookItem.mBookID;
                mBookShelfAnimBean.isFolder = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);
                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = mBookShelfAnimBean;
                APP.mBookShelfHandler.sendMessage(msg);
            }
            if (readWidget != null) {
                readWidget.finish();
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        chaptercache.ChapterCache.clear();

        com.torbedor.iReader.core.serializedEpub.SerializedEpubManager.onBookClose(getBookIntId());

        chapfee.FeeCache.clear();

        getActivity().finish();
        // The exit animation is applied after finish(), as overridePendingTransition requires.
        Util.overridePendingTransition(getActivity(), 0,
                com.torbedor.iReader.R.anim.anim_book_read_out);
    }

    private void failOpenWithCode(int error) {
        failOpen(error, null);
    }

    private void failOpen(int error, String errorMsg) {
        failOpenWithDetail(error, errorMsg, "");
    }

    private void failOpenWithDetail(int error, String errorMsg, String msg) {
        // First-load failures report result code 0; any later failure reports 4, the same code
        // exitReader() uses for a normal close.
        int resultCode = isFirstLoad2 ? 0 : 4;

        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", error);
        intent.putExtra("OpenFailMessage", errorMsg);
        setResult(resultCode, intent);

        openFailInfo.index = error;
        openFailInfo.text = errorMsg;

        // Setting isFirstLoad3 makes exitReader() skip its own setResult(4), so the failure code
        // and message stored in this intent stay the activity's result.
        isFirstLoad3 = true;
        reportOpenFailure(msg);
    }

    private void reportOpenFailure(String msg) {
        // Index 0 means no failure was recorded, so nothing is reported, logged as an event or
        // toasted.
        if (openFailInfo == null || openFailInfo.index == 0) {
            return;
        }

        ZLError errorException;

        int errorCode = openFailInfo.index;
        String errorMsg = openFailInfo.text;
        switch (errorCode) {
            case 1:
            case 9:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail);
                if (!isOpenCancelled && openerror.FileChecker.exists(bookPath)) {
                    ArrayMap<String, String> original = new ArrayMap<String, String>();
                    original.put("book_id", getBookIdStr());
                    original.put("bookPath", bookPath);

                    if (isSpecialBook()) {
                        errorException = layoutCore.getLastError();
                        original.put("serialized_epub_mark", String.valueOf(1));
                        original.put("chapter_id", String.valueOf(core
                                .getPositionChapIndex(layoutCore.getPosition()) + 1)); // 错误章节从1开始计算
                    } else {
                        errorException = layoutCore.getOpenError();
                    }
                    if (errorException != null && errorException.code > 0) {
                        // Error 408 only marks the book for re-download; it sends no error report.
                        if (errorException.code == 408) {
                            APP.setReDownloadBookItem(book.getBookItem());
                        } else {
                            original.put("scene_reason_code", String.valueOf(errorException.code));
                            String zlerror = errorException.toString();
                            if (isSpecialBook()) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("getLastError=");
                                sb.append(zlerror);
                                sb.append(" ; getOpenError=");
                                sb.append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                                zlerror = sb.toString();
                            }

                            StringBuilder sb = new StringBuilder();
                            sb.append(msg == null ? "" : msg).append(zlerror);
                            original.put("error_msg", sb.toString());
                            // Scene reason is "6" for open error 1 and "7" for open error 9.
                            // Serialized epubs go to their own reporter; everything else goes to
                            // the open-book report.
                            original.put("scene_reason", errorCode == 1 ? "6" : "7");
                            original.put("isOpenBook", isSerializedEpub ? "0" : "1");
                            if (isSerializedEpub) {
                                openerror.SerializedErrorReporter.getInstance().report(original);
                            } else {
                                com.torbedor.report.ReportManager.report(ReportField.OPEN_BOOK, original);
                            }
                        }
                    }
                }
                break;

            case 2:
            case 3:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail);
                break;

            case 4:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_nosupport);
                break;

            case 6:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_net_invalid);
                break;

            case 7:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_no_timestamp);
                break;

            case 8:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_invalid);
                break;

            case 10:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_net_error);
                break;

            // Keeps a message supplied by the caller and falls back to the expired-rights text
            // only when it is empty.
            case 20704:
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_expired);
                }
                break;

            // Code 20706 keeps whatever message was passed in; if that is null or empty, no toast
            // is shown.
            case 20706:
                break;

            case 20707:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_usr_invalid);
                break;

            default:
                if (isSpecialBook() && isSerializedEpub) {
                    errorMsg = getString(com.torbedor.iReader.R.string.chapter_accept_fail);
                } else {
                    errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail);
                }
                break;
        }

        ArrayMap<String, String> data = new ArrayMap<String, String>();
        data.put("reason", String.valueOf(errorCode));
        data.put("bookid", bookId);
        data.put("bookname", bookPath);
        BEvent.event("open_error", data);

        if (!TextUtils.isEmpty(errorMsg)) {
            APP.showToast(errorMsg);
        }
    }
}

package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torbedor.ad.AdManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.ebk3.MagazineManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaLimits;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaPageConfig;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import download.DownloadManager;
import relation.RelationManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver
{
    /**
     * Holds the fragment only through a weak reference, so this listener does not keep the
     * fragment reachable; every callback is skipped once the fragment has been cleared.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener
    {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment)
        {
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean addOrRemove, ArrayList<Integer> chapIds)
        {
            // Re-layout happens only when the changed chapters include the one on screen. chapIds
            // must not be null. currentChapterId is one-based, set in openBook2 as engine index
            // plus one.
            if(fragmentRef != null && fragmentRef.get() != null && 
                    fragmentRef.get().layoutCore != null && chapIds.contains(fragmentRef.get().currentChapterId))
            {
                // The config is re-applied before the refresh is scheduled, so the refresh draws
                // the new layout.
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    public static final String DICT_DIR = "dict";
    public static boolean dictTestMode = false;
    public static boolean sEnabled;

    /**
     * Holds the time in milliseconds when the more-books dialog was last shown; -1 means never.
     */
    private static long sLastBookId = -1;

    private String adId;
    private String bookName;
    private String bookId;
    private boolean nightMode;

    private boolean isChapterLoading;
    private boolean isBookOpened;
    private HighLighter highLighter;
    private TtsController ttsController;
    private MagazineListPanel bottomBar;
    private DeepLinkHandler linkHandler;
    private boolean hasMagazineRead;
    private int mChapterIndex;
    private int bottomOffset;
    private IdeaManager ideaManager;
    private ChapterChangeListener ideaListener;
    private int drmTokenChapterId;
    private boolean isBrightnessChanged;
    private BroadcastReceiver broadcastReceiver;
    private GestureDetector gestureDetector;
    private BookImagePopup autoScrollView;
    private FrameLayout contentLayout;
    private ReadPullMarkHelper menuPresenter;
    private GuideHelper guideHelper;
    private GalleryManager galleryManager;
    public boolean isSwitchingBook;
    private boolean isSerializedEpub;
    private boolean isOpenRetry;
    private boolean isOpenCancelled;
    
    private int fontSize;

    private Activity_BookBrowser_TXT activity;
    private IReadWidget readWidget;
    private ReadTaskManager readTaskManager;
    private ReadTaskManager bookTaskManager;
    
    
    /**布局核心*/
    public LayoutCore layoutCore;
    /** 页面布局容器 */
    public BookView bookView;
    /** 书籍 **/
    public ReadBook book;
    /** 书籍路径 */
    public String bookPath;
       
    public MotionEvent lastMotionEvent2 = null;
    private int currentPage;
 
    private Rect highlightRect;
    
    private boolean ideaLoadEnded = false;
    /** 想法第一次加载章节ID */
    private int currentChapterId = -1;
    private boolean hasShownDialog = false;
    private boolean feeForAllChapters = true;
    boolean pendingFlag = false;
    

    public interface IdeaListCallback {
        void onIdeasLoaded(ListView listView, ArrayList<IdeaBean> ideas);
        void onDataChanged();
    }

    class ReadKeyListener implements View.OnKeyListener {

        /**
         * While a menu window is shown, volume keys return false so the system handles them. All
         * other keys still go to the engine.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // 有菜单窗口显示时，音量键不交给排版引擎处理
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                }
            }

            int code = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(code, action);
        }

    }

    class DownloadCancelListener implements APP.ProgressListener {
        @Override
        public void onCancel(Object obj) {
            // obj must be the String passed as the download key. Auto-scroll stops, and the
            // chapter download is reported to the engine as not finished.
            Ebk3Manager.getInstance().cancelDownload((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }

    }
    /**
     * Resets per-open state first so flags from an earlier attempt do not carry over.
     */
    private final void openBook2(final int chapIndex) {
        activity.clearCurrActivity();
        drmTokenChapterId = -1;
        isOpenRetry = false;
        isOpenCancelled = false;
        
        // A special book with a cached catalog fills it before openBook. An uncached one fills it
        // only after a successful open, further down. Both paths assume a special book is a
        // CacheCheckableBook.
        if(isSpecialBook())
        {
            if(book.isCached() && fillCatalog2()) {
                insertChapPageAdv();
                layoutCore.setCatalogStatus(((CacheCheckableBook) book).isCatalogComplete());
                if (book.getBookItem() != null) {
                    // mBookOverStatus is 1 for a complete catalog and 0 otherwise, the same flag
                    // the branch below checks.
                    book.getBookItem().mBookOverStatus = ((CacheCheckableBook) book).isCatalogComplete() ? 1 : 0;
                }
            }
        }
        else if(book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1)
        {
            layoutCore.setCatalogStatus(true); 
        }
        
        if(!isSpecialBook() && book.isCached())
        {
            insertChapPageAdv();
        }
        
        boolean ret = (book.openBook());
        feeForAllChapters = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!ret) {
            if (isSpecialBook()) {
                ZLError zlError = layoutCore.getOpenError();
                // For special books these error codes do not fail the open. A progress dialog is
                // shown and the method returns with the open still pending. 601 and 603 also bump
                // fontSize, and 613 marks the open as a retry.
                if (zlError != null && (zlError.code == 601 || zlError.code == 603 || zlError.code == 607
                        || zlError.code == 608 || zlError.code == 609 || zlError.code == 610 || zlError.code == 613)) {
                    if (zlError.code == 601 || zlError.code == 603) {
                        fontSize++;
                    }
                    showProgressDialog(getResources().getString(com.torbedor.iReader.R.string.opening_tip), new APP.ProgressListener() {
                        @Override
                        public void onCancel(Object obj) {
                            // isSerializedEpub only becomes true after a successful open, so
                            // cancelling closes the reader only while the open is still pending.
                            if (!isSerializedEpub) {
                                isOpenCancelled = true;
                                DownloadManager.getInstance().cancelAll();
                                finish();
                            }
                        }
                    }, null);
                    if (zlError.code == 613) {
                        isOpenRetry = true;
                    }
                    return;
                }
            }
            // Stays -1 when the engine reports no error, and is written into the failure detail.
            int errType = -1;
            if (layoutCore != null && layoutCore.getOpenError() != null) {
                errType = layoutCore.getOpenError().code;
            }
            failOpenWithDetail(9, null, "on onJNIEventBookOpenSuccess -- getOpenError=" + errType + "::");
            finish();
        }
        else {
            
            if (isSpecialBook() && !book.isCached() && fillCatalog2())
            {
                insertChapPageAdv();
                layoutCore.setCatalogStatus(((CacheCheckableBook) book).isCatalogComplete());
                if (book.getBookItem() != null) {
                    book.getBookItem().mBookOverStatus = ((CacheCheckableBook) book).isCatalogComplete() ? 1 : 0;
                }
            }
            // These limits are static, so they also apply to all later idea loading. Uncached
            // special books load 5 per step, up to 20; all others load 1, up to 4.
            if (isSpecialBook() && !book.isCached()) {
                IdeaLimits.loadLimit = 5;
                IdeaLimits.pageLimit = 5;
                IdeaPageConfig.firstLoadCount = 5;
                IdeaPageConfig.loadCount = 5;
                IdeaPageConfig.maxCount = 20;
            }
            else{
                IdeaLimits.loadLimit = 1;
                IdeaLimits.pageLimit = 1;
                IdeaPageConfig.firstLoadCount = 1;
                IdeaPageConfig.loadCount = 1;
                IdeaPageConfig.maxCount = 4;
            }
            // Converts the engine's zero-based index to the one-based id used for ideas: engine
            // chapter 0 becomes id 1.
            currentChapterId = layoutCore.getChapIndexCur() + 1;
            ideaManager.loadChapterIdeas(currentChapterId, ideaListener);
            
            gotoChapter(book.getCurrChapterIndex());

            fetchCloudProgress();

            initTouchListener();

            initKeyListener();
            
            menuPresenter = new ReadPullMarkHelper(activity, bookView, highLighter, layoutCore, book);
            
            if (book instanceof EpubBook) {
                EpubBook epubBook = (EpubBook) book;
                epubBook.initEpubConfig();
                epubBook.applyLayoutConfig();
            }
            
            // The widget is created once per fragment and reused by later opens. If the proxy
            // returns null, nothing is initialised.
            if (readWidget == null) {
                //创建IReadWidget实例
                readWidget =  ProxyFactory.createProxy(
                        BusinessProxy.class).getReadWidget(getActivity(),contentLayout);
                if (readWidget!=null) {
                    readWidget.initDataManager(String.valueOf(book.getBookItem().mBookID), getCurrentChapterIndex());
                    readWidget.setBookName(book.getBookItem().mName);
                    readWidget.setFileName(bookPath);
                }
            }

            BookItem item = book.getBookItem();
            
            // Falls back to "0" when the book has no item.
            bookId = (item == null) ? "0" : String.valueOf(item.mBookID);
            
            // The cover is fetched only for books with a server id whose cover file is missing.
            if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
                String loadUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                String coverPath = PATH.getCoverPathName(item.mFile);
                VolleyLoader.getInstance().get(loadUrl, coverPath, null);
            }

            if (book.getBookItem().mResourceType == 1) {
                ArrayMap<String, String> pro = new ArrayMap<String, String>();
                pro.put("bid", "" + book.getBookItem().mBookID);
                pro.put("magazingID", "" + book.getBookItem().mResourceId);
                pro.put("src", "" + book.getBookItem().mBookSrc);
                pro.put("bookname", book.getBookItem().mName);

                BEvent.event("bk_magazine", pro);

                bottomBar = new MagazineListPanel(activity, layoutCore, book);

                // Once true, the flag stays set. It checks the preference keyed by resource id
                // first, then the magazine record count. The panel opens by itself only for
                // magazines read before.
                if (!hasMagazineRead) {
                    hasMagazineRead = (SPHelper.getInstance().getInt(String.valueOf(book.getBookItem().mResourceId), 0) != 0);
                }

                if (!hasMagazineRead) {
                    hasMagazineRead = (MagazineManager.getInstance().getRecordCount(book.getBookItem().mResourceId) > 0);
                }

                if (hasMagazineRead) {
                    bottomBar.show();
                }
            }

            // The guide shows until the "guideNew12" flag is set. When it finishes, the read menu
            // opens.
            if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false)) {
                if(guideHelper == null) {
                    guideHelper = new GuideHelper();
                }
                guideHelper.show(getActivity(), "guideNew12");
                guideHelper.setCallback(new GuideHelper.GuideCallback() {
                    @Override
                    public void onGuideFinish(String name) {
                        if ("guideNew12".equals(name)) {
                            showReadMenu();
                        }
                    }
                });
            }
            
            galleryManager = new GalleryManager(activity, layoutCore);

            updateCircleInfo();
            // mChapterIndex is one-based, and 0 means no jump. This runs after gotoChapter and
            // overrides it: a value of 3 moves to engine chapter 2 at offset 0.
            if (mChapterIndex != 0) {
                layoutCore.onGotoPosition(core.createPosition(mChapterIndex - 1, 0, false));
            }
            if (book.getBookItem().mBookID != 0)
                RelationManager.getInstance().request(book.getBookItem().mBookID, 3, 1, relationCallback);

            // Marks a successful open; from now on the opening dialog's cancel no longer closes
            // the reader.
            isSerializedEpub = true;
            
            bookTaskManager.setBookId(bookId);
            readTaskManager.setBookId(bookId);

            String chapterId = String.valueOf(getCurrentChapterId());
            // Only one task manager starts for this chapter, depending on whether TTS is active.
            if (ttsController != null && ttsController.isActive()) {
                bookTaskManager.startTask(chapterId);
            } else {
                readTaskManager.startTask(chapterId);
            }
            
            ArrayMap<String, String> pro = new ArrayMap<String, String>();
            pro.put("page_type", "reading");
            pro.put("page_key", bookId);
            pro.put("cli_res_type", "show");
            BEvent.showEvent(pro, true, null);
            
            // A positive new-chapter count is passed to the engine as the network max chapter
            // index.
            if (book != null && book.getBookItem() != null && book.getBookItem().mNewChapCount > 0) {
                layoutCore.setNetMaxChapterIndex(book.getBookItem().mNewChapCount);
            }
            
            // Update notifications are fetched only for uncached, server-backed books whose status
            // is 0.
            if (book != null && book.getBookItem() != null && !book.isCached() && book.getBookItem().mBookID != 0 && book.getBookItem().mBookOverStatus == 0) {
                fetchUpdateNotifyState();
            }
            
            showDeleteContentDialog();

        }
    }

    /**
     * Returns 0 when no book is loaded.
     */
    private int getCurrentChapterIndex() {
        return book != null ? book.getCurrChapterIndex() : 0;
    }

    private final void showFirstPageTip() {
        ttsController.stop(BID.TTSStopBy.reachEnd, true);
        APP.showToast(com.torbedor.iReader.R.string.tip_already_first_page);
    }

    private final void onReachBookEnd(boolean finished) {
        boolean showTip = true;
        if (!Util.inQuickClick()) {
            boolean showMoreBookTip;
            // TTS state is read before it is stopped below. The dialog is offered only when speech
            // was not playing.
            if (!ttsController.isStatus(TTSStatus.Play)) {
                showMoreBookTip = true;
            } else {
                showMoreBookTip = false;
            }
            ttsController.stop(BID.TTSStopBy.reachEnd, true);
            // End-of-book handling runs only while the book is not yet marked as handled.
            if (!book.isReadEndHandled()) {
                handleBookEnd();
                updateEndState();
                if (!layoutCore.isHtmlFeePageCur()) {
                    // 1 秒内不重复提示
                    boolean result;
                    // The dialog is suppressed within 1000 ms of the last one. With the last at
                    // 10000, 10600 gives 600 and is suppressed, while 11000 gives 1000 and shows.
                    // With -1 the difference is large and never suppresses.
                    if (System.currentTimeMillis() - sLastBookId > 0L && System.currentTimeMillis() - sLastBookId < 1000L) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (showMoreBookTip && !result) {
                        // A finished book shows the dialog without its tip.
                        showMoreBookDialog(finished ? false : showTip);
                        sLastBookId = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    private final void onChapterAdShow(JNIMessageStrs strs, int arg1, int arg2) {
        // Stored even when empty.
        adId = strs.str1;
        if (!TextUtils.isEmpty(strs.str1)) {
            // 章尾插页广告
            if (strs.str1.startsWith("insertTailPageAD:")) {
                int index = "insertTailPageAD:".length();
                String adId = strs.str1.substring(index);
                bookName = adId;
                if (linkHandler != null) {
                    linkHandler.handleAdId(bookName);
                }
                loadTailPageAd(adId);
                return;
            }
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            // Type 1 is sent for a show and 2 for a click. posid is bookId, "_pos_", then the
            // chapter index, e.g. 1001_pos_4.
            params.put("type", String.valueOf(1));
            params.put("adid", strs.str1);
            params.put("posid", book.getBookItem().mBookID + "_pos_" + book.getCurrChapterIndex());
            AdManager.getInstance().sendEvent(getActivity(), 0, params);
        }
        if (book != null && book.getBookItem() != null) {
            String mName = book.getBookItem().mName;
            String.valueOf(book.getBookItem().mBookID);
        }
    }

    private final void onChapterAdClick(JNIMessageStrs strs, int arg1, int arg2) {
        String advId = strs.str1;
        // Epub books also record clicked ad ids.
        if (book instanceof EpubBook && !TextUtils.isEmpty(advId)) {
            ((EpubBook) book).recordAdId(advId);
        }
        if (!TextUtils.isEmpty(advId)) {
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(2));
            params.put("adid", advId);
            params.put("posid", book.getBookItem().mBookID + "_pos_" + book.getCurrChapterIndex());
            AdManager.getInstance().sendEvent(getActivity(), 0, params);
        }
        if (book != null && book.getBookItem() != null) {
            String mName = book.getBookItem().mName;
            String.valueOf(book.getBookItem().mBookID);
        }
    }

    private final void openBookmarkMenu(int style) {
        showReadMenu();

        BEvent.event("bkmu");
    }

    private final void showImagePreview(JNIMessageStrs strs, int nImageHandle, Rect rect, boolean animDrawable) {
        // No image preview on an HTML fee page.
        if(!layoutCore.isHtmlFeePageCur())
        {
            // Copies the rect so the caller's rect is not moved. Below KitKat with the system bar
            // shown, the image is shifted down by the status bar height.
            final Rect rectTemp = new Rect(rect);
            boolean enableChangeNightMode = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && enableChangeNightMode) {
                int statusBarHeight = Util.getStatusBarHeight();
                rectTemp.top += statusBarHeight;
                rectTemp.bottom += statusBarHeight;
            }

            autoScrollView = new BookImagePopup(getActivity(), contentLayout, rectTemp, new PinchImageView.onImageViewStateChangeListener() {
                @Override
                public void onImageViewShow() {
                }

                @Override
                public void onImageViewDismiss() {
                    // Cleared on dismiss so a new preview can be created.
                    autoScrollView = null;
                }

                @Override
                public void onShareShow() {
                }

                @Override
                public void onShareHide() {
                }
            });
            autoScrollView.showImage(layoutCore, strs.str1, strs.str2, animDrawable, false);
        }

    }
}

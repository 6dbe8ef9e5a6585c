package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.DictPlugin2;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CloseIconListener;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.voice.entity.Relation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读
 *
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
        JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean sEnabled;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static boolean dictTestMode = false;

    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    public String bookIdText = "";
    public String bookPath;
    public boolean stateFlag;
    private String adId;

    private boolean isBookOpened;

    private CommonWindow commonWindow;
    private WindowWebView webWindow;
    private IdeaManager ideaManager;
    private IdeaDialog ideaDialog;
    private Relation relation;
    private ChapterChangeListener ideaListener;
    private boolean dictInstalled;
    private DictPlugin2 dictPlugin;
    private DictPlugin dictPlugin2;

    private Activity_BookBrowser_TXT activity;
    private ReadTaskManager readTaskManager;

    private AdProxy adProxy;
    private IAdView pageAdView;
    private IAdView chapterEndAdView;

    private boolean feeForAllChapters = true;
    boolean isRefreshing = false;

    /**
     * 当前章节的想法变化时刷新页面
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            // The weak reference keeps a pending idea change from holding the fragment alive. A
            // cleared reference or a missing layout core is ignored.
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null) {
                return;
            }
            // The layout is re-applied before the refresh is scheduled, and only when the changed
            // chapters include the one on screen.
            if (chapterIds.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    private boolean hasShownDialog = false;

    private boolean isDownloading = false;
    private int drmChapterId = -1;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Configuration configuration = getResources().getConfiguration();
        // The extra is true only in landscape, for whichever screen is being started.
        intent.putExtra("disable_exit_anim", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
        // Reading is marked paused only for result-returning launches; startActivity leaves the
        // flag alone.
        readTaskManager.setReading(false);
        return;
    }

    @Override
    public void startActivity(final Intent intent) {
        Configuration configuration = getResources().getConfiguration();
        intent.putExtra("disable_exit_anim", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    /**
     * 自动滚动提示最多显示的次数
     */
    private static final int AUTO_SCROLL_SHOW_NUM = 3;

    /**
     * 是否需要展示自动滚动Toast
     */
    public void showAutoScrollTip() {
        int tipShowMaxV = Integer.valueOf(Device.APP_UPDATE_VERSION);
        int showedNum = SPHelperTemp.getInstance().getInt("AutoScrollNum", tipShowMaxV);
        // The tip shows only while the stored count is in [version, version + 3). The first read
        // defaults to the version itself. With a version of 100, the tip shows at counts 100, 101
        // and 102, and stops once 103 is stored. APP_UPDATE_VERSION must parse as an integer, or
        // Integer.valueOf throws.
        if (showedNum >= tipShowMaxV && showedNum < tipShowMaxV + AUTO_SCROLL_SHOW_NUM) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", showedNum + 1);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * 恢复状态栏到默认状态
     */
    public void restoreStatusBarOnJellyBeanMr2() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2
                && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }

    /**
     * 是否为特殊书籍
     */
    private boolean isSpecialBook() {
        return book != null && book.getBookItem() != null && book.getBookItem().mType == 24;
    }

    /**
     * 初始化词典插件
     */
    private void initDictPlugin() {
        // The crossed names are deliberate to the code: dictPlugin holds DictPlugin2 and
        // dictPlugin2 holds DictPlugin. plugin_dict2 is preferred, and plugin_dict is only created
        // when plugin_dict2 is not installed.
        dictPlugin = (DictPlugin2) (PluginFactory.createPlugin("plugin_dict2"));
        if (isDictPlugin2Installed()) {
            dictPlugin.loadDict();
        } else {
            dictPlugin2 = (DictPlugin) (PluginFactory.createPlugin("plugin_dict"));
            if (isDictPluginInstalled()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                // The dictionary file name is appended to the plugin directory with no separator
                // added here.
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + DICT_FILE_NAME);
            }
        }
    }

    /**
     * 词典插件是否存在并安装
     */
    private boolean isDictPluginInstalled() {
        // Counts as installed only when the plugin object exists, its plugin.meta file is on disk,
        // and isInstall agrees.
        return dictPlugin2 != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && dictPlugin2.isInstall(0F, false);
    }

    private boolean isDictPlugin2Installed() {
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && dictPlugin.isInstall(0F, false);
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapterIndex) {
        JNIHtmlItem item = null;
        // Fee pages are built for every chapter while feeForAllChapters is set; otherwise only for
        // the current chapter. A null return means no fee page.
        if ((feeForAllChapters || book.getCurrentChapterIndex() == chapterIndex)) {
            // The CacheCheckableBook cast relies on the earlier checks; it throws
            // ClassCastException if a book passing them is not that type.
            if (isSpecialBook() && !book.isLoaded()
                    && ((CacheCheckableBook) book).isFeeChapter(chapterIndex)
                    && !FeeManager.isBookPaid(book.getBookItem().mBookID)
                    && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3) {
                item = mPresenter.loadFeeHtml(String.valueOf(book.getBookItem().mBookID), chapterIndex);
            }
        }
        return item;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int chapIndex, int drawIndex, boolean isLastPage, boolean isGotoRef) {
        boolean isShowAd = false;
        JNIHtmlItem item = null;
        int effectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        // The effect values come from string resources, which must hold integers or parseInt
        // throws.
        if ((effectMode == Integer.parseInt(APP.getString(R.string.pageturn_effect_page_value))
                || effectMode == Integer.parseInt(APP.getString(R.string.pageturn_effect_full_value))
                || effectMode == Integer.parseInt(APP.getString(R.string.pageturn_effect_null_value))))
            isShowAd = true;
        // Page ads need screen direction 0, no auto-scroll, horizontal layout, no multi-window
        // mode, and one of the three effect modes above.
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                && !layoutCore.mIsAutoScrolling
                && !ConfigMgr.getInstance().getReadConfig().mIsVLayout
                && !APP.isInMultiWindowMode
                && isShowAd) {
            if (mPresenter != null) {
                // The ad view is prepared for every qualifying page, even when shouldShowPageAd
                // then returns false and null is returned.
                mPresenter.prepareAdView(pageAdView, chapIndex, drawIndex, isLastPage, isGotoRef);
                if (mPresenter.shouldShowPageAd(adProxy, chapIndex, drawIndex, isLastPage, isGotoRef))
                    item = mPresenter.getAdHtmlItem(pageAdView);
            }
        }
        return item;
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex) {
        if (mPresenter.shouldShowChapterFooterAd(adProxy, chapterIndex)) {
            List<JNIChapterPatchItem> list = mPresenter.getChapterFooterItems(chapterEndAdView);
            // The footer list is returned even when chapterEndAdView is null; only the loaded
            // callback is skipped.
            if (chapterEndAdView != null)
                mPresenter.onChapterFooterAdLoaded(chapterEndAdView);
            return list;
        }
        // Null tells the engine that the chapter gets no footer.
        return null;
    }

    public void reloadFeeChapter(final int chapterIndex) {
        if (!book.isLoaded()) {
            // Posted to the handler so the reload runs on its thread. Nothing happens once the
            // whole book is loaded.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int catalogIndex[];
                    // -1 reloads the current chapter and -2 passes null. Any other value is
                    // treated as 1-based and shifted down, so 5 reloads index 4.
                    if (chapterIndex == -1)
                        catalogIndex = new int[]{book.getCurrentChapterIndex()};
                    else if (chapterIndex == -2)
                        catalogIndex = null;
                    else
                        catalogIndex = new int[]{chapterIndex - 1};
                    // The page is redrawn only when the engine reports that something was
                    // reloaded.
                    if (layoutCore.reloadFeeHtml(catalogIndex))
                        layoutCore.onRefreshPage(true);
                }
            });
        }
    }

    public void openCommonWindow(String url) {
        commonWindow = new CommonWindow(getActivity());
        commonWindow.setSize(3);
        commonWindow.setAnimationListener(windowCallback);
        commonWindow.setIClickCloseIconListener(new CloseIconListener() {

            @Override
            public void onCloseIconClick() {
                BookCityWindowManager.getInstance().removeWindow(4, commonWindow);
            }

        });
        webWindow = commonWindow.getWebView();
        webWindow.setmIWbViewProgListener(webEventCallback);
        webWindow.loadUrl(url);
        BookCityWindowManager.getInstance().setWindowListener(jsonCallback);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window starts hidden and is registered with the manager only after it is attached to
        // the content view.
        commonWindow.setVisibility(View.GONE);
        getActivity().addContentView(commonWindow, params);
        BookCityWindowManager.getInstance().addWindow(4, commonWindow);
    }

    private void removeCommonWindow() {
        if (commonWindow != null) {
            final ViewGroup viewGroup = (ViewGroup) commonWindow.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(commonWindow);
            }
        }
        // The fields and the manager listener are cleared even when the window was never attached.
        commonWindow = null;
        webWindow = null;
        BookCityWindowManager.getInstance().setWindowListener((WindowListener) null);
    }

    @Override
    public boolean onBackPress() {
        finish();
        return true;
    }

    public boolean hasBookLoaded() {
        return book != null && book.isLoaded();
    }

    /**
     * 如果当前没有弹出窗口，则关闭导航栏
     */
    public void closeNavigationBarIfNoWindow() {
        // The navigation bar stays as it is while any of these four windows is showing.
        if (mControl.isShowing(900000001) || mControl.isShowing(900000000)
                || mControl.isShowing(800000000) || mControl.isShowing(900000004)) {
            return;
        } else {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }

    private void openBbsDelayed() {
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ArrayMap<String, String> arg = new ArrayMap<String, String>();
                arg.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                arg.put("bid", String.valueOf(book.getBookItem().mBookID));
                // The statistics event reports the chapter index plus one. The URL uses
                // getCurrentChapterId, which can be -1 when no chapter item is current.
                arg.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", arg);
                final int currentChapterId = getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + book.getBookItem().mBookID + "&cid=" + currentChapterId
                        + "&pk=client_readMenu";
                UrlRouter.openUrl(getActivity(), url, false, false);
            }
        }, 250L);
    }

    public int getCurrentChapterId() {
        Object catalog = layoutCore.getCatalogItemCur();
        int chapterId = -1;
        // instanceof already rejects null, so a non-chapter catalog item gives -1.
        if (catalog != null && catalog instanceof ChapterItem) {
            ChapterItem chapterItem = (ChapterItem) catalog;
            // Ids are exposed 1-based, so an item with id 0 reports 1.
            chapterId = chapterItem.getId() + 1;
        }
        return chapterId;
    }

    public String getCurrentChapterName() {
        Object catalog = layoutCore.getCatalogItemCur();
        String chapterName = "";
        // An empty name is returned when the current catalog item is not a ChapterItem.
        if (catalog != null && catalog instanceof ChapterItem) {
            ChapterItem chapterItem = (ChapterItem) catalog;
            chapterName = chapterItem.getName();
        }
        return chapterName;
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int startChapterIndex, float startPercent, int endChapterIndex, float endPercent) {
        // A span that ends in a later chapter is clamped to the end of the start chapter. For
        // example, start index 3 at 0.4 and end index 4 at 0.2 counts chapter 4 from 0.4 to 1.0.
        endPercent = (startChapterIndex == endChapterIndex) ? endPercent : 1f;
        int comment = 0;
        try {
            comment = ideaManager.getIdeaCount(startChapterIndex + 1, startPercent, endPercent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(comment);
    }

    private boolean isIdeaSupported() {
        return false;
    }

    class ReadKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is showing, volume keys are left unconsumed so the system handles
            // them. Every other key goes to the layout core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                    default:
                        break;
                }
            }
            int code = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(code, action);
        }
    }

    @Override
    public void onNightChanged() {

    }

    /**
     * 拼接重命名前后两个文件状态的错误信息
     */
    private String buildRenameErrorInfo(String resFilePath, String newResPath, boolean isPreRename) {
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(isPreRename ? "Rename Before, " : "Rename After, ");
        File fileZero = new File(resFilePath);
        errorMsg.append("fileZero=");
        // Paths are written only in the before-rename report; the after-rename report carries just
        // the four flags of each file.
        if (isPreRename) {
            errorMsg.append(resFilePath);
        }
        errorMsg.append(", isHidden=");
        errorMsg.append(fileZero.isHidden());
        errorMsg.append(", exists=");
        errorMsg.append(fileZero.exists());
        errorMsg.append(", canRead=");
        errorMsg.append(fileZero.canRead());
        errorMsg.append(", canWrite=");
        errorMsg.append(fileZero.canWrite());
        File fileNew = new File(newResPath);
        errorMsg.append(" \uff1b fileNew=");
        if (isPreRename) {
            errorMsg.append(newResPath);
        }
        errorMsg.append(", isHidden=");
        errorMsg.append(fileNew.isHidden());
        errorMsg.append(", exists=");
        errorMsg.append(fileNew.exists());
        errorMsg.append(", canRead=");
        errorMsg.append(fileNew.canRead());
        errorMsg.append(", canWrite=");
        errorMsg.append(fileNew.canWrite());
        return errorMsg.toString();
    }

    private void onChapterDownloaded(int bookId, int chapterId, boolean needErrorInfo) {
        layoutCore.notifyDownLoadChapFinish(true);
    }
}

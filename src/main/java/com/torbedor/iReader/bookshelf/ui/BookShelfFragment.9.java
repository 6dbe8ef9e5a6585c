package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.StateRecover;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfExtra;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.LimitFreeManager;
import com.torbedor.iReader.bookshelf.manager.ShelfDeleteTask;
import com.torbedor.iReader.bookshelf.manager.ShelfStatManager;
import com.torbedor.iReader.cartoon.CartoonPathHelper;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import host.ContainerProvider;
import java.util.HashSet;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {

    protected ZYDialog deleteDialog;
    protected ZYDialog promptDialog;
    public ShelfMode shelfMode = ShelfMode.Normal;

    private static final Object sLock = new Object();
    private ProgressDialogHelper progressDialogHelper;

    FolderPagerAdapter folderPagerAdapter;
    private String currentFolderName;
    private boolean isAnimating2 = false;

    private ViewShelfHeadParent shelfHeadParent;
    private ViewGridBookShelf gridBookShelf;
    private ContainerProvider containerProvider;
    private BookShelfExtra mBookItemFactory;
    private FrameLayout rootLayout;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private long longAnimDuration = 250L;
    private long shortAnimDuration = 150L;

    private static HashSet<PluginRely.IPluginShelfLongClickListener> longClickListeners = new HashSet<>();

    interface HideListener {
        void onStart();

        void onEnd();
    }

    /**
     * For types 9 and 10 with a leftover open-failure marker, the user is asked to repair first.
     * Any event other than 11 opens the book as usual. A null item does nothing.
     */
    private void openItem(BookShelfItem bookItem, View viewItem, OpenMode openMode) {
        if (bookItem != null) {
            if ((bookItem.type == 9 || bookItem.type == 10)
                    && FILE.isExist(PATH.getBookNameCheckOpenFail(bookItem.uuid))) {
                APP.showDialog(getString(R.string.title_fix_lastopen),
                        getString(R.string.tips_lastopen_fail),
                        R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int eventId, Object object) {
                                if (eventId == 11) {
                                    // 修复书籍打开失败
                                    if ((Device.getNetType()) == -1) {
                                        APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                    } else {
                                        // 删除缓存
                                        FILE.delete(PATH.getBookCachePathNamePostfix(bookItem.uuid));
                                        // 删除文件
                                        FILE.delete(bookItem.uuid);
                                        final BookItem book = DBAdapter.getInstance()
                                                .queryBook(bookItem.uuid);
                                        // Only a book with a positive id can be repaired. Its
                                        // chapter 1 is downloaded again into the chapter path.
                                        if (book != null && book.mBookID > 0) {
                                            final String destFile = PATH
                                                    .getChapPathName(book.mBookID, 1);
                                            String url = URL
                                                    .appendURLParam(Util.getBookChapTmpDownloadURL(
                                                            book.mBookID, 1));
                                            final ChapDownload_Block cdb = new ChapDownload_Block(
                                                    url, bookItem.uuid, destFile, book.mBookID, 1);
                                            // Cancelling the progress dialog also cancels the
                                            // download.
                                            final APP.CancelListener dlgListener = new APP.CancelListener() {

                                                @Override
                                                public void onCancel(Object obj) {
                                                    cdb.cancel();
                                                }
                                            };
                                            cdb.setListener(new ChapDownloadListener() {

                                                @Override
                                                public void onDownloadStart() {
                                                    APP.showProgressDialog("", dlgListener, cdb);
                                                }

                                                @Override
                                                public void onDownloadSuccess() {
                                                    APP.hideProgressDialog();
                                                    // The open-failure marker is removed only on
                                                    // success, so a failed or cancelled repair brings
                                                    // this prompt back on the next open.
                                                    FILE.delete(PATH.getBookNameCheckOpenFail(bookItem.uuid));
                                                    APP.showToast(R.string.tips_fix_success);
                                                }

                                                @Override
                                                public void onDownloadFail() {
                                                    APP.hideProgressDialog();
                                                    APP.showToast(R.string.tips_fix_fail);
                                                }

                                            });

                                            cdb.start();
                                        } else {
                                            APP.showToast(R.string.tips_cannot_fix);
                                        }
                                    }
                                } else {
                                    openItemInMode(bookItem, viewItem, openMode);
                                }
                            }
                        }, null);
            } else {
                openItemInMode(bookItem, viewItem, openMode);
            }
        }
    }

    private void openItemInMode(BookShelfItem bookItem, View viewItem, OpenMode openMode) {
        // Multi-window mode and types 26 and 27 always open without the animation.
        if (APP.isInMultiWindowMode || (bookItem != null && (bookItem.type == 26 || bookItem.type == 27))) {
            //多页面模式或者电台走NONE
            openMode = OpenMode.NONE;
        }

        switch (openMode) {
            case NONE: {
                // A fresh point is used on every open. x stays 0 when the grid has no children.
                lastTouchPoint = new Point();
                if (gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                    BookImageView bookCoverView = (BookImageView) gridBookShelf.getChildAt(0);
                    lastTouchPoint.x = computeCoverX(bookCoverView);
                }
                // The y value is the first cover's top. For example, grid top 100 + padding 10 +
                // head top 0 + top margin 20 + cover padding 5 - scroll 35 gives 100.
                lastTouchPoint.y = gridBookShelf.getTop() + gridBookShelf.getPaddingTop() + shelfHeadParent.getTop() + BookImageView.sTopMargin + BookImageView.sCoverTopPadding - shelfHeadParent.getScrollY();
                if (mOpenBookView != null) {
                    mOpenBookView.setFirstPoint(lastTouchPoint);
                }
                launchReader(false);
            }
            break;
            case Animation: {
                startOpenAnimation(bookItem, viewItem);
            }
            default:
                break;
        }
    }

    private ShelfDeleteTask deleteTask;
    private BookShelfItem mSelectedHolder = null;

    private void launchReader(boolean openAnim) {
        launchReaderInternal(openAnim, true);
    }

    private Point lastTouchPoint;

    /**
     * Does nothing when no item is selected. Before any reader starts, it stores recovery state 2,
     * the selected item's fileSize and the current time, so those values are written even if the
     * launch later fails.
     */
    private void launchReaderInternal(boolean openAnim, boolean isToastLimitFreeTimes) {
        if (mSelectedHolder != null) {
            StateRecover.setState(2);
            SPHelperTemp.getInstance().setLong("state_recover_key_id", mSelectedHolder.fileSize);
            SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
            mBookItemFactory = null;
            Intent intent;
            // Request code 4 is used only for an animated open outside multi-window mode. Every
            // other open uses 6.
            int requestCode = openAnim && !APP.isInMultiWindowMode ? 4 : 6;
            // Cartoons are detected from totalSize and opened without an Intent. getResolution
            // must return at least two entries.
            boolean isCartoon = CartoonPathHelper.isCartoon(mSelectedHolder.totalSize);
            if (isCartoon) {
                int[] resolution = CartoonPathHelper.getResolution(mSelectedHolder.md5);
                CartoonPathHelper.openCartoon(mSelectedHolder.bookId, resolution[0], resolution[1], requestCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                if (isToastLimitFreeTimes)
                    LimitFreeManager.getInstance().showLimitFreeToast(String.valueOf(mSelectedHolder.bookId));
                scrollToTop(500L);
                ArrayMap<String, String> cartoonArgs = new ArrayMap<>();
                cartoonArgs.put("bid", String.valueOf(mSelectedHolder.bookId));
                cartoonArgs.put("src", String.valueOf(mSelectedHolder.sortFlag));
                cartoonArgs.put("bookname", mSelectedHolder.name);
                BEvent.event("bkCartoon", cartoonArgs);
            } else {
                ArrayMap<String, String> args1 = new ArrayMap<>();
                boolean clubPlayer = false;
                switch (mSelectedHolder.type) {
                    case 3:
                        intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                        args1.put("tg", "chm");
                        break;
                    case 4:
                        intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                        args1.put("tg", "htm");
                        break;
                    case 12: {
                        args1.put("tg", "pdf");
                        // The PDF reader class is loaded by name after the latest diff plugin is
                        // loaded. Any failure is reported as a custom crash, the open overlay is
                        // ended and nothing is launched.
                        try {
                            String pdfPackageName = "pluginwebdiff_pdf";
                            PluginManager.loadLastVersionDiffPlugin(pdfPackageName);
                            ClassLoader loader = IreaderApplication.getInstance().getClassLoader();
                            Class<?> readPDFAct = loader.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                            intent = new Intent(getActivity(), readPDFAct);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            CrashHandler.throwCustomCrash(throwable);
                            if (mOpenBookView != null) {
                                endBookExitAnim(false, false);
                            }
                            return;
                        }
                        break;
                    }
                    //dync doc
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // Types 14 to 22 set state 1 and return before the stat event, the intent,
                        // the limit-free toast and the scroll to top.
                        StateRecover.setState(1);
                        OfficeOpener.open(mSelectedHolder.uuid, mSelectedHolder.sortFlag);
                        return;
                    case 26:
                    case 27: {
                        // Only type 26 counts as club player. Type 27 leaves args1 empty, so no
                        // event is logged for it, and neither for the plain TXT default.
                        clubPlayer = mSelectedHolder.type == 26;
                        intent = new Intent(getActivity(), ClubPlayerActivity.class);
                        intent.putExtra("reqType", mSelectedHolder.type);
                        intent.putExtra("albumId", mSelectedHolder.bookId);
                        intent.putExtra("plugin_version", 0);
                        break;
                    }
                    case 29: {
                        intent = new Intent(getActivity(), ActivityBookBrowserNotebook.class);
                        args1.put("tg", "hwn");
                        break;
                    }
                    default:
                        intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                        break;
                }

                // args1 is never null here. The event fires only when a tag was set or for type
                // 26.
                if ((args1 != null && args1.size() > 0) || clubPlayer) {
                    // For sourceType 1 the reported bid comes from bookStatus, not bookId.
                    if (mSelectedHolder.sourceType == 1) {
                        args1.put("bid", String.valueOf(mSelectedHolder.bookStatus));
                    } else {
                        args1.put("bid", String.valueOf(mSelectedHolder.bookId));
                    }
                    args1.put("src", String.valueOf(mSelectedHolder.sortFlag));
                    args1.put("bookname", mSelectedHolder.name);
                    BEvent.event(clubPlayer ? "openTing" : "bk", args1);
                }

                intent.putExtra("FilePath", mSelectedHolder.uuid);
                try {
                    // Types 26 and 27 start the plugin fragment at "<diff key>/ClubPlayerFragment"
                    // with the intent's extras, FilePath included. They use no request code and
                    // show no limit-free toast.
                    if (mSelectedHolder.type == 26 || mSelectedHolder.type == 27) {
                        String diff_key = DynamicPluginLauncher.getDiffKey("pluginwebdiff_freebookstore");
                        String shelfActivityClassName = "ClubPlayerFragment";
                        String shelfActivityClassPath = diff_key + "/" + shelfActivityClassName;
                        DynamicPluginLauncher.startFragment(getActivity(), shelfActivityClassPath, intent.getExtras());
                    } else {
                        startActivityForResult(intent, requestCode);
                        Util.overridePendingTransition(getActivity(), 0, 0);
                        if (isToastLimitFreeTimes) {
                            boolean toast = LimitFreeManager.getInstance().showLimitFreeToast(String.valueOf(mSelectedHolder.bookId));
                            if (!toast) {
                                ShelfStatManager.getInstance().showStatusToast(String.valueOf(mSelectedHolder.bookId));
                            }
                        }
                    }
                    scrollToTop(500L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private OpenBookView mOpenBookView;

    private BookImageView floatBookView;

    // 创建或显示打开书籍的动画视图
    private void ensureOpenBookView() {
        // The overlay is created once and added full-size to the provided container, or to the
        // decor view when there is none. Later calls only make it visible again.
        if (mOpenBookView == null) {
            mOpenBookView = new OpenBookView(APP.getAppContext());
            ViewGroup group;
            if (containerProvider == null) {
                group = null;
            } else {
                group = containerProvider.getContainer();
            }
            ViewGroup parent = group == null ? (ViewGroup) getActivity().getWindow().getDecorView() : group;
            parent.addView(mOpenBookView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (mOpenBookView.getVisibility() != View.VISIBLE) {
            mOpenBookView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启动阅读前的动画
     */
    private void startOpenAnimation(final BookShelfItem bookItem, View view) {
        // Message 203 is sent when mDisableAnimation is false. The overlay animation below runs
        // only when it is true.
        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
            getHandler().sendEmptyMessage(203);
        } else {
            //加载动画
            if (!isAnimating2) {
                ensureOpenBookView();
                // The view must be a BookImageView. handleItemClick passes a null view, but always
                // with OpenMode.NONE, so that path never reaches here.
                BookImageView cacheView = (BookImageView) view;
                floatBookView = cacheView;
                int[] p = getBookPosition(cacheView);
                // With time sort, the animation's first point is the first grid cover. Otherwise
                // it is the tapped cover's own position.
                if (BookSHUtil.isTimeSort()) {
                    lastTouchPoint = new Point();
                    if (gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                        BookImageView bookCoverView = (BookImageView) gridBookShelf.getChildAt(0);
                        lastTouchPoint.x = computeCoverX(bookCoverView);
                    }
                    lastTouchPoint.y = gridBookShelf.getTop() + gridBookShelf.getPaddingTop() + shelfHeadParent.getTop() + BookImageView.sTopMargin + BookImageView.sCoverTopPadding - shelfHeadParent.getScrollY();
                    mOpenBookView.setFirstPoint(lastTouchPoint);
                } else {
                    lastTouchPoint = new Point();
                    lastTouchPoint.x = p[0];
                    lastTouchPoint.y = p[1];
                    mOpenBookView.setFirstPoint(lastTouchPoint);
                }
                isAnimating2 = true;
                BookNotePresenter drawable2 = cacheView.getCoverDrawable();
                mOpenBookView.startAnim(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        launchReader(true);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAnimating2 = false;
                            }
                        }, 200);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                }, drawable2.getCoverImage(), drawable2.getCoverWidth(), drawable2.getCoverHeight(), p[0], p[1], bookItem.remark);
            }
        }
    }

    // 计算书籍封面的横坐标
    private int computeCoverX(BookImageView bookCoverView) {
        // Example: grid left 12, cover left 200 and left padding 8 give 220.
        int gridViewLeft = gridBookShelf.getLeft();

        int coverX = bookCoverView.getLeft() + gridViewLeft + BookImageView.sCoverLeftPadding;

        return coverX;
    }

    protected WindowControl windowControl;

    // 显示删除书籍对话框
    private void showDeleteConfirm(Activity activity, final boolean isRemoveFolder, final int deleteFileId) {
        BookshelfDialogs.showDeleteDialog(activity, new IDefaultFooterListener() {

            @Override
            public void onEvent(int eventId, Object obj) {
                if (isRemoveFolder) {
                    boolean flag = false;
                    if (eventId == 11) {
                        flag = true;
                    }
                    if (flag && obj != null) {
                        boolean isLocalRemove = (Boolean) obj;
                        removeSelectedBooks(isLocalRemove);
                    }
                }
            }
        });

    }

    private void removeSelectedBooks(boolean isLocalRemove) {
        // Without an SD card only a local removal is refused. A non-local removal still proceeds.
        if (!StorageUtil.isSdcardAvailable() && isLocalRemove) {
            showOkDialog(
                    APP.getString(R.string.no_sdcard),
                    APP.getString(R.string.tip_sdcard_file_not_can), null
            );
            return;
        }

        // 停止听书
        if (BookShelfModeManager.getInstance().isPlaying() || BookShelfModeManager.getInstance().isPaused()) {
            VoicePlayerManager.getInstance().stop();
        }

        // Only a cancel tagged with sLock cancels the task, but any cancel clears the deleteTask
        // reference.
        progressDialogHelper.setDialogListener(new APP.CancelListener() {
            @Override
            public void onCancel(Object obj) {
                if (obj.equals(sLock)) {
                    if (deleteTask != null) {
                        deleteTask.cancel();
                    }
                }

                deleteTask = null;
            }
        }, sLock);

        // A new task is created on each call and replaces the previous reference.
        deleteTask = new ShelfDeleteTask(getHandler(), isLocalRemove);

        deleteTask.start();
    }

    /**
     * The net-book placeholder is ignored, and onBookClicked must return true. For type 12 with a
     * pending PDF update, event 1 does nothing, event 11 starts the PDF plugin and any other event
     * opens the current version.
     */
    private void handleItemClick(final BookShelfItem newBook) {
        if (!isNetBook(newBook)) {
            if (onBookClicked(newBook)) {
                if (newBook != null && newBook.type == 12 && SlideManager.getInstance().isPdfUpdateNeeded()) {
                    String message = APP.getString(R.string.tip_confirm_update_pdf);
                    APP.showDialog(APP.getString(R.string.ask_tital), message, R.array.alert_btn_d, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int eventId, Object extInfo) {
                            if (eventId != 1) {
                                if (eventId == 11) {
                                    Plugin.startPluginPDF(APP.getCurrActivity());
                                } else {
                                    openItem(newBook, null, OpenMode.NONE);
                                }
                            }
                        }
                    }, null);
                } else {
                    openItem(newBook, null, OpenMode.NONE);
                }
            }
        }
    }

    /**
     * The progress dialog is dismissed first, so it is not left showing under the OK dialog.
     */
    private void showOkDialog(final String title, final String message, IDefaultFooterListener listener) {
        progressDialogHelper.dismissDialog();
        APP.showDialog_OK_new(title, message, listener, true);
    }


    private void showProgressDialog(String title, DialogInterface.OnDismissListener onDismissListener) {
        progressDialogHelper.showDialog(title, onDismissListener);
    }

    /**
     * An item whose uuid is "Net_Book_Path" is the placeholder. It is never opened or selected.
     */
    private boolean isNetBook(BookShelfItem book) {
        return book != null && book.uuid != null && book.uuid.equals("Net_Book_Path");
    }

    public enum OpenMode {
        NONE, Animation,
    }

    public enum ShelfMode {
        Normal, Edit_Normal, Eidt_Drag,
    }

    private void selectItem(BookShelfItem bookItem) {
        // Selection is ignored in Eidt_Drag mode and for the placeholder. Otherwise it replaces
        // mSelectedHolder, logs mu0204 and shows the details.
        if (shelfMode != ShelfMode.Eidt_Drag) {
            if (bookItem != null && bookItem.uuid != null) {
                if (!bookItem.uuid.equals("Net_Book_Path")) {
                    mSelectedHolder = null;
                    mSelectedHolder = bookItem;
                    BEvent.event("mu0204");
                    if (mSelectedHolder != null) {
                        showBookDetail();
                    }
                }
            }
        }
    }
}

package com.torbedor.iReader.bookshelf.ui;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailView;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.HotfixManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ISignCallback;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.widget.DesktopWidget;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements ISignCallback {
    private long animDuration = 250;

    /**
     * These sizes are converted from dp once, when the class loads, using the application context.
     */
    private static final int SMALL_PADDING = Util.dipToPixel2(APP.getAppContext(), 8);
    private static final int MEDIUM_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);
    private static final int SPACING_LARGE = Util.dipToPixel2(APP.getAppContext(), 5);

    private BookShelfFrameLayout mShelfFrame;

    private View bottomShadowView;

    private View decorationView;

    private ReadTimeLayout readTimeLayout;

    private ViewGridBookShelf gridBookShelf;

    private ViewShelfHeadParent shelfHeadParent;

    private RelativeLayout contentLayout;

    private LinearLayout emptyLayout;

    private ZYToolbar toolbar;

    protected ZYDialog mSortDialog;

    protected ZYDialog deleteDialog;

    private boolean guideHeadShown = false;
    private boolean coverShown = false;

    private boolean isAnimating = false;

    private ProgressDialogHelper progressDialogHelper;

    private BookShelfMenuHelper mMenuHelper;

    private BookshelfMoreHelper bookshelfMoreHelper;

    private BookCityWindow bookCityWindow;

    private LinearLayout folderNameContainer;

    private String currentFolderName;

    FolderPagerAdapter folderPagerAdapter;

    /**
     * The listener set is static, so it is shared by all instances and outlives any one fragment;
     * null listeners are ignored and duplicates collapse in the set.
     */
    private static HashSet<PluginRely.IPluginShelfLongClickListener> longClickListeners =
            new HashSet<PluginRely.IPluginShelfLongClickListener>();

    public static void addLongClickListener(PluginRely.IPluginShelfLongClickListener listener) {
        if (listener != null) {
            longClickListeners.add(listener);
        }
    }

    private BottomRelativeLayout bottomLayout;

    public ShelfMode shelfMode = ShelfMode.Normal;

    protected WindowControl windowControl;

    interface AnimListener {
        void onStart();

        void onEnd();
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // At 10 or more characters this only shows a toast; the text itself is not cut.
            if (s.length() >= 10) {
                APP.showToast(R.string.search_input_limit);
            }
        }
    };

    private IDefaultFooterListener folderFooterListener = new IDefaultFooterListener() {
        @Override
        public void onEvent(int eventId, Object obj) {
            if (eventId == 11) {
                if (obj != null) {
                    final String className = (String) obj;
                    // A name that is already taken is ignored, and no folder is created.
                    if (!isClassNameTaken(className)) {
                        showLoadingDialog(APP.getString(R.string.bksh_dialog_processing));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The new folder takes an order one below the value
                                // queryFirstOrder returns, so it sorts ahead of that item; the
                                // grid is scrolled to position 0 afterwards to show it.
                                int min = DBAdapter.getInstance().queryFirstOrder();
                                DBAdapter.getInstance().insertShelfItemFolder(className, min - 1);
                                ConcurrentHashMap<Long, BookShelfItem> map =
                                        BookShelfModeManager.getInstance().getSelectedMap();
                                ArrayList<String> folders = new ArrayList<String>();
                                Iterator<Map.Entry<Long, BookShelfItem>> iterator =
                                        map.entrySet().iterator();
                                // Moved books get consecutive orders from 1000000 in the map's
                                // iteration order, e.g. three books get 1000000, 1000001 and
                                // 1000002.
                                int order = 1000000;
                                while (iterator.hasNext()) {
                                    Map.Entry<Long, BookShelfItem> bhEntry = iterator.next();
                                    Long entryKey = bhEntry.getKey();
                                    String oldClassName =
                                            DBAdapter.getInstance().queryShelfItemClassById(
                                                    entryKey);
                                    // Previous class names are collected once each, skipping those
                                    // isFolderTypeBookShelf accepts, so the cleanup below checks
                                    // each name a single time.
                                    if (!DBAdapter.isFolderTypeBookShelf(oldClassName)) {
                                        if (!folders.contains(oldClassName)) {
                                            folders.add(oldClassName);
                                        }
                                    }
                                    BookShelfItem bookHolder = bhEntry.getValue();
                                    // The cached item is updated as well so it matches the class
                                    // written to the database below.
                                    if (bookHolder != null) {
                                        bookHolder.cloudId = className;
                                    }

                                    DBAdapter.getInstance()
                                            .updateBookClass(entryKey, className);
                                    DBAdapter.getInstance().updateShelfItemAll(entryKey, className,
                                            order++, -1, 3);
                                }
                                // Drop the folders the books were moved out of if they are now empty
                                DBAdapter.getInstance().deleteFolderIfIsEmpty(folders);
                                // UI work is posted to the fragment's handler rather than done on
                                // this worker thread; the mode reset waits 300 ms and the scroll
                                // and dialog dismissal wait a further 300 ms.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setShelfMode(ShelfMode.Normal, null, null);
                                        getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                gridBookShelf.smoothScrollToPosition(0);
                                                dismissProgressDialog();
                                            }
                                        }, 300);
                                    }
                                }, 300);
                            }
                        }).start();

                        // This runs right after the worker thread starts, not when the move has
                        // finished.
                        TaskMgr.getInstance().addFeatureTask(2);
                    }
                }
            }
        }
    };
    private ShelfCallbacks.BottomMenuClickListener bookMenuListener = new ShelfCallbacks.BottomMenuClickListener() {

        @Override
        public void onMenuClick(View view) {
            // Clicks are dropped while a folder is open or when they come within 100 ms of the
            // previous click.
            if (isAnyFolderShown() || Util.inQuickClick(100)) {
                return;
            }
            // While an item is being dragged, the click is passed to the drag listener instead of
            // acting as a menu item.
            if (mShelfFrame != null && mShelfFrame.isDragging()) {
                mDragListener.onDrag(mShelfFrame);

            } else {
                int count = BookShelfModeManager.getInstance().getSelectedCount();
                int id = (Integer) view.getTag();
                // Only ids 5 and 12 work with nothing selected; every other action needs at least
                // one selected book.
                if (count == 0 && id != 5 && id != 12) {
                    APP.showToast(getResources().getString(
                            R.string.bookshelf__toast__request_select_book));
                } else {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    switch (id) {
                        case 2:
                            hashMap.put("num", String.valueOf(count));
                            BEvent.event("ps0601", hashMap);
                            showFolderOnlyGrid(count);
                            break;
                        case 4:
                            shareSelectedBooks(count, hashMap);
                            break;
                        case 5:
                            // The helper is created on first use and reused afterwards.
                            if (bookshelfMoreHelper == null) {
                                bookshelfMoreHelper =
                                        new BookshelfMoreHelper(getActivity(), bookMenuListener);
                            }
                            bookshelfMoreHelper.show();

                            BehaviorLogger.log("more", "", "", "", "", "edit");
                            break;
                        case 6:
                            addToBookList(hashMap);

                            break;
                        case 1:
                            showDeleteConfirm(getActivity(), true, R.string.bookshelf_dialog_delete_book);
                            break;
                        // The check above guarantees at least one selected entry, so next() has an
                        // element; when several are selected, the map's iteration order decides
                        // which one is used.
                        case 11: {
                            Map.Entry<Long, BookShelfItem> entry =
                                    BookShelfModeManager.getInstance().getSelectedMap().entrySet().iterator().next();
                            BookShelfItem bHolder = entry.getValue();
                            if (bHolder != null) {
                                DesktopWidget.addBook(bHolder);
                                BehaviorLogger.log("join_table", "", "", "", "", "edit");
                            }
                            break;
                        }
                        case 12:
                            showSortMenu();
                            break;
                        case 3: {
                            BEvent.event("mu0204");
                            Map.Entry<Long, BookShelfItem> bookItem =
                                    BookShelfModeManager.getInstance().getSelectedMap().entrySet().iterator().next();
                            BookShelfItem bookHolder = bookItem.getValue();
                            if (bookHolder != null) {
                                selectItem(bookHolder);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    };
    private BookDetailView bookDetailView = null;
    private Dialog bookDetailDialog = null;

    private BookCityWindowListener cityWindowListener = new BookCityWindowListener() {

        @Override
        public void onDismiss() {
            // The listener is detached and the reference dropped before refreshing, so a later
            // window starts fresh.
            if (bookCityWindow != null) {
                bookCityWindow.setListener(null);
                bookCityWindow = null;
            }
            refreshShelf();
        }
    };
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Temporary accounts go to the online account page; all other users get LoginActivity,
            // whose result comes back under request code 28672.
            if (Account.getInstance().hasAccount() && Account.getInstance().isTempAccount()) {
                UrlRouter.open(getActivity(),
                        URL.appendURLParamNoSign(URL.URL_ONLINE_ACCOUNT + "&to=login"), "");
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LauncherBy", LauncherByType.Person);
                startActivityForResult(intent, 28672);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.options_panel_out);
            }
        }
    };

    private Runnable guideRemoveTask = new Runnable() {
        @Override
        public void run() {
            // The parent check plus nulling the view make a second run of this task do nothing.
            if (bottomShadowView != null && bottomShadowView.getParent() != null) {
                toolbar.removeView(bottomShadowView);
                bottomShadowView = null;

                if (readTimeLayout != null) {
                    readTimeLayout.setVisibility(View.VISIBLE);
                    Animation tranAnim = new AlphaAnimation(0f, 1f);
                    tranAnim.setDuration(300);
                    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The handler can be null once the fragment is gone; the shelf update
                            // and the isAnimating reset only happen after the fade-in ends.
                            Handler handler = getHandler();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateBookShelf();
                                        isAnimating = false;
                                    }
                                });
                            }
                        }
                    };
                    tranAnim.setAnimationListener(mAnimationListener);
                    readTimeLayout.startAnimation(tranAnim);
                }
            }
        }
    };
    private FolderAdapter.SelectionListener itemSelectListener = new FolderAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int count, boolean unFolded) {
            updateFolderSelection(count, unFolded);
        }
    };

    /**
     * The presenter is set in the constructor so it exists before any lifecycle callback runs.
     */
    public BookShelfFragment() {
        setPresenter(new BookShelfPresenter(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Several cases pair two codes that are handled the same way; handled messages return
        // true, and unknown ones go to the superclass.
        switch (msg.what) {
            case 25:
                refreshAndScrollTop();
                break;
            case 116:
                handleBookMessage(msg);
                break;
            case 121:
            case 920021: {
                // Both codes carry a DOWNLOAD_INFO under the key "downloadInfo".
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                updateBookByPath(info.filePathName, false);
                break;
            }
            case 122:
            case 920022:
                handleDownloadMessage(msg);
                break;
            case 123:
            case 920026:
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj)
                        + getResources().getString(R.string.download_complete));
                break;
            case 124:
            case 920024:
                BookShelfManager.getInstance().reload();

                updateBookShelf();
                break;
            case 201:
                showProgressDialog(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                break;
            case 202:
                setShelfMode(ShelfMode.Normal, null, null);
                progressDialogHelper.dismissDialog();
                break;
            case 203:
                openBookWithPluginCheck();
                break;
            case 204:
            // These codes are consumed with no action so they never reach the superclass.
            case 3003:
            case 910030:
                break;
            case 207:
                refreshShelf();
                progressDialogHelper.dismissDialog();
                break;
            case 208:
                showProgressDialog((String) msg.obj, null);
                break;
            case 3002:
            case 3004:
                refreshShelf();
                break;
            case 8005:
            case 10010: {
                if (mShelfFrame != null && mShelfFrame.isShown()) {
                    refreshFolder(currentFolderName, true);
                }
                refreshShelf();
                break;
            }
            // There is no break here, so after the toast the shelf is also refreshed like the
            // cases below.
            case 920006:
                APP.showToast(getString(R.string.add_bookshelf_succ));
            case 10110:
            case 10111:
            case 10112:
                refreshShelf();
                break;
            case 70100:
                collapseHeadGuide();
                break;
            case 920045:
                endBookExitAnim(true, false);
                break;
            case 1111113:
                HotfixManager.load(this);
                break;
            case 1111115:
                handleScrollToBook(msg);
                break;
            default:
                return super.handleMessage(msg);
        }
        return true;
    }

    private void refreshAndScrollTop() {
        refreshShelf();
        // The scroll to the top is delayed 300 ms so it runs after the refresh has been posted.
        refreshShelfWithState(true, null);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridBookShelf.smoothScrollToPosition(0);
            }
        }, 300L);
    }

    // Scrolls the head guide back step by step until it is fully collapsed
    private void collapseHeadGuide() {
        // A negative scrollY means the head is pulled down; zero or positive values leave it
        // unchanged.
        int scrolly = shelfHeadParent.getScrollY();
        if (scrolly < 0) {
            // Once within SMALL_PADDING of zero the head snaps to 0 and the guide is marked as
            // shown; e.g. with an 8 px step, -20 goes to -12, then -4, then snaps to 0.
            if (scrolly >= -SMALL_PADDING) {
                shelfHeadParent.scrollTo(0, 0);
                guideHeadShown = false;
                shelfHeadParent.setGuideMode(false);
                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            } else {
                shelfHeadParent.scrollBy(0, SMALL_PADDING);
                // Each step re-sends message 70100 after 10 ms, which calls this method again
                // until the snap branch ends the loop.
                getHandler().sendEmptyMessageDelayed(70100, 10L);
            }
        }
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.IBottomClickListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {

    /**
     * Converted once at class load using the application context.
     */
    private static final int DIMEN_8DP = Util.dipToPixel2(APP.getAppContext(), 8);
    private static final int DIMEN_10DP = Util.dipToPixel2(APP.getAppContext(), 10);
    private static final int DIMEN_52DP = Util.dipToPixel2(APP.getAppContext(), 52);

    private FolderViewPager folderViewPager;

    private TitleBar titleBar;
    private BottomRelativeLayout bottomLayout;
    private LinearLayout folderNameContainer;
    private EditText folderNameEdit;

    FolderPagerAdapter folderPagerAdapter;
    private BookShelfFrameLayout mShelfFrame;
    private ViewShelfHeadParent shelfHeadParent;
    private ViewGridBookShelf gridBookShelf;
    private BookShelfFrameLayout folderOnlyLayout;

    private ProgressDialogHelper progressDialogHelper;
    private GuideHelper guideHelper;
    private TextView folderSelectedCountText;
    private ZYToolbar toolbar;
    private View folderNameIcon;
    protected WindowControl windowControl;
    private BookShelfMenuHelper mMenuHelper;
    private BookCityWindow bookCityWindow;
    private View bottomShadowView;
    private View dividerView;

    private TextView readCountText;
    private View decorationView;
    private FrameLayout shelfContainer;
    private BookShelfAdapter shelfAdapter;
    private Point lastTouchPoint;
    protected ZYDialog deleteDialog;
    protected ZYDialog mSortDialog;

    /**
     * Cleared on the UI thread when a background sort finishes.
     */
    private boolean dragging = false;

    public static enum ShelfMode {
        /** 正常模式 */
        Normal,
        /** 编辑模式 */
        Edit_Normal,
        /** 拖拽模式 */
        Eidt_Drag
    }

    @Override
    public boolean onMenuOpened() {
        // The add menu opens only when no folder view, shelf frame, bottom bar or guide is
        // showing. The menu key is always consumed.
        if ((folderOnlyLayout == null || !folderOnlyLayout.isShown()) && (mShelfFrame == null || !mShelfFrame.isShown())
                && (bottomLayout == null || !bottomLayout.isShown())
                && (guideHelper == null || !guideHelper.isShowing())) {
            // If the header is fully pulled out, scroll it back first.
            if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.sHeadHeight) {
                shelfHeadParent.scrollHeadTo(0);
            }
            // A second menu press closes the open menu instead of opening another.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                dismissMenuAndRun(null);
            } else {
                showBookShelfMenu();
            }
        }
        return true;
    }

    @SuppressLint("RtlHardcoded")
    private void showBookShelfMenu() {
        mMenuHelper = new BookShelfMenuHelper(getActivity());
        mMenuHelper.setIBottomClickListener(new IBottomClickListener() {

            @Override
            public void onItemClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                Runnable task = null;
                // Tags 7 to 10 map to actions. Any other tag only closes the menu.
                int tag = (Integer) v.getTag();
                switch (tag) {
                    case 8:
                        task = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorLogger.log("button", "", "WLAN传书", "add", "添加", "");
                                openWifiSend();
                            }
                        };
                        break;
                    case 9:
                        task = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorLogger.log("button", "", "本机导入", "add", "添加", "");
                                openLocalBooks();
                            }
                        };
                        break;
                    case 7:
                        task = new Runnable() {
                            @Override
                            public void run() {
                                BEvent.event("bkRec");
                                // The pk parameter is appended after the common URL parameters.
                                String url = URL.appendURLParam(URL.URL_ONLINE_SPECIAL_BOOK) + "&pk=bkRec";
                                UrlRouter.openUrl(getActivity(), url, false);
                            }
                        };
                        break;
                    case 10:
                        task = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorLogger.log("button", "", "我的书籍", "add", "添加", "");
                                BookListEntrance.open(getActivity());
                            }
                        };
                        break;
                    default:
                        break;
                }
                dismissMenuAndRun(task);
            }
        });

        // The dialog is built once and reused while it is open. Its dismiss listener clears it so
        // the next open builds a new one.
        if (deleteDialog == null) {
            deleteDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.search_Dialog).setWindowFormat(WindowManager.LayoutParams.FORMAT_TRANSLUCENT).setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(Gravity.TOP | Gravity.RIGHT).setTransparent(true).setDimAmount(0)
                    .setWindowWidth(WindowManager.LayoutParams.WRAP_CONTENT).setRootView(mMenuHelper.getRootView()).setOffsetX(Util.dipToPixel2(getActivity(), 3)).setOffsetY(Util.dipToPixel2(getActivity(), 6)).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            boolean result = false;
                            // Releasing the menu key closes the dialog and consumes the event.
                            if (deleteDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                                deleteDialog.dismiss();
                                result = true;
                            }
                            return result;
                        }
                    })
                    .create();
            // Clear both references so a closed menu is not reused.
            deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mMenuHelper = null;
                    deleteDialog = null;
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Dismiss first, so the task runs after the menu's dismiss handling has cleared its
     * references.
     */
    private void dismissMenuAndRun(Runnable task) {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (task != null) {
            task.run();
        }
    }

    private void openLocalBooks() {
        getCoverFragmentManager().startFragment(new LocalBookFragment());
    }

    private void openWifiSend() {
        Intent intentWifi = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intentWifi);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);

    }

    private void bindListeners() {
        folderNameIcon.setOnClickListener(mToolbarClickListener);
        folderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus while the rename bar is visible commits the new folder name and
                // refreshes the shelf.
                if (!hasFocus) {
                    if (folderNameContainer != null && folderNameContainer.isShown()) {
                        UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                        renameFolder();
                        refreshShelf();
                    }
                }
                // The shelf frame's edit state follows the name field's focus.
                if (mShelfFrame != null) {
                    mShelfFrame.setEditState(hasFocus);
                }
            }
        });
        folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO, DONE and unspecified actions all finish editing. Every action is consumed.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                ) {
                    refreshEditState();
                }
                return true;
            }
        });
    }

    public void updateShelfDecoration() {
        gridBookShelf.refreshTheme();
        shelfHeadParent.refreshTheme();
        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // Create and attach the decoration only once. A detached view is replaced by a new
            // one.
            if (decorationView == null || decorationView.getParent() == null) {
                decorationView = new View(getContext());
                decorationView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width), ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                flp.gravity = Gravity.LEFT;
                flp.leftMargin = Util.dipToPixel(getResources(), 100);
                // With a transparent status bar the decoration sits below the status bar.
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    flp.topMargin = Util.getStatusBarHeight();
                }
                shelfContainer.addView(decorationView, flp);
                if (gridBookShelf != null) {
                    int defaultTop = 0;
                    // Distance the grid has scrolled. Example: first visible position 2,
                    // sItemHeight 300, first child top -50, header offset 0 gives 50 + 600 = 650,
                    // so the decoration moves up by 650.
                    int scroll = -(gridBookShelf.getChildAt(0) != null ?
                            gridBookShelf.getChildAt(0).getTop() :
                            defaultTop) + gridBookShelf.getFirstVisiblePosition() * BookImageView.sItemHeight + gridBookShelf.getHeaderOffset();
                    // Clamp so the decoration is never pushed below its resting place.
                    if (scroll < 0) {
                        scroll = 0;
                    }
                    decorationView.setTranslationY(-scroll);
                }
            }
        } else if (decorationView != null && decorationView.getParent() != null) {
            shelfContainer.removeView(decorationView);
            decorationView = null;
        }
    }

    private void handleBookSelection(int from, BookImageView imageView) {
        // Taps only change selection in Edit_Normal mode. Items of type 13 are ignored.
        if (BookShelfModeManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
            BookShelfItem item = imageView.getShelfItem(0);
            if (item != null && item.itemType != 13) {
                // A tapped folder opens instead of toggling selection. Quick repeat taps are
                // dropped.
                if (imageView.isFolder) {
                    if (!Util.inQuickClick()) {
                        openFolderFromBook(imageView);
                    }
                } else {
                    if (imageView.isFolder) {
                        toggleSelectAll();
                    } else {
                        if (imageView.getImageStatus() == BookImageView.ImageStatus.Selected) { // 选中状态
                            ArrayMap<String, String> arg = new ArrayMap<>();
                            // When bookIdType is 1, the event reports alternateBookId instead of
                            // bookId.
                            if (item.bookIdType == 1) {
                                arg.put("bid", String.valueOf(item.alternateBookId));
                            } else {
                                arg.put("bid", String.valueOf(item.bookId));
                            }
                            // Selected becomes Edit (tg 0, removed from the selection). Edit
                            // becomes Selected (tg 1, added).
                            arg.put("tg", String.valueOf(0));
                            BEvent.event("mu020101", arg);

                            imageView.setmImageStatus(BookImageView.ImageStatus.Edit);
                            imageView.playStatusAnimation(0, 1, 0, 1, 0xFF, 0xFF, null);
                            removeSelectedBook(imageView.getShelfItem(0));
                        } else if (imageView.getImageStatus() == BookImageView.ImageStatus.Edit) { // 编辑状态
                            ArrayMap<String, String> arg = new ArrayMap<>();
                            if (item.bookIdType == 1) {
                                arg.put("bid", String.valueOf(item.alternateBookId));
                            } else {
                                arg.put("bid", String.valueOf(item.bookId));
                            }
                            arg.put("tg", String.valueOf(1));
                            BEvent.event("mu020101", arg);

                            imageView.setmImageStatus(BookImageView.ImageStatus.Selected);
                            imageView.playStatusAnimation(0, 1, 0, 1, 0xFF, 0xFF, null);
                            addSelectedBook(imageView.getShelfItem(0));
                        }
                    }
                    refreshSelectionState();
                    // From 1: update the containing folder's selection count and the select-all
                    // text.
                    if (from == 1) {
                        BookImageView fImageView = gridBookShelf.findFolderView(imageView.getFolderKey());
                        if (fImageView != null) {
                            if (imageView.getImageStatus() == BookImageView.ImageStatus.Edit) {
                                fImageView.onChildUnselected();
                            } else {
                                fImageView.onChildSelected();
                            }
                            fImageView.invalidate();
                        }
                        updateSelectAllText();
                    }

                    // From 0: recompute the overall select-all state.
                    if (from == 0) {
                        updateSelectAllState();
                    }
                }
            }
        }
    }

    public void refreshShelf() {
        reloadShelf(false);
    }

    public void reloadShelf(boolean refreshOnUi) {
        try {
            updateSelectAllState();
            notifyShelfChanged(refreshOnUi);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void refreshShelfUi() {
        notifyShelfChanged(false);
    }

    private void notifyShelfChanged(boolean refreshOnUi) {
        if (gridBookShelf != null) {
            // With refreshOnUi the cache is rebuilt synchronously on the calling thread before
            // notifying.
            if (refreshOnUi) {
                BookShelfManager.getInstance().rebuildCache();
                shelfAdapter.notifyDataSetChanged();
            } else if (BookShelfManager.getInstance().needRebuildCache()) {
                // 重新构建shelfcache
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookShelfManager.getInstance().rebuildCache();
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                shelfAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else {
                if (shelfAdapter != null) {
                    shelfAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void sortShelf(int sortType) {
        try {
            updateSelectAllState();
            sortShelfInBackground(sortType);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void sortShelfInBackground(final int sortType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql = "";
                // Passed unchanged to reorderShelfItems for sort types 1 to 3. Only type 4
                // replaces it with the value returned by reorderLooseBooks. Any other sortType
                // leaves sql empty.
                int index = 1000000;

                switch (sortType) {
                    case 1:
                        // Sort key: plain books (shelfItemType 1) use booklist.ext_txt3, other
                        // items use shelfitem.item_ext_txt1. Only shelf item types 1 and 2 are
                        // included.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                        break;
                    case 2:
                        // Same key as type 1, but rows with the higher shelfItemType (2) come
                        // before type 1 rows.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    case 3:
                        // Books use their own readlasttime. A type 2 item uses the newest
                        // readlasttime among booklist rows whose class equals its shelfItemClass.
                        // Newest first, ties broken by sortpinyin.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";
                        break;
                    case 4:
                        index = reorderLooseBooks();
                        // Like type 1, but type 1 rows with bookid 0 are left out of this query.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                        break;
                    default:
                        break;
                }

                // Lock the shared DBAdapter instance so no other code synchronizing on it runs in
                // between. Item reordering and folder reordering then commit together in one
                // transaction.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    reorderShelfItems(sql, index);
                    reorderFoldersBySort(sortType);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }
                // UI work goes back to the main thread after the write: refresh, close the
                // progress dialog, scroll to top, and clear the dragging flag.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshShelfUi();
                        progressDialogHelper.dismissDialog();
                        gridBookShelf.smoothScrollToPosition(0);
                        dragging = false;
                    }
                });
            }

        }).start();
    }

}

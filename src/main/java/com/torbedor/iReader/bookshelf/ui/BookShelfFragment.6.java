package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import animation.AnimationHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookItem;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.BookShelfState;
import com.torbedor.iReader.bookshelf.manager.BookExitManager;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.widget.BSCircleTagTextView;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import data.ShelfDataManager;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import shelf.IGridFolderDismissListener;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {

    private static final Object sLock = new Object();
    public ShelfMode shelfMode = ShelfMode.Normal;
    private static final int MEDIUM_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);
    private static final int SPACING_LARGE = Util.dipToPixel2(APP.getAppContext(), 5);
    private TextView mLeftText;
    private BookImageView floatBookView;
    private ProgressDialogHelper progressDialogHelper = null;
    private boolean isEditing;
    protected WindowControl windowControl;
    private TextView editModeText;
    protected ZYDialog deleteDialog;
    private OpenBookView mOpenBookView;
    protected ZYDialog mSortDialog;
    private long animDuration2 = 150L;
    private BookShelfAdapter shelfAdapter;
    private IGridFolderDismissListener mFolderDismissListener;
    private View folderNameIcon;
    private View folderBackdrop;
    private View mMaskView;
    private View mShadowView;
    private TextView folderNameText;
    private EditText folderNameEdit;
    private TextView folderSelectedCountText;
    private ZYToolbar toolbar;
    private BookShelfFrameLayout mShelfFrame;
    private ViewShelfHeadParent mShelfHeadParent;
    private ViewGridBookShelf gridBookShelf;
    private FolderViewPager folderViewPager;
    private GuideManager mGuideManager;
    private BookShelfMenuHelper mMenuHelper;
    private BookItem mOpenBookItem;
    private ShelfDataManager mDataManager;
    private boolean coverShown = false;
    private boolean dragging = false;

    interface ShelfAnimationListener {
        void onStart2();

        void onEnd();
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    private void hideSearchBar() {
        // 搜索界面伴随的关闭搜索
        if (folderNameContainer != null && folderNameContainer.getVisibility() == View.VISIBLE) {
            folderContainer.setOnClickListener(null);
            folderNameEdit.removeTextChangedListener(searchTextWatcher);
            folderNameText.setVisibility(View.VISIBLE);
            folderNameContainer.setVisibility(View.INVISIBLE);
            // The bar scales its width from full to zero over 200 ms while its height stays fixed.
            AnimationHelper.startScaleAnim(folderNameContainer, 1.0f, 0.0f, 1.0f, 1.0f, 200L, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding the keyboard is posted, so it runs after the animation
                            // callback has returned.
                            folderNameEdit.post(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                                }
                            });
                        }
                    });
        }

    }

    /**
     * Resets the last-click timestamp before and after the switch, so the mode change itself does
     * not count against the click throttle.
     */
    public void setShelfMode(ShelfMode status, final BookImageView bookView, final ShelfAnimationListener listener) {
        Util.resetLastClickTime();
        if (status == ShelfMode.Normal) {
            enterNormalMode(listener);
        } else if (status == ShelfMode.Eidt_Drag) {
            // A drag request from Edit_Normal only changes the mode. From Normal it needs a book
            // to start with. When already in Eidt_Drag, only the head is refreshed.
            if (shelfMode == ShelfMode.Edit_Normal) {
                enterDragMode();
            } else if (shelfMode == ShelfMode.Normal) {
                startDragWithBook(bookView);
            }
            refreshShelfHead();
        } else if (status == ShelfMode.Edit_Normal) {
            // This runs from every mode, including Edit_Normal itself, so the grid edit flag is
            // always set again.
            enterEditModeWithBook(bookView);
            // The adapter is notified only when both the data manager and the adapter exist.
            if (mDataManager != null && shelfAdapter != null) {
                shelfAdapter.notifyDataSetChanged();
            }

            refreshShelfHead();
        }
        Util.resetLastClickTime();
    }

    /**
     * 进入拖动模式
     */
    private void enterDragMode() {
        updateMode(ShelfMode.Eidt_Drag);
    }

    private void enterNormalMode(final ShelfAnimationListener listener) {
        // Order matters here. The exit animation ends and any drag is cancelled before the shelf
        // is rebuilt. The empty check runs last, against the refreshed book count, and without the
        // caller's listener.
        endBookExitAnim(true, listener);
        cancelBookDrag((BookShelfItem) null, (BookDragView) null);
        refreshShelf();
        if (BookShelfManager.getInstance().getBookCount() == 0) {
            onShelfEmpty((ShelfAnimationListener) null, false);
        }
    }

    /**
     * 初始化拖动模式
     */
    private void startDragWithBook(BookImageView bookView) {
        // With no book view the mode stays as it was and nothing is selected.
        if (bookView != null) {
            // The mode is set before enterEditMode runs, so refreshFolderSelection there already
            // sees an edit mode and shows the select-all text.
            updateMode(ShelfMode.Eidt_Drag);
            addBooksToSelection(bookView);
            enterEditMode();
        }
    }

    private void enterEditModeWithBook(BookImageView bookView) {
        if (shelfMode == ShelfMode.Normal) {
            // Entering edit from Normal needs a book. Without one, this returns before the grid
            // edit flag is touched.
            if (bookView == null) {
                return;
            }
            updateMode(ShelfMode.Edit_Normal);
            addBooksToSelection(bookView);
            enterEditMode();
        } else if (shelfMode == ShelfMode.Eidt_Drag) {
            updateMode(ShelfMode.Edit_Normal);
        }

        gridBookShelf.setEditMode(true);
        if (folderViewPager != null && folderViewPager.getVisibility() == View.VISIBLE) {
            // Folder pages are looked up by a view id equal to their pager position. If the
            // current page is not found, its edit flag is left alone.
            if (folderViewPager.findViewById(folderViewPager.getCurrentItem()) != null) {
                ViewGridFolder viewGridFolder = (ViewGridFolder) folderViewPager.findViewById(folderViewPager
                        .getCurrentItem());
                viewGridFolder.setEditMode(true);
            }
        }
    }

    /**
     * Shows the select-all text in edit modes and updates it from the folder selection
     */
    private void updateSelectAllText() {
        // If no folder adapter is available, the text becomes visible but keeps whatever label it
        // had before.
        if (folderSelectedCountText != null) {
            if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
                folderSelectedCountText.setVisibility(View.VISIBLE);

                FolderAdapter adapter = getFolderAdapter();
                if (adapter != null) {
                    if (adapter.isAllSelected()) {
                        folderSelectedCountText.setText(R.string.public_cancel_select_all);
                    } else {
                        folderSelectedCountText.setText(R.string.public_select_all);
                    }
                }
            } else {
                folderSelectedCountText.setVisibility(View.GONE);
            }
        }
    }

    private void refreshFolderSelection() {

        final ViewGridFolder folderGrid = getCurrentFolder();
        // Selection UI is refreshed only for a folder page that is actually on screen.
        if (folderGrid == null || folderGrid == null || !folderGrid.isShown()) {
            return;
        }
        updateSelectAllText();
        updateFolderOnlySelectedCount(folderGrid.getSelectedCount());
    }

    private void updateBookByPath(String bookPathName, boolean isNewChap) {
        // A null or empty path matches nothing, so it returns at once.
        if (bookPathName == null || bookPathName.equals("")) {
            return;
        }

        if (gridBookShelf != null && gridBookShelf.isShown()) {
            final int pageStart = gridBookShelf.getFirstVisiblePosition();
            final int pageEnd = gridBookShelf.getLastVisiblePosition();
            // getChildAt is relative to the first visible position. For example, with positions 6
            // to 11 visible, children 0 to 5 are checked. The loop stops at the first match, so at
            // most one view per grid is updated.
            for (int i = 0; i <= pageEnd - pageStart; i++) {
                final BookImageView bookView = (BookImageView) gridBookShelf.getChildAt(i);
                boolean isStop = refreshBookView(bookView, bookPathName, isNewChap);
                if (isStop) {
                    break;
                }
            }
        }

        // The open folder is searched separately from the main grid, so a book shown in both
        // places is refreshed in both.
        if (mShelfFrame != null && mShelfFrame.isShown()) {
            final ViewGridFolder folderGrid = getCurrentFolder();
            if (folderGrid != null) {
                final int pageStart = folderGrid.getFirstVisiblePosition();
                final int pageEnd = folderGrid.getLastVisiblePosition();
                for (int j = 0; j <= pageEnd - pageStart; j++) {
                    BookImageView bookViewFolder = (BookImageView) folderGrid.getChildAt(j);
                    boolean isStop = refreshBookView(bookViewFolder, bookPathName, isNewChap);
                    if (isStop) {
                        break;
                    }
                }
            }
        }
    }

    private boolean refreshBookView(BookImageView bookView, String bookPathName, boolean isNewChap) {
        // A folder cover holds at most four books, so only the first four holders are checked. A
        // folder with 7 books checks holders 0 to 3, and one with 2 books checks 0 and 1. A single
        // book uses holder 0.
        int n = 4;
        if (bookView != null) {
            boolean isFind;
            if (bookView.isFolder) {
                if (bookView.getBookCount() <= 4) {
                    n = bookView.getBookCount();
                }
                for (int i = 0; i < n; i++) {
                    isFind = refreshBookHolder(bookView, bookPathName, isNewChap, i);
                    if (isFind) {
                        return true;
                    }
                }
            } else {
                isFind = refreshBookHolder(bookView, bookPathName, isNewChap, 0);
                if (isFind) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean refreshBookHolder(BookImageView bookView, String bookPathName, boolean isNewChap, int i) {
        BookShelfItem bookHolder = bookView.getBookHolder(i);
        // A match needs a non-empty filePath equal to the given path.
        if (bookHolder != null && !TextUtils.isEmpty(bookHolder.filePath) && bookHolder.filePath.equals(bookPathName)) {
            // Progress and chapter count are reread from the database instead of being taken from
            // the caller.
            BookShelfState status = DBAdapter.getInstance().initState(bookHolder.filePath);
            bookHolder.state.progress = status.progress;
            bookHolder.state.count = status.count;

            BookNotePresenter drawable = bookView.getBookDrawable(i);
            // If slot i has no drawable, another slot is tried before giving up.
            if (drawable == null) {
                drawable = bookView.getBookDrawable(10);
            }
            if (drawable != null) {
                // The new-chapter mark is only ever set here, never cleared.
                if (isNewChap) {
                    drawable.setNewChapter(true);
                }
            }
            // postInvalidate schedules the redraw and may be called from any thread.
            bookView.postInvalidate();
            return true;
        }
        return false;
    }

    public boolean isBookFrameShown() {
        return (mShelfFrame != null && mShelfFrame.isShown());
    }

    /**
     * 文件夹窗口是否显示
     *
     * @return true 显示
     */
    public boolean isFolderDialogShowing() {
        // Only the current folder page is checked, unlike isAnyFolderShown, which also checks the
        // main grid's folder layout.
        boolean isShow = false;
        ViewGridFolder folderGrid = getCurrentFolder();
        if (folderGrid != null) {
            if (folderGrid.folderLayout != null && folderGrid.folderLayout.isShown()) {
                isShow = true;
            }
        }
        return isShow;
    }

    public boolean isSearchVisible() {
        return folderNameContainer != null && folderNameContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 文件夹窗口是否显示
     *
     * @return true 显示
     */
    public boolean isAnyFolderShown() {
        boolean isShow = false;
        if (gridBookShelf != null && gridBookShelf.folderLayout != null && gridBookShelf.folderLayout.isShown()) {
            isShow = true;
        } else {
            ViewGridFolder folderGrid = getCurrentFolder();
            if (folderGrid != null) {
                if (folderGrid.folderLayout != null && folderGrid.folderLayout.isShown()) {
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    public void setFolderDismissListener(IGridFolderDismissListener mIGridFolderDismissListener) {
        mFolderDismissListener = mIGridFolderDismissListener;
    }

    /**
     * Every mode change goes through here so the field and BookShelfModeManager never disagree.
     */
    private void updateMode(ShelfMode mode) {
        this.shelfMode = mode;
        BookShelfModeManager.getInstance().setMode(shelfMode);
    }

    /**
     * 精简文件夹
     */
    private void deleteFolderIfEmpty(BookShelfItem bookHolder) {
        if (bookHolder != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(bookHolder.cloudId);
            refreshShelf();
            // The pre-draw listener removes itself, so it fires once. That happens after the
            // refreshed shelf is laid out and before it is drawn, which is when folderClosing is
            // cleared and the dismiss listener is told.
            final ViewTreeObserver observer = gridBookShelf.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    gridBookShelf.folderClosing = false;
                    if (mFolderDismissListener != null) {
                        mFolderDismissListener.onDismiss(2);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 更新文件夹数据库，并设置本地拖拽数据
     */
    private void moveToFolder(BookShelfItem bookHolder, BookDragView bookDragView) {
        // Nothing is written unless both the holder and the drag view are present.
        if (bookHolder != null && bookDragView != null) {
            DBAdapter.getInstance().updateShelftype(bookHolder.fileSize, 4);
            gridBookShelf.setFolderInfo(bookHolder, bookDragView);
            bookDragView.isInFolder = true;
        }
    }

    /**
     * add a book or books in a folder to be selected
     */
    private void addBooksToSelection(final BookImageView bookImageView) {
        if (bookImageView == null) {
            return;
        }
        if (bookImageView.isFolder) {
            // A folder selects every book it contains, read from BookShelfManager rather than from
            // the view. A null list counts as empty.
            CopyOnWriteArrayList<BookShelfItem> holders = BookShelfManager.getInstance()
                    .getFolderBooks(bookImageView.folderName);
            int len = 0;
            if (holders != null) {
                len = holders.size();
            }
            for (int j = 0; j < len; j++) {
                BookShelfItem bookholder = holders.get(j);
                if (bookholder != null) {
                    BookShelfModeManager.getInstance().addSelected(bookholder);
                }
            }
        } else {
            BookShelfItem holder = bookImageView.getBookHolder(0);
            if (holder != null) {
                BookShelfModeManager.getInstance().addSelected(holder);
            }
        }
    }

    private void exitEditMode(ShelfAnimationListener listener) {
        // The bottom bar and edit views go first, and the mode becomes Normal before refreshShelf,
        // so the refresh draws the normal state.
        coverShown = false;
        setSelectAllState(coverShown);
        BookShelfModeManager.getInstance().removeListener(mCountListener);
        if (bottomLayout != null) {
            BookSHUtil.removeView(bottomLayout);
            // The field is cleared so the next showBottomMenu inflates a fresh bar.
            bottomLayout = null;
        }
        removeEditViews();
        updateMode(ShelfMode.Normal);
        gridBookShelf.setEditMode(false); // 退出编辑模式

        BookShelfModeManager.getInstance().clearSelected();
        refreshShelf();
        if (listener != null) {
            listener.onEnd();
        }
        refreshShelfHead();
    }

    private BottomRelativeLayout bottomLayout;
    private LinearLayout folderContainer;
    private LinearLayout folderNameContainer;
    private LinearLayout emptyLayout;

    private void enterEditMode() {
        // The count listener added here is removed again in exitEditMode.
        BookShelfModeManager.getInstance().addListener(mCountListener);
        showBottomMenu();
        initEditBar();
        refreshFolderSelection();
        refreshShelf();
    }

    /**
     * 显示 编辑模式下 底部 menu 菜单
     */
    private void showBottomMenu() {
        // The bar is inflated only once. If it is merely invisible it is shown again, and if it is
        // already visible nothing happens.
        if (bottomLayout == null) {
            Context context = APP.getAppContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.bookshelf_bottom_linearlayout, null,
                    false);
            // 内部的控件设置一下监听
            bottomLayout = (BottomRelativeLayout) mLayout.findViewById(R.id.bottom_ll);
            bottomLayout.setIBottomClickListener(bookMenuListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height), Gravity.BOTTOM);
            // The bar is added to the activity's content view, above the fragment's own layout, so
            // exitEditMode must remove it explicitly.
            getActivity().addContentView(mLayout, layoutParams);
            refreshSelectionState();
            // The bar slides up from one full height below its place to its resting position over
            // animDuration2, which is 150 ms.
            AnimationHelper.startTranslateAnim(bottomLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, animDuration2, null);
        } else if (bottomLayout.getVisibility() == View.INVISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            AnimationHelper.startTranslateAnim(bottomLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, animDuration2, null);
        }
    }

    private ViewGridFolder getCurrentFolder() {
        ViewGridFolder folderGrid = null;
        if (folderViewPager != null) {
            // Each lookup also hands this fragment to the folder view, so any caller of this
            // method keeps that link set.
            folderGrid = (ViewGridFolder) folderViewPager.findViewById(folderViewPager.getCurrentItem());
            if (folderGrid != null) {
                folderGrid.setBookShelfFragment(this);
            }
        }
        return folderGrid;
    }

    private FolderAdapter getFolderAdapter() {
        ViewGridFolder viewFolder = getCurrentFolder();
        return viewFolder != null ? (FolderAdapter) viewFolder.getAdapter() : null;
    }

    public void scrollShelfToLast() {
        gridBookShelf.scrollToChild(gridBookShelf.getChildCount() - 1, 0);
    }

    public int getShelfHeadState() {
        return mShelfHeadParent.getHeadState();
    }

    /**
     * 书架头部完全展开时收起并返回 false，已收起时返回 true
     */
    public boolean checkShelfHeadClosed() {
        boolean isClosed = false;
        // A scroll of -HEAD_HEIGHT means the head is fully open, so it is closed and false is
        // returned. A partly open head returns false without moving.
        if (mShelfHeadParent.getScrollY() == -ViewShelfHeadParent.HEAD_HEIGHT) {
            mShelfHeadParent.scrollToY(0);
        } else if (mShelfHeadParent.getScrollY() == 0) {
            isClosed = true;
        }
        return isClosed;
    }

    public boolean isShelfHeadScrolling() {
        int scrollY = mShelfHeadParent.getScrollY();
        // Scrolling means partly open, strictly between -HEAD_HEIGHT and 0.
        return scrollY < 0 && scrollY != -ViewShelfHeadParent.HEAD_HEIGHT;
    }

    private void finishOpenBookAnim(final boolean fromExitBook, final boolean isOverStatus) {
        if (mOpenBookView != null) {
            // Without a first point there is nothing to animate from, so the view is removed at
            // once and BookExitManager is not called.
            if (!mOpenBookView.isFirstPointSetted()) {
                removeOpenBookView();
            } else {
                mOpenBookView.endAnim(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeOpenBookView();
                        if (fromExitBook) {
                            BookExitManager.onBookExit(getActivity(), isOverStatus);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }, mOpenBookItem);
            }
        }
    }

    private ArrayList<MenuItem> mMenuItems = null;

    private void showSortMenu() {

        // The menu items are built once and kept for later calls.
        if (mMenuItems == null) {
            mMenuItems = IMenu.initBookShelSortfMenu();
        }
        // The dismiss listener clears mSortDialog, so each showing after a dismiss builds a new
        // dialog. That picks up the current night mode and sort mode.
        if (mSortDialog == null) {
            View rootView = View.inflate(getActivity(), R.layout.bookshelf_menu_sort, null);
            if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                rootView.setBackgroundResource(R.drawable.pop_list_shadow_neight);
            } else {
                rootView.setBackgroundResource(R.drawable.pop_list_shadow);
            }

            BSCircleTagTextView sortTimeTextView = (BSCircleTagTextView) rootView.findViewById(R.id.bookshelf_sort_by_time);
            BSCircleTagTextView sortNameTextView = (BSCircleTagTextView) rootView.findViewById(R.id.bookshelf_sort_by_name);
            BSCircleTagTextView sortFolderTextView = (BSCircleTagTextView) rootView.findViewById(R.id.bookshelf_sort_by_folder);
            BSCircleTagTextView sortLocalTextView = (BSCircleTagTextView) rootView.findViewById(R.id.bookshelf_sort_by_local);
            // The four options share mSortClickListener, and each is given a distinct tag.
            sortTimeTextView.setTag(3);
            sortNameTextView.setTag(1);
            sortFolderTextView.setTag(2);
            sortLocalTextView.setTag(4);

            int type = ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode;
            int color = Util.getNightColor(ThemeManager.getInstance().getColor(R.color.color_A6222222));
            sortTimeTextView.setTextColor(color);
            sortNameTextView.setTextColor(color);
            sortFolderTextView.setTextColor(color);
            sortLocalTextView.setTextColor(color);

            sortTimeTextView.setSortMode(type);
            sortNameTextView.setSortMode(type);
            sortFolderTextView.setSortMode(type);
            sortLocalTextView.setSortMode(type);

            sortTimeTextView.setOnClickListener(mSortClickListener);
            sortNameTextView.setOnClickListener(mSortClickListener);
            sortFolderTextView.setOnClickListener(mSortClickListener);
            sortLocalTextView.setOnClickListener(mSortClickListener);
            // 适当留出间距
            mSortDialog = ZYDialog.newDialog(getActivity()).setGravity(Gravity.CENTER)
                    .setWindowWidth(PluginRely.getDisplayWidth() - Util.dipToPixel(getResources(), 20) * 2)
                    .setRootView(rootView).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            if (mSortDialog != null) {
                                // The menu key closes the dialog on ACTION_UP. ACTION_DOWN falls
                                // through and returns false.
                                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                                    int action = event.getAction();
                                    switch (action) {
                                        case KeyEvent.ACTION_UP:
                                            mSortDialog.dismiss();
                                            return true;
                                    }
                                }
                            }

                            return false;
                        }
                    }).create();
            mSortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSortDialog = null;
                }
            });
        }
        mSortDialog.show();
    }

    FolderPagerAdapter folderPagerAdapter;

    private void handleMenuItem(MenuItem item) {
        // The dragging flag keeps a second sort from starting while one is in progress.
        if (!dragging) {
            dragging = true;
            progressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);
            ArrayMap<String, String> map = new ArrayMap<>();
            // In each case, sortShelf and the saved sort mode receive the same value, and the
            // event tag is set alongside it.
            switch (item.mId) {
                case 1:
                    map.put("tg", "2");
                    sortShelf(1);
                    ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                    break;

                case 2:
                    map.put("tg", "3");
                    sortShelf(2);
                    ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                    break;

                case 3:
                    map.put("tg", "4");
                    sortShelf(4);
                    ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                    break;

                case 4:
                    map.put("tg", "1");
                    sortShelf(3);
                    ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                    break;

                default:
                    break;
            }
            // The event is sent even for an unknown id, with an empty map.
            BEvent.event("mu04", map);

        }
    }
}

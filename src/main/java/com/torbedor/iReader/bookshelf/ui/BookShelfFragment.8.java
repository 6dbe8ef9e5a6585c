package com.torbedor.iReader.bookshelf.ui;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfExtra;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfDeleteTask;
import com.torbedor.iReader.cartoon.CartoonPathHelper;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.handwrite.engine.NoteInfo;
import com.torbedor.iReader.handwrite.engine.NoteManager;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.WindowControl;
import download.DownloadTaskManager;
import anim.AnimUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {
    private static final Object sLock = new Object();
    private static final int TOOLBAR_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 52);
    private static final int SPACING_LARGE = Util.dipToPixel2(APP.getAppContext(), 5);
    private ViewShelfHeadParent shelfHeadParent;
    private BookImageView floatBookView;
    private SignManager signManager;
    private int dragPosition;
    private FrameLayout shelfContainer;
    private FrameLayout bookCityContainer;
    private LinearLayout editBarLayout;
    private LinearLayout emptyLayout;
    private long animDuration2 = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private BookShelfItem mSelectedHolder = null;
    private boolean guideHeadShown = false;
    private boolean coverShown = false;
    private int mSortType = 0;

    protected WindowControl windowControl;

    private ShelfDeleteTask deleteTask;
    private ArrayList<String> classNames;
    private BookShelfAdapter shelfAdapter;
    private int dragBarHeight;
    protected ZYDialog deleteDialog;
    protected ZYDialog mSortDialog;
    private View decorationView;
    private BookShelfExtra mBookItemFactory;
    private ZYToolbar toolbar;

    public enum ShelfMode {
        Normal, Edit_Normal, Eidt_Drag;

        ShelfMode() {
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
    }

    interface ShelfAnimationListener {
        void onStart2();

        void onEnd();
    }

    private TitleBar titleBar;

    private int editBarHeight;
    private View cloudSlidBar;
    private TextView mLeftText;

    /**
     * Walks the query rows in order and gives each one consecutive shelf order values, starting at
     * the given order. Books (type 1) are updated by item id and folders (type 2) by class name.
     * The order still advances for rows of any other type, so positions stay aligned with the row
     * index.
     */
    private void reorderShelfItems(String sql, int order) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {
            int _id = -1;
            int _bookType = -1;
            int _class = -1;
            while (cursor.moveToNext()) {
                // Column indexes are looked up once, on the first row, and reused for the rest of
                // the cursor.
                if (_id == -1)
                    _id = cursor.getColumnIndex("shelfItemId");
                if (_bookType == -1)
                    _bookType = cursor.getColumnIndex("shelfItemType");
                if (_class == -1)
                    _class = cursor.getColumnIndex("shelfItemClass");
                int shelfItemID = cursor.getInt(_id);
                int shelfItemType = cursor.getInt(_bookType);
                String shelfItemClass = cursor.getString(_class);
                if (shelfItemType == 1) // update book order
                    DBAdapter.getInstance().updateShelfOrderById(shelfItemID, order);
                else if (shelfItemType == 2) { // update folder order
                    DBAdapter.getInstance().updateShelfOrderByClass(shelfItemClass, order);
                }

                order++;
            }
        }
        Util.close(cursor);
    }

    /**
     * Renumbers loose shelf books whose booklist bookid is 0, sorted by ext_txt3. Numbering starts
     * at 1000000. Returns the next unused value: three rows get 1000000..1000002 and 3 is not
     * returned but 1000003 is. With no rows it returns 1000000.
     */
    protected int reorderLooseBooks() {
        String sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3";
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        int order = 1000000;
        if (cursor != null && cursor.getCount() > 0) {
            int _id = -1;
            while (cursor.moveToNext()) {
                if (_id == -1)
                    _id = cursor.getColumnIndex("shelfItemId");
                int shelfItemID = cursor.getInt(_id);
                DBAdapter.getInstance().updateShelfOrderById(shelfItemID, order);
                order++;
            }
        }
        Util.close(cursor);
        return order;
    }

    /**
     * Rewrites the in-folder order of every folder's books for the given sort type. Types 1 and 2
     * share one query. Type 3 sorts by last read time, newest first. Type 4 runs two passes per
     * folder: first books with bookid 0 that are not type 13, then books with a nonzero bookid.
     */
    private void reorderFoldersBySort(int sortType) {
        String sql = "";
        String sql_no_local = "";
        switch (sortType) {
            case 1:
            case 2:
                sql = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";
                break;
            case 3:
                sql = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";
                break;
            case 4:
                sql = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";
                sql_no_local = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";
                break;
            default:
                break;
        }
        ArrayList<String> folders = DBAdapter.getInstance().queryShelfItemAllClass();
        if (folders == null || folders.isEmpty())
            return;
        for (String folderClass : folders) {
            // the order restarts for every folder
            int bookOrder = 1000000;
            bookOrder = reorderFolderBooks(sql, folderClass, bookOrder);
            // The second pass continues from where the first stopped. With two matching books in
            // the first pass (1000000, 1000001), the rest start at 1000002, so they always follow.
            if (sortType == 4)
                reorderFolderBooks(sql_no_local, folderClass, bookOrder);
        }
    }

    /**
     * Gives the books of one folder consecutive in-folder order values from bookOrder on, in query
     * order, and returns the next unused value.
     */
    private int reorderFolderBooks(String sql, String bookClass, int bookOrder) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(sql, new String[]{
                bookClass
        });
        int _id = -1;
        while (cursor.moveToNext()) {
            if (_id == -1)
                _id = cursor.getColumnIndex("id");
            int id = cursor.getInt(_id);
            DBAdapter.getInstance().updateShelfOrderInFolderById(id, bookOrder);
            bookOrder++;
        }
        Util.close(cursor);
        return bookOrder;
    }

    /**
     * Only acts in the edit modes. The select-all title is disabled while the shelf has no books.
     */
    private void updateSelectAllState() {
        if (shelfMode != ShelfMode.Normal && titleBar != null) {
            int selectAllCount = BookShelfManager.getInstance().getBookCount();
            if (selectAllCount == 0) {
                if (titleBar.getTitleView() != null) {
                    titleBar.getTitleView().setEnabled(false);
                }
            } else {
                if (titleBar.getTitleView() != null) {
                    titleBar.getTitleView().setEnabled(true);
                }
            }
            // An empty shelf counts as "not all selected". Otherwise 0 == 0 would switch the title
            // to cancel-select-all.
            if (selectAllCount == 0 || BookShelfModeManager.getInstance().getSelectedBookCount() != selectAllCount) {
                setSelectAllState(false);
            } else {
                setSelectAllState(true);
            }
        }
    }

    private void showFolder2(String clsName) {
        refreshFolder(clsName, false);
    }

    /**
     * 刷新目录.
     *
     * @param clsName            需要刷新的目录名称.
     * @param dismissIfNoBookExt 如果此参数为true, 在目录内没有书籍的情况下, 会挤出目录.
     */
    private void refreshFolder(String clsName, boolean dismissIfNoBookExt) {
        FolderAdapter adapter = getFolderAdapter();
        if (adapter != null) {
            CopyOnWriteArrayList<BookShelfItem> folderBooks = BookShelfManager.getInstance().queryFolderBooks(clsName);
            if (dismissIfNoBookExt && (folderBooks == null || folderBooks.size() == 0)) {
                // Closes the open folder through the drag-cancel path; no item or drag view is
                // involved.
                cancelBookDrag((BookShelfItem) null, (BookDragView) null);
            } else {
                adapter.setBookList(folderBooks);
            }
        }
    }

    /**
     * Toggles selection of every book on the shelf, including the books inside folders. It is
     * ignored while a folder, the scrolled shelf head or the guide head is showing, and outside
     * Edit_Normal. That includes during a drag.
     */
    private void selectAllBooks() {
        if (isAnyFolderShown() || isShelfHeadPartlyScrolled() || guideHeadShown) {
            return;
        }

        if (shelfMode != ShelfMode.Edit_Normal) {
            return;
        }

        BookShelfManager bsm = BookShelfManager.getInstance();
        // mSortType ends up holding the number of books touched. For example, 3 loose books plus a
        // folder of 4 gives 7.
        mSortType = 0;
        // coverShown true means everything is currently selected, so this click deselects. The
        // "tg" value logged is 0 for deselect and 1 for select.
        if (coverShown) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", "0");
            BEvent.event("mu0201", map);

            // unselect all items
            for (int i = 0; i < bsm.getItemCount(); ++i) {
                BookShelfManager.ShelfEntry item = bsm.getItem(i);
                if (item != null && item.shelfItem != null && item.book != null && item.shelfItem.type == 1) {
                    ++mSortType;
                    removeSelectedBook(item.book);
                } else if (BookShelfManager.isFolder(item)) {
                    CopyOnWriteArrayList<BookShelfItem> folderList = BookShelfManager.getInstance().getFolderBooks(item.shelfItem.className);
                    int n_booksInfolder = 0;
                    if (folderList != null) {
                        n_booksInfolder = folderList.size();
                    }
                    for (int n = 0; n < n_booksInfolder; ++n) {
                        removeSelectedBook(folderList.get(n));
                    }

                    mSortType += n_booksInfolder;
                }
            }
            setSelectAllState(false);
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", "1");
            BEvent.event("mu0201", map);
            // select all items
            for (int i = 0; i < bsm.getItemCount(); ++i) {
                BookShelfManager.ShelfEntry item = bsm.getItem(i);
                if (item != null && item.shelfItem != null && item.book != null && item.shelfItem.type == 1) {
                    ++mSortType;
                    addSelectedBook(item.book);
                } else if (BookShelfManager.isFolder(item)) {
                    CopyOnWriteArrayList<BookShelfItem> folderList = BookShelfManager.getInstance().getFolderBooks(item.shelfItem.className);
                    int n_booksInfolder = 0;
                    if (folderList != null) {
                        n_booksInfolder = folderList.size();
                    }
                    for (int n = 0; n < n_booksInfolder; ++n) {
                        addSelectedBook(folderList.get(n));
                    }

                    mSortType += n_booksInfolder;
                }
            }
            setSelectAllState(true);
        }
        shelfAdapter.notifyDataSetChanged();
    }

    private void finishEditMode() {
        // Ignored while a folder is open, so that edit mode is not left underneath it.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (!isAnyFolderShown()) {
                BEvent.event("edit_finish");
                exitEditMode((ShelfAnimationListener) null, false);
            }
        }
    }

    private void openAddMenu() {
        if (isShelfHeadPartlyScrolled() || guideHeadShown) {
            return;
        }

        BehaviorLogger.log("add", "", "", "", "", "");
        onMenuOpened();
    }

    private void onSearchClicked() {
        //第一次点击搜索图标
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            // quit edit mode when in edit mode
            if (!isAnyFolderShown()) {
                exitEditMode((ShelfAnimationListener) null, false);
            }
        } else { // launch search plugin
            BehaviorLogger.log("search", "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), 1);
        }
    }

    /**
     * Builds the edit bar once and slides it down over the toolbar. Later calls only re-show it
     * when it was hidden with INVISIBLE. The decoration view is hidden on every call.
     */
    public void initEditBar() {
        if (editBarLayout == null) {
            editBarLayout = new LinearLayout(APP.getAppContext());
            editBarLayout.setOrientation(LinearLayout.VERTICAL);
            titleBar = new TitleBar(APP.getAppContext());

            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                // The bar grows by the status bar height only when the status bar is transparent.
                // The top padding of the same size keeps the title content below the status bar.
                editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height) + Util.getStatusBarHeight();

                //titleBar 默认背景色带有StatusBar的颜色，将Padding还给StatusBar颜色
                titleBar.setPadding(titleBar.getPaddingLeft(), Util.getStatusBarHeight(), titleBar.getPaddingRight(),
                        titleBar.getPaddingBottom());
            }

            // Consumes every touch so that taps on the bar never reach the shelf views beneath it.
            editBarLayout.setOnTouchListener(new View.OnTouchListener() {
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
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            titleBar.setTitlePadding(Util.dipToPixel(APP.getAppContext(), 10));
            titleBar.setTitle(R.string.public_select_all);
            titleBar.setTitleSize(16);
            titleBar.setTitleColor(getResources().getColorStateList(R.color.bookshelf_icon_selector));
            titleBar.setContentInsetLeft(Util.dipToPixel(APP.getAppContext(), 10));
            titleBar.setTitleOnClickListenerWithoutWaterWave(new View.OnClickListener() {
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
                public void onClick(View v) {
                    selectAllBooks();
                }
            });

            TextMenu textMenu = new TextMenu.TextMenuBuilder()
                    .setText(APP.getString(R.string.plugin_finish)).
                            setMarginRight(Util.dipToPixel(APP.getAppContext(), 10)).setTextSize(16)
                    .setTextColor(getResources().getColorStateList(R.color.bookshelf_select_all_selector))
                    .setOnMenuItemListener(new Menu.OnMenuItemListener() {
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
                        public void onMenuItemClick(View view) {
                            finishEditMode();
                        }
                    }).build();
            titleBar.addMenu(textMenu);

            ThemeUtil.setViewBackground(titleBar);

            addThemeView(titleBar.getTitleView(), "textColor", R.color.theme_big_title_color);
            addThemeView(textMenu.getMenuView(), "textColor", R.color.theme_big_title_color);

            mLeftText = new TextView(APP.getAppContext());
            mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mLeftText.setSingleLine();
            mLeftText.setTextColor(getResources().getColor(R.color.color_FF4A4A4A));
            mLeftText.setGravity(Gravity.CENTER);
            final int selectCount = BookShelfModeManager.getInstance().getSelectedCount();
            // Shows the count when something is already selected on entry, and the generic label
            // otherwise.
            mLeftText.setText(selectCount > 0 ? getResources().getString(R.string.fold_selected_num, selectCount)
                    : getResources().getString(R.string.selected_book));
            updateFolderSelectedCount(selectCount);
            titleBar.addView(mLeftText, new TitleBar.LayoutParams(Gravity.CENTER));

            editBarLayout.addView(titleBar, new LinearLayout.LayoutParams(-1, editBarHeight));

            cloudSlidBar = new View(APP.getAppContext());
            cloudSlidBar.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
            editBarLayout.addView(cloudSlidBar, new LinearLayout.LayoutParams(-1, ThemeManager.getInstance()
                    .getDimensionPixelSize(R.dimen.theme_shadow_up_height)));

            // Inserted directly after the toolbar, so the bar is drawn above it. The extra 6dp of
            // height leaves room for the shadow strip added below the title bar.
            int index = shelfContainer.indexOfChild(toolbar);
            shelfContainer.addView(editBarLayout, index + 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight + Util.dipToPixel2(APP.getAppContext(), 6)));

            // Slides from one full bar height above its final position down to rest.
            AnimUtil.startTranslateAnim(editBarLayout, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, animDuration2,
                    new Animation.AnimationListener() {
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
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

            // The book-city container is faded out only while it is attached to the shelf
            // container.
            if (bookCityContainer != null && bookCityContainer.getParent() == shelfContainer) {
                AnimUtil.startAlphaAnim(bookCityContainer, 1f, 0f, animDuration2, true, null);
            }

        } else {
            if (editBarLayout.getVisibility() == View.INVISIBLE) {
                editBarLayout.setVisibility(View.VISIBLE);
                AnimUtil.startTranslateAnim(editBarLayout, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, animDuration2,
                        new Animation.AnimationListener() {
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
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });

                if (bookCityContainer != null && bookCityContainer.getParent() == shelfContainer) {
                    AnimUtil.startAlphaAnim(bookCityContainer, 1f, 0f, animDuration2, true, null);
                }

            }
        }

        if (decorationView != null) {
            decorationView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the empty-shelf placeholder on first use and adds it to the shelf head. Later calls
     * only un-hide it.
     */
    private void showEmptyView() {
        if (emptyLayout == null) {
            emptyLayout = new LinearLayout(APP.getAppContext());
            emptyLayout.setOrientation(LinearLayout.VERTICAL);

            emptyLayout.setGravity(Gravity.CENTER);

            // Multiplying before dividing keeps the integer result. Writing 300 / 1920 first would
            // always be 0. A 1920px-tall display gets 300px below the drag bar, and a 1280px one
            // gets 200px.
            emptyLayout.setPadding(0, dragPosition + dragBarHeight + DeviceInfor.DisplayHeight() * 300 / 1920, 0, 0);

            ImageView iv = new ImageView(APP.getAppContext());
            iv.setImageResource(R.drawable.bookshelf_no_book_img);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Util.dipToPixel2(APP.getAppContext(), 150),
                    Util.dipToPixel2(APP.getAppContext(), 100));
            lp1.gravity = Gravity.CENTER_HORIZONTAL;
            emptyLayout.addView(iv, lp1);

            TextView emptyTextView = new TextView(APP.getAppContext());
            emptyTextView.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            emptyTextView.setText(getResources().getString(R.string.bookshelf_none_book_tip));
            emptyTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp11.topMargin = Util.dipToPixel2(APP.getAppContext(), 3);
            emptyLayout.addView(emptyTextView, lp11);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            shelfHeadParent.addView(emptyLayout, lp);

        } else {
            if (emptyLayout.getVisibility() == View.INVISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * coverShown records that the title currently reads "cancel select all". The title is only
     * reset when its text actually differs.
     */
    private void setSelectAllState(boolean isCanceled) {
        coverShown = isCanceled;
        if (isCanceled) {
            if (titleBar != null && !getResources().getString(R.string.public_cancel_select_all).equals(titleBar.getTitle())) {
                titleBar.setTitle(R.string.public_cancel_select_all);
            }
        } else {
            if (titleBar != null && !getResources().getString(R.string.public_select_all).equals(titleBar.getTitle())) {
                titleBar.setTitle(R.string.public_select_all);
            }
        }
    }

    /**
     * 点开书籍.
     *
     * @param selHolder 被点击的书籍对应的holder.
     * @return 是否继续打开该书籍.
     */
    private boolean onBookClicked(BookShelfItem selHolder) {
        boolean shouldContinue = true;
        mSelectedHolder = selHolder;
        // While an item is downloading or paused, a click toggles the download instead of opening
        // it. Type 29 items use the task manager and all others use the ebk3 download manager.
        if (mSelectedHolder != null && mSelectedHolder.downloadInfo.downloadStatus != 0) {
            if (mSelectedHolder.bookType == 29) {
                DownloadTaskManager.getInstance().toggleDownload(mSelectedHolder.filePath);
            } else {
                DownloadManager.getInstance().toggleDownload(mSelectedHolder.filePath);
            }

            // just refresh
            updateBookByPath(mSelectedHolder.filePath, false);

            shouldContinue = false;
        } else {
            // An existing type 29 file whose note status is above 1 shows the note dialog instead
            // of opening.
            if (mSelectedHolder != null && mSelectedHolder.bookType == 29 && new File(mSelectedHolder.filePath).exists()) {
                NoteInfo tag = NoteManager.getNoteInfo(mSelectedHolder.filePath);
                if (tag == null || tag.status > 1) {
                    BookshelfDialogs.showNoteDialog((ActivityBase) getActivity(), mSelectedHolder.filePath, tag.name, tag.id);
                    return false;
                }
            }

            // The file is missing, no cartoon file exists and the type is not 26 or 27. Menu type
            // 0 books, except type 29, are offered for deletion. All other cases are restored
            // through the presenter and refreshed.
            if (mSelectedHolder != null && !TextUtils.isEmpty(mSelectedHolder.filePath) && !(new File(mSelectedHolder.filePath)).exists()
                    && !CartoonPathHelper.isCartoonFileExist(mSelectedHolder.bookId)
                    && mSelectedHolder.bookType != 26
                    && mSelectedHolder.bookType != 27) {

                if (selHolder.menuType == 0 && mSelectedHolder.bookType != 29) {
                    showDeleteBookDialog(mSelectedHolder.filePath,
                            mSelectedHolder.bookName,
                            mSelectedHolder.menuType);
                } else {
                    mPresenter.restoreBook(selHolder);
                    updateBookByPath(selHolder.filePath, false);
                }

                shouldContinue = false;
            } else if (mSelectedHolder != null && mSelectedHolder.bookType == 12
                    && !PluginManager.isInstall("pluginwebdiff_pdf")) {
                BookshelfNotice.showPdfPluginNotice();
                shouldContinue = false;
            } else if (mSelectedHolder != null && FileItem.isOffice(mSelectedHolder.bookType)
                    && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                BookshelfNotice.showOfficePluginNotice();
                shouldContinue = false;
            }
        }
        return shouldContinue;
    }

}

package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfExtra;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideStatus;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.chap.ChapterUpdateManager;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.WindowControl;
import java.util.Map;

import shelfdialog.BookshelfDialogHelper;
import shelflistener.INotifyListener;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {

    private ViewGridBookShelf gridBookShelf;
    private OpenBookView mOpenBookView;
    private Point lastTouchPoint;


    private GuideHelper guideHelper;

    private SignManager signManager;

    private ZYToolbar toolbar;

    /**
     * This is computed once, when the class loads, from the application context.
     */
    private static final int SPACE_8DP = Util.dipToPixel2(APP.getAppContext(), 8);

    private BookShelfFrameLayout mShelfFrameLayout;
    private BookShelfFrameLayout mFolderFrameLayout;
    private TextView mShelfTitleText;

    protected WindowControl mWindowControl;

    private View mShelfFrame;
    private View dividerView;
    private View decorationView;

    private BookShelfAdapter shelfAdapter;
    private BookShelfExtra mBookItemFactory;

    FolderPagerAdapter mFolderPagerAdapter;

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

    public ShelfMode shelfMode = ShelfMode.Normal;

    /**
     * 打开书，进入阅读界面
     */
    private void openBookWithPluginCheck() {
        // Plugin checks come first, so the reader is launched only when neither plugin tip
        // applies.
        if (mSelectedHolder.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            BookshelfNotice.showPdfPluginTip();
        } else if (mSelectedHolder != null && FileItem.isOffice(mSelectedHolder.type) && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            BookshelfNotice.showOfficePluginTip();//office
        } else {
            launchReader(true);
        }
    }


    /**
     * 处理图书下载完成的消息
     */
    private void handleDownloadMessage(Message msg) {
        // 结束云书的临时下载任务
        if (msg.getData() != null) {
            String cloudTmpPath = msg.getData().getString("cloudBookPathTmp");
            if (cloudTmpPath != null) {
                Download cloudDownload = DownloadManager.getInstance().getDownload(cloudTmpPath);
                if (cloudDownload != null) {
                    cloudDownload.finish();
                }
            }
        }
        String bookFilePath = (String) msg.obj;
        // Only a non-empty path triggers a redraw. The open folder is refreshed as well, using
        // currentFolderName, when the folder frame is visible.
        if (!StringUtil.isEmpty(bookFilePath)) {
            refreshShelfUi();
            if (isBookFrameShown()) {
                refreshFolder(currentFolderName, true);
            }
        }
    }

    /**
     * Shows the chapter-update result. If the refresh frame is in the toolbar, the divider fades
     * out first and the result text appears afterwards; guideRemoveTask is posted 2 seconds later.
     * If the frame is not attached, the shelf is redrawn only when at least one book was updated.
     */
    private void showUpdateResult(Message msg) {
        int updateCount = 0;
        // Any message object other than an Integer counts as zero updates.
        if (msg.obj instanceof Integer) {
            updateCount = (Integer) msg.obj;
        }
        if (mShelfFrame != null && mShelfFrame.getParent() != null) {
            Animation alphaAnim = new AlphaAnimation(1, 0);
            final int i1 = updateCount;
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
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

                public void onAnimationStart(Animation anim) {
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationEnd(Animation anim) {
                    // The rest runs in a later handler pass, after onAnimationEnd returns. The
                    // refresh frame may have been detached by then, so attachment is checked
                    // again.
                    getHandler().post(new Runnable() {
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
                            if (mShelfFrame != null && mShelfFrame.getParent() != null) {
                                dividerView.clearAnimation();
                                dividerView.setVisibility(View.GONE);
                                mRefreshResultText.setVisibility(View.VISIBLE);
                                AnimationSet animationSet = new AnimationSet(false);
                                Animation tranAnim = null;
                                // The text slides in from 60dp to the right and fades in at the
                                // same time; both parts share a 300ms duration.
                                tranAnim = new TranslateAnimation(
                                        Util.dipToPixel(getContext(), 60),
                                        0, 0, 0);
                                animationSet.addAnimation(tranAnim);

                                Animation alphaAnim = new AlphaAnimation(0, 1);
                                animationSet.addAnimation(alphaAnim);

                                animationSet.setDuration(300);
                                mRefreshResultText
                                        .startAnimation(animationSet);
                                // A positive count is prefixed to the update string, for example
                                // "3" plus the text; zero or a non-Integer message gives the
                                // no-update text.
                                if (i1 > 0) {
                                    mRefreshResultText.setText(i1
                                            + APP.getString(R.string.count_book_update));
                                } else {
                                    mRefreshResultText
                                            .setText(APP.getString(R.string.book_no_update));
                                }
                            }
                        }
                    });
                }
            });

            alphaAnim.setDuration(300);
            dividerView.startAnimation(alphaAnim);
            getHandler().postDelayed(guideRemoveTask, 2 * 1000);
        } else {
            if (updateCount > 0) { // 更新了书籍 刷新更新控件
                refreshShelfUi();
            }
        }
    }

    /**
     * Computes where the open-book animation starts. This runs only when the shelf is not
     * time-sorted and exactly one selected book is being opened; otherwise the first point is left
     * unchanged.
     */
    private void handleScrollToBook(Message msg) {
        mBookItemFactory = (BookShelfExtra) msg.obj;
        ensureOpenBookView();
        if (!BookSHUtil.isTimeSort() && mBookItemFactory.count == 1 && mBookItemFactory.selected) {//书架非时间排序时，计算打开图书动画的起点
            if (gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                boolean isInShelf = false;
                lastTouchPoint = new Point();
                for (int i = 0; i < gridBookShelf.getChildCount(); i++) {
                    // Every visible child is cast to BookImageView, and its first holder's uuid is
                    // compared with the book path. The loop does not break, so if several cells
                    // match, the last one sets the point.
                    BookImageView mBookImageView = (BookImageView) gridBookShelf.getChildAt(i);
                    // 已在书架
                    if (mBookImageView.mHolderList != null && mBookImageView.mHolderList.get(0) != null && (mBookItemFactory.path != null)
                            && mBookItemFactory.path.equals(mBookImageView.mHolderList.get(0).uuid)) {
                        int pos[] = getBookPosition(mBookImageView);
                        lastTouchPoint.x = pos[0];
                        lastTouchPoint.y = pos[1];
                        mOpenBookView.setFirstPoint(lastTouchPoint);
                        isInShelf = true;
                    }
                }
                // 书架没有
                if (isInShelf == false) {
                    // The book is not among the visible cells, so its order is compared with the
                    // first visible book. If the book sorts after it, the start point goes below
                    // the screen bottom; otherwise it goes one item height above the top. If the
                    // result is empty, no point is set.
                    String bigPath = DBAdapter.getInstance().compareOrderByBookId(mBookItemFactory.path, ((BookImageView) gridBookShelf.getChildAt(0)).mHolderList.get(0).uuid);
                    if (!TextUtils.isEmpty(bigPath)) {
                        if (bigPath.equals(mBookItemFactory.path)) {
                            lastTouchPoint.y = DeviceInfor.DisplayHeight() + BookImageView.sBookItemHeight;
                        } else {
                            lastTouchPoint.y = -BookImageView.sBookItemHeight;
                        }
                        // The start point is centred horizontally. For example, a display width of
                        // 1080 and an item width of 200 give x = 440.
                        lastTouchPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.sBookItemWidth) / 2;
                        mOpenBookView.setFirstPoint(lastTouchPoint);
                    }
                }
            }
        }
    }

    private TextView mRefreshResultText;
    private static final Object sLock = new Object();

    private FrameLayout bookCityContainer;
    private RelativeLayout bottomLayout;
    private FrameLayout shelfContainer;

    private ViewShelfHeadParent shelfHeadParent;

    private RelativeLayout contentLayout;

    private ReadTimeLayout readTimeLayout;

    /**
     * When the grid is at the top and no refresh is running, this tap starts a manual chapter
     * check; otherwise it scrolls the grid to the top. With no network it shows a toast and
     * returns before isAnimating is set and before any click event is reported.
     */
    private void onTabBarClick() {
        Map<String, String> eventMap = new ArrayMap<>();
        eventMap.put("page_type", "tab_bar");
        eventMap.put("cli_res_type", "fn_tab");
        eventMap.put("cli_res_id", "0");
        if (gridBookShelf.isAtTop() && !isAnimating) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.reminder_update_fail);
                return;
            }
            isAnimating = true;
            // The refresh frame is inflated only once and reused on later taps.
            if (mShelfFrame == null) {
                mShelfFrame = View.inflate(getActivity(), R.layout.bookshelf_refresh_layout, null);
                dividerView = mShelfFrame.findViewById(R.id.bookshelf_refresh_load_container);
                mRefreshResultText = (TextView) mShelfFrame.findViewById(R.id.bookshelf_refresh_result_text);
            }
            // The frame is added only if it is not already attached, so repeated taps never add it
            // twice. The reading-time view is hidden while the frame occupies the toolbar.
            if (mShelfFrame.getParent() == null) {
                dividerView.setVisibility(View.VISIBLE);
                mRefreshResultText.setVisibility(View.GONE);
                readTimeLayout.setVisibility(View.GONE);
                toolbar.addView(mShelfFrame);
            }
            // The manual flag is set before checkUpdate so that this check is treated as
            // user-initiated.
            ChapterUpdateManager.getInstance().setManualCheck(true);
            ChapterUpdateManager.getInstance().checkUpdate();

            eventMap.put("act_type", "refresh");
        } else {
            gridBookShelf.smoothScrollToPosition(0);
            eventMap.put("act_type", "top");
        }
        BEvent.clickEvent(eventMap, true, null);
    }

    private boolean isAnimating = false;

    private BookShelfItem mSelectedHolder = null;

    /**
     * 计算书架图书封面在窗口中的位置
     */
    private int[] getBookPosition(BookImageView imageView) {
        // Returns the cover's top-left corner in window coordinates, shifted by the item padding
        // and cover offsets. A null view gives {0, 0}.
        int position[] = new int[2];
        if (imageView != null) {
            imageView.getLocationInWindow(position);
            // The status bar height is subtracted only when the activity has no transparent status
            // bar.
            int statusBar = (((ActivityBase) getActivity()).isTransparentStatusBarAble()) ? 0 : Util.getStatusBarHeight();
            position[1] = position[1] + BookImageView.sItemPaddingTop + BookImageView.sCoverOffsetY - statusBar;
            position[0] = position[0] + BookImageView.sCoverOffsetX;
        }
        return position;
    }

    /**
     * Order matters here. shelfHeadParent must exist before initGridShelf, because the grid is
     * attached to it and given it as head parent. The mode is reset before any view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("Fragmetn onCreateView");
        BookShelfModeManager.getInstance().reset();
        BookShelfModeManager.getInstance().setMode(ShelfMode.Normal);
        shelfContainer = new FrameLayout(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shelfContainer.setLayoutParams(layoutParams);

        bookCityContainer = new FrameLayout(getActivity());
        bookCityContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        shelfHeadParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shelfHeadParent.setLayoutParams(layoutParams1);
        shelfHeadParent.setHeadChangedListener(mHeadAnimListener);
        shelfHeadParent.initHeadView(getActivity());
        shelfContainer.addView(shelfHeadParent, layoutParams1);

        initGridShelf();

        dragBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height);
        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        dragPosition = getResources().getDimensionPixelSize(R.dimen.sign_layout_height);
        int statusH = 0;
        if (getIsImmersive()) {
            statusH = Util.getStatusBarHeight();
        }
        ViewHeadLayout viewHeadLayout = new ViewHeadLayout(getActivity());
        // headH uses dragBarHeight before the status bar height is added to it below. Its status
        // part comes from getIsImmersive, not from the transparent-status-bar check.
        int headH = dragPosition + dragBarHeight + getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding) + statusH;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headH);

        viewHeadLayout.setLayoutParams(layoutParams2);
        shelfHeadParent.addView(viewHeadLayout, layoutParams2);
        shelfHeadParent.setViewHeadLayout(viewHeadLayout);
        shelfHeadParent.setmGridBookShelf(gridBookShelf);

        toolbar = new ZYToolbar(getActivity());
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.menu_bookshelf_normal);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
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
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item);
            }
        });
        menuItem = toolbar.getMenu().findItem(R.id.actionbar_bookshelf_search);
        // 透明状态栏时为状态栏留出空间
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // dragBarHeight grows by the status bar height, so the toolbar added below is tall
            // enough to cover it. The grid's top padding is increased by the same amount.
            dragBarHeight += Util.getStatusBarHeight();
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + Util.getStatusBarHeight(), Util.dipToPixel2(20), toolbar.getPaddingBottom());
            gridBookShelf.setPaddingTop(gridBookShelf.getDefaultPaddingTop() + Util.getStatusBarHeight());
        }

        readTimeLayout = new ReadTimeLayout(getActivity());
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin = Util.dipToPixel2(20);
        toolbar.addLeftView(readTimeLayout, params);

        // Integer division truncates, so 150 becomes 2.
        readTimeLayout.setReadTimeText(Util.getTodayReadingTime() / 60);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dragBarHeight);
        shelfContainer.addView(toolbar, fl);
        updateShelfDecoration();

        // 长按可以出现context menu
        registerForContextMenu(gridBookShelf);
        checkBookCityTip();
        BookShelfState.setVisible(true);
        // The sign guide is played only in Normal mode, after the grid has been scrolled back to
        // the top.
        if (signManager.isShowSignGuide() && shelfMode == ShelfMode.Normal) {
            gridBookShelf.smoothScrollToPosition(0);
            shelfHeadParent.setGuideMode(true);
            shelfHeadParent.showGuideAnim();
        } else {
            shelfHeadParent.scrollTo(0, 0);
        }
        // This is read once per view creation. The scroll listener still re-checks the guide
        // status before showing it.
        mNeedScrollGuide = GuideStatus.isNeedShow("guide10");

        initScrollListener();
        applyTheme();
        LOG.time("Fragmetn onCreateView End");
        return shelfContainer;
    }

    private MenuItem menuItem;

    /**
     * Builds the grid and adds it under shelfHeadParent, so shelfHeadParent must already be set. A
     * notify from the grid triggers a full shelf refresh.
     */
    private void initGridShelf() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridBookShelf = new ViewGridBookShelf(getActivity());
        ((ViewGridBookShelf) gridBookShelf).setLayoutParams(layoutParams);
        ((ViewGridBookShelf) gridBookShelf).setCacheColorHint(0);
        ((ViewGridBookShelf) gridBookShelf).setClipChildren(false);
        ((ViewGridBookShelf) gridBookShelf).setClipToPadding(false);
        ((ViewGridBookShelf) gridBookShelf).setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        ((ViewGridBookShelf) gridBookShelf).setFadingEdgeLength(0);
        ((ViewGridBookShelf) gridBookShelf).setHorizontalSpacing(IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing));
        ((ViewGridBookShelf) gridBookShelf).setSelector(R.color.transparent);
        ((ViewGridBookShelf) gridBookShelf).setNumColumns(GridView.AUTO_FIT);
        ((ViewGridBookShelf) gridBookShelf).setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        ((ViewGridBookShelf) gridBookShelf).setFastScrollEnabled(false);
        ((ViewGridBookShelf) gridBookShelf).setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        ((ViewGridBookShelf) gridBookShelf).setBookShelfFragment(this);
        ((ViewGridBookShelf) gridBookShelf).setIdrawCompleteListener(mGridDrawListener);
        ((ViewGridBookShelf) gridBookShelf).setOnBookItemClickListener(mBookClickListener);
        ((ViewGridBookShelf) gridBookShelf).setmILongClickListener(mLongClickListener);
        ((ViewGridBookShelf) gridBookShelf).setScrollingCacheEnabled(false);
        ((ViewGridBookShelf) gridBookShelf).setVerticalScrollBarEnabled(false);
        ((ViewGridBookShelf) gridBookShelf).setHorizontalScrollBarEnabled(false);
        ((ViewGridBookShelf) gridBookShelf).setHeadParent(shelfHeadParent);
        shelfAdapter = new BookShelfAdapter(getActivity());
        gridBookShelf.setAdapter(shelfAdapter);
        gridBookShelf.setiNotifyListener(new INotifyListener() {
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
            public void onNotify() {
                refreshShelf(true);
            }
        });
        shelfHeadParent.addView(gridBookShelf, layoutParams);
    }

    private void initScrollListener() {
        APP.setPauseOnScrollListener(gridBookShelf, new AbsListView.OnScrollListener() {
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll guide appears only when scrolling stops, no shelf dialog is open, the
                // mode is Normal, and the first visible item is at least two rows down. With 3
                // columns, that means position 6 or later.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!BookshelfDialogHelper.getInstance().isShowing() && mNeedScrollGuide) {
                        if (!GuideStatus.isNeedShow("guide10")) {
                            return;
                        }

                        if (shelfMode == ShelfMode.Normal) {
                            int columnNum = gridBookShelf.getNumColumns();
                            // A non-positive column count skips the guide, so the two-row
                            // threshold is never computed from it.
                            if (columnNum > 0) {
                                if (view.getFirstVisiblePosition() >= 2 * columnNum) {
                                    if (guideHelper == null) {
                                        guideHelper = new GuideHelper();
                                    }
                                    guideHelper.show(getActivity(), shelfContainer, "guide10");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The raw top of the first child is used for the decoration before it is clamped
                // to zero below.
                int firstChildOffset = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
                // 装饰视图跟随列表滚动
                if (decorationView != null) {
                    // For example, a top of -50, first position 0 and a default padding of 100
                    // give 150, so the decoration moves up 150px. It never moves down, because
                    // negative values become 0.
                    float translationY = (-(firstChildOffset) + view.getFirstVisiblePosition() * BookImageView.sBookItemHeight + gridBookShelf.getDefaultPaddingTop());
                    if (translationY < 0) translationY = 0;
                    decorationView.setTranslationY(-translationY);
                }
                if (firstChildOffset < 0) {
                    firstChildOffset = 0;
                }
                if (shelfHeadParent.getScrollY() >= 0) {
                    if (firstVisibleItem == 0) {
                        // Progress is how far the grid has scrolled under its top padding,
                        // measured in edit-bar heights. It is capped at dragBarHeight /
                        // editBarHeight. For example, padding 300, offset 200 and edit bar 100
                        // give 1.0, so the toolbar moves up 100px. It is updated only while item 0
                        // is visible.
                        float progress = Math.max(0, Math.min(1.0f * (gridBookShelf.getPaddingTop() - firstChildOffset) / editBarHeight, 1.0f * dragBarHeight / editBarHeight));
                        setToolbarTranslation(-progress * editBarHeight);
                    }
                } else {
                    // A negative head scroll means the header is pulled down, so the toolbar goes
                    // back to its resting position.
                    setToolbarTranslation(0);
                }
                if (bookCityContainer != null) {
                    // The gradient moves by at most the book-city container's height, and never by
                    // a negative amount.
                    int scrollTop = Math.min(Math.max(0, getScrollOffset()), bookCityContainer.getHeight());
                    setGradientTranslation(-scrollTop);
                }
            }
        });
    }

    private String currentFolderName;

    private void reportCalendarClick() {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "digest";
        mapData.page_name = "日历";
        mapData.page_key = "";
        mapData.cli_res_type = "calendar";
        mapData.cli_res_name = "日历";
        Util.clickEvent(mapData);
    }

    private void reportDigestClick(DigestData digestData) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "digest";
        mapData.page_name = digestData.mDigest;
        mapData.page_key = digestData.mID;
        mapData.cli_res_type = "digest";
        mapData.cli_res_name = "书摘";
        Util.clickEvent(mapData);
    }

    /**
     * The fragment class path is the plugin path plus "/DigestFragment". Nothing is started if the
     * plugin cannot create it.
     */
    private void openDigestFragment(DigestData digestData, DigestData calendarDatas, int where) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_digest", digestData);
        bundle.putSerializable("data_calendar", calendarDatas);
        bundle.putInt("location_where", where);
        String digestPluginName = DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookshelfcard");
        String className = digestPluginName + "/" + "DigestFragment";

        BaseFragment fragment = DynamicPluginLauncher.createFragment(className, bundle);
        if (fragment != null) {
            getCoverFragmentManager().startFragment(fragment);
        }
    }

    private boolean isFolderShowing;

    /**
     * Offset is full rows times row height, plus how far the first child sits above the top, plus
     * the top padding. For example, position 9 with 3 columns, a row height of 200, a top of -40
     * and padding 100 give 740. This needs a positive column count.
     */
    public int getScrollOffset() {
        int scrollRows = gridBookShelf.getFirstVisiblePosition() / gridBookShelf.getNumColumns();
        View firstItem = gridBookShelf.getChildAt(0);
        int offset = 0;
        if (firstItem != null) {
            offset -= firstItem.getTop();
        }
        return (BookImageView.sRowHeight * scrollRows) + offset + gridBookShelf.getPaddingTop();//滚动偏移量
    }

    protected ZYDialog mSortDialog;
    protected ZYDialog mConfirmDialog;

    private void applyTheme() {
        applyThemeBackground();
        addThemeView(shelfHeadParent);
        addThemeView(readTimeLayout);
        addThemeView(gridBookShelf, "paddingBottom", R.dimen.bookshelf_content_padding_bottom);
        addThemeView(toolbar, "background", R.drawable.theme_global_view_background);
    }

    private int dragBarHeight = 0;
    private int editBarHeight = 0;
    private int dragPosition = 0;
    private boolean mNeedScrollGuide;
}

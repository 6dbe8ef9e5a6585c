/*
 * Shows one book list's detail screen: a header with a cover collage, the owner's name and level,
 * the tag, the counters and the description, then a paged list of the list's books, and finally a
 * footer of supplementary (replenish) books. onCreate reads the list id from the arguments.
 * onCreateView builds the views, wires the clicks and calls checkNetwork, which either shows the
 * no-network view or calls loadBookList. The response text is kept in responseJson and is bound on
 * the main thread, but only after any running fragment animation has finished (see onAnimation).
 * parseDetail turns it into detailBean and bindDetailData pushes that bean into the views. Further
 * pages come from loadMoreListener, using the pageIndex, loadedCount, totalCount, hasMore and
 * isLoadingMore counters; once paging ends, updateReplenishSection attaches the supplementary
 * footer, while like, favorite, share and results from other screens either patch detailBean in
 * place or reload everything.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookListAddEntrance;
import com.torbedor.iReader.Entrance.BookListCommentEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.extension.view.BookShelfMenuView;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.iReader.ui.presenter.BookListPresenter;
import com.torbedor.iReader.ui.view.CustomListView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TitleBarLayout;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.ResponseListener;

import statusbar.StatusBarHelper;
import playentry.ToolbarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the whole detail screen. The constructor attaches a BookListPresenter, and
 * the class receives head-offset callbacks from the list so it can switch the status bar mode as
 * the header scrolls away.
 */
public class BookListDetailFragment extends BaseFragment<BookListPresenter> implements CustomListView.OnHeadOffsetListener
{
    /**
     * Created in bindDetailData only when the first page has at least one book. appendBooks
     * silently skips a page while this is still null.
     */
    protected BookListAdapter bookListAdapter;

    /**
     * Request code whose result is handed straight to replenishContainer.handleActivityResult;
     * unlike the other codes in onActivityResult, it does not reload the screen.
     */
    public static final int REQUEST_ADD_BOOK = 0x01;

    // -------------------------------------------------header section
    protected String bookListId;
    protected BeanDetail detailBean;// 详情数据
    /**
     * Page number for the next requestBooks call. It starts at 1, bindDetailData bumps it after
     * the first page is bound, appendBooks bumps it after each appended page, and reload sets it
     * back to 1. So right after the detail loads, the first load-more asks for page 2.
     */
    protected int pageIndex = 1;// 最新数据列表接口页码
    /**
     * Set to false by addLoadedCount once loadedCount reaches totalCount, or by loadMoreListener
     * when a page comes back empty. Once false, addLoadedCount ignores later counts and onLoadMore
     * returns at once; only reload sets it back to true.
     */
    protected boolean hasMore = true;// 数据列表是否还有下一页
    /**
     * Keeps a single requestBooks call in flight. onLoadMore sets it, and the response branches
     * clear it on the UI thread when a page is appended, when the page is empty, when the response
     * is unusable, or when the no-network event arrives.
     */
    protected boolean isLoadingMore;
    /**
     * Number of books the server reports for the list. parseDetail reads it from mTotalBookCount,
     * and it is saved and restored across instance state.
     */
    protected int totalCount = 0;// 书单书目总数
    /**
     * Books bound so far: the first page plus every appended page. It is compared against
     * totalCount in addLoadedCount.
     */
    protected int loadedCount;// 已加载书目数。
    /**
     * Becomes true after the first cover has been blurred into the header's slot 4, so later
     * covers don't blur again. resetBlurFlag clears it before each reload from onActivityResult.
     */
    private boolean isBlurred = false;// 控制图片是否模糊。 真才是不需要模糊。
    /**
     * Cap checked by isBookCountFull. A list whose getTotalBookCount is 300 or more refuses to
     * open the add-book screen.
     */
    public static final int MAX_BOOK_COUNT = 300;// 书单推荐最大书目个数：300
    /**
     * Static, so it is shared by every instance of this fragment. onCreate clears it, and
     * onActivityResult sets it for request codes 4354 and 4359.
     */
    public static boolean sBookListChanged = false;// 书单列表是否更改标志
    /**
     * Intent extra read for request code 4361 into mIsPublic. shareBookList then compares that
     * value with "public".
     */
    protected static final String CAN_SHARE_KEY = "canShare";
    /**
     * Total of supplementary books, read from the inner "total" field in parseDetail. It is saved
     * and restored with the instance state.
     */
    protected int replenishTotal;
    /**
     * Created lazily by loadBookList and reused by loadMoreListener. The load-more listener is
     * attached only in bindDetailData, which runs after loadBookList, so the request object exists
     * by the time onLoadMore runs.
     */
    protected BookListRequest bookListRequest;

    /**
     * The field initializer runs before the fragment is attached, so it uses the application
     * context. initViews later replaces this value with one derived from the header view's width.
     */
    private int headHeight = Util.dipToPixel(APP.getAppContext(), 130);


    public BeanDetail getDetailBean()
    {
        return detailBean;
    }

    /**
     * The argument key "bookListId" must match the key onCreate reads. The explicit presenter set
     * here replaces the one the no-argument constructor already installed.
     */
    @Deprecated
    public static BookListDetailFragment newInstance(String bookListId)
    {
        BookListDetailFragment fragment = new BookListDetailFragment();
        BookListPresenter presenter = new BookListPresenter(fragment);
        fragment.setPresenter(presenter);
        Bundle bundle = new Bundle();
        bundle.putString("bookListId", bookListId);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Lets only the first onCreateView of this instance repaint the window's root child with the
     * theme background; recreating the view later skips it.
     */
    private boolean isFirstLoad = true;

    /**
     * Clears the deferred-bind flags before anything can post a response. It also caches the
     * screen density, the list divider drawable and a 10dp divider height, which bindDetailData
     * applies to the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        hasPendingRefresh = false;
        pendingRefresh = false;
        isRestoring = false;
        super.onCreate(savedInstanceState);
        sBookListChanged = false;
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            getActivity().finish();
        }
        bookListId = bundle.getString("bookListId");

        screenDensity = getActivity().getResources().getDisplayMetrics().density;
        listDivider = getActivity().getResources().getDrawable(R.drawable.booklist_edit_default);
        listDividerHeight = Util.dipToPixel(getActivity(), 10);
    }

    // 动画进行中时，数据待动画结束后再绑定
    private boolean hasPendingRefresh = false;
    /**
     * Refresh flag of the most recent response whose bind was deferred. onAnimation passes it to
     * bindLoadedData and then clears both flags.
     */
    private boolean pendingRefresh = false;


    /**
     * Completes a bind that loadBookList postponed because an animation was running. If several
     * responses arrive during one animation, only the last responseJson and the last refresh flag
     * are bound.
     */
    @Override
    public void onAnimation(boolean isAnimating)
    {
        if (!isAnimating)
        {
            if (hasPendingRefresh)
            {
                bindLoadedData(pendingRefresh);
                hasPendingRefresh = false;
                pendingRefresh = false;
            }
        }
    }


    /**
     * Order matters here. Saved state sets isRestoring first, so checkNetwork leads to
     * loadBookList, which binds the restored detailBean without a network call. isRestoring is
     * cleared only after all of this, so later loads hit the network again.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            // Any failure while repainting the decor view's first child is swallowed, so view
            // creation goes on regardless.
            if (isFirstLoad)
                ((ViewGroup) getActivity().getWindow().getDecorView()).getChildAt(0).setBackgroundColor(getResources().getColor(R.color.color_common_theme_background));
        } catch (Throwable e)
        {
        }
        isFirstLoad = false;

        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        rootView = inflater.inflate(R.layout.booklist_detail, null);

        if (savedInstanceState != null)
        {
            isRestoring = true;
            // Restores the parsed detail bean. The two counters fall back to their current values
            // when their keys are missing.
            detailBean = (BeanDetail) savedInstanceState.getSerializable(DATA_SAVED);
            replenishTotal = savedInstanceState.getInt(TOTAL_ADD_BOOKS_SAVED, replenishTotal);
            totalCount = savedInstanceState.getInt(TOTAL_COUNT_SAVED, totalCount);
        }
        // initViews must run before bindClickListeners, because that is where the click targets
        // are looked up. checkNetwork runs last, because binding touches all of those views.
        initViews();
        bindClickListeners();
        checkNetwork();
        isRestoring = false;
        return rootView;
    }

    /**
     * Last status bar mode reported by the list's head offset. onResume reapplies it so the screen
     * comes back in the same mode it had when it was left.
     */
    private boolean isStatusBarOpen = true;

    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes the replenish container, and onPause pauses it; the null check guards the case
        // where initViews has not yet assigned it.
        getCoverFragmentManager().setStatusBarMode(isStatusBarOpen);
        if (replenishContainer != null)
        {
            replenishContainer.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (replenishContainer != null)
        {
            replenishContainer.pause();
        }
    }

    // ---------------------------------------------refresh
    // replenish Add End
    // section
    protected void checkNetwork()
    {
        // When getNetType returns -1, the no-network view is shown and the loading bar is made
        // INVISIBLE rather than GONE. During a restore the network check is skipped, because the
        // saved bean is bound instead.
        if (!isRestoring && DeviceInfor.getNetType(getActivity()) == -1)
        {
            showView(noNetView);
            setViewGone(loadingBar, false);
        } else
        {
            loadBookList(false);
        }
    }


    /**
     * Builds the views. The replenish footer and the list header are inflated from separate
     * layouts with the application context, and the header is added to the list. The host activity
     * type changes the footer: inside ActivityDetailEdit the title padding is removed and a
     * divider shown; inside ActivityOnline the hot label is shown. The method also styles the
     * toolbar and sets up the status bar placeholder used in immersive mode.
     */
    protected void initViews()
    {
        bookListView = (ViewLoadMore) rootView.findViewById(R.id.listView_lv);
        // 初始化补充书目组件
        replenishFootView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_replenish_part, null);
        rightContentTv = (TextView) replenishFootView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = (LinearLayout) replenishFootView.findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishFootView.findViewById(R.id.booklist_replenish_book_lv);
        leftTitleTv = (TextView) replenishFootView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishFootView.findViewById(R.id.hot_tv);
        divideLine = replenishFootView.findViewById(R.id.divide_line);
        replenishDefaultTv = (ViewCenterDrawableTV) replenishFootView.findViewById(R.id.replenish_default_tv);

        leftTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = rootView.findViewById(R.id.booklist_channel_no_net);
        if (getActivity() instanceof ActivityDetailEdit)
        {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            divideLine.setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof ActivityOnline)
        {
            hotTv.setVisibility(View.VISIBLE);
        }

        // 初始化head组件
        headView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_head, null);
        shareNumTv = (TextView) headView.findViewById(R.id.booklist_share_num_tv);
        collectNumTv = (TextView) headView.findViewById(R.id.booklist_collect_num_tv);
        commentNumTv = (TextView) headView.findViewById(R.id.booklist_comment_num_tv);
        likeNumTv = (TextView) headView.findViewById(R.id.booklist_like_num_tv);
        tagTv = (TextView) headView.findViewById(R.id.booklist_tag_tv);
        userNameTv = (TextView) headView.findViewById(R.id.booklist_username_tv);
        userLevelTv = (TextView) headView.findViewById(R.id.booklist_user_level_tv);
        introduceTv = (TextView) headView.findViewById(R.id.booklist_intruduce_tv);
        introduceDeployTv = (TextView) headView.findViewById(R.id.booklist_intruduce_deploy);
        askBookListTv = (TextView) headView.findViewById(R.id.ask_booklist_tv);
        headDivideLine = (View) headView.findViewById(R.id.self_default_divide_h_line);
        avatarView = (CircleImageView) headView.findViewById(R.id.avatar_iv);
        introduceIconView = (BookShelfMenuView) headView.findViewById(R.id.intuduce_iv);
        // Passes the icon's two dimensions in dp-converted pixels, plus its drawable from the
        // image loader, to the menu-style icon used for the introduction toggle.
        introduceIconView.setData(Util.dipToPixel(getActivity(), 75), Util.dipToPixel(getActivity(), 10), VolleyLoader.getInstance().get(getActivity(), R.drawable.booklist_intuduce_iv));
        introduceContainer = (LinearLayout) headView.findViewById(R.id.head_intruduce_ll);
        headDetailView = (ViewHeadDetail) headView.findViewById(R.id.head_view_iv);
        introduceHideTv = (TextView) headView.findViewById(R.id.booklist_intrudcue_hide_tv);
        headReplenishDefaultTv = (ViewCenterDrawableTV) headView.findViewById(R.id.replenish_default_tv);

        bookListView.addHeaderView(headView);
        introduceLayout = headView.findViewById(R.id.booklist_intruduce_ll);
        // Header height is the head view's width minus 50dp. For example, a headWidth of 400px at
        // density 2 gives 400 − 100 = 300px.
        headHeight = (int) (headDetailView.headWidth - Util.dipToPixel(getActivity(), 50));


        titleBarLayout = (TitleBarLayout) rootView.findViewById(R.id.detail_title_bar);
        emptyTv = (TextView) rootView.findViewById(R.id.tv_empty);

        titleBarLayout.getToolbar().setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        titleBarLayout.getToolbar().setTitleTextColor(Color.BLACK);
        titleBarLayout.getToolbar().setColorFilter(Color.BLACK);
        titleBarLayout.getToolbar().setImmersive(getIsImmersive());
        titleBarLayout.getToolbar().setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toolbar's back arrow ends this screen through finish.
                finish();
            }
        });

        titleBarLayout.setShadeVisible(true);

        titleBarLayout.getToolbar().setImmersive(getIsImmersive());
        // Custom toolbar widget. It is attached to ToolbarHelper here and detached in onDestroy,
        // and the two calls must stay paired.
        playTrendsView = new PlayTrendsView(getActivity());

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playTrendsView.setLayoutParams(lp);
        playTrendsView.setDefaultPadding();
        playTrendsView.setApplyTheme(false);
        titleBarLayout.getToolbar().addCustomView(playTrendsView);
        ToolbarHelper.attach(playTrendsView);


        // Stays hidden until bindEditButtons decides, once the owner is known, whether the
        // replenish container or the owner's edit bar should show.
        replenishContainer = (ViewReplenishContainer) rootView.findViewById(R.id.replenish_container_ll);
        replenishContainer.setFragment(this);
        replenishContainer.setVisibility(View.GONE);
        loadingBar = (BallProgressBar) rootView.findViewById(R.id.loading_progressBar);

        statusBarView = rootView.findViewById(R.id.status);
        statusBarView.setBackgroundColor(StatusBarHelper.getStatusBarColor());
        View headLayout = headView.findViewById(R.id.head_fl);
        int statusBarHeight = 0;
        // In immersive mode the header grows by the status bar height and gets a matching top
        // inset, so its content starts below the bar. For example, a 200px header with a 48px bar
        // becomes 248px tall. The placeholder view is sized to the bar.
        if (isTranslucentStatus())
        {
            statusBarHeight = Util.getStatusBarHeight();
            final ViewHeadDetail mViewHeadDetail = (ViewHeadDetail) headLayout.findViewById(R.id.head_view_iv);
            mViewHeadDetail.getLayoutParams().height = mViewHeadDetail.getLayoutParams().height + statusBarHeight;
            mViewHeadDetail.setTopInset(statusBarHeight);
            statusBarView.setVisibility(View.VISIBLE);
            statusBarView.getLayoutParams().height = statusBarHeight;
        } else
        {
            statusBarView.setVisibility(View.GONE);
        }

        //添加沉浸式布局
        bookListView.setTitleView(titleBarLayout.getToolbar(), titleBarLayout.getTitleContainer());
        bookListView.setHeadView(headLayout);
        bookListView.setSupportFontStatusColor(StatusBarHelper.getFontStatusColor());
        bookListView.setStatusHeight(statusBarHeight > 0 ? 0 : statusBarHeight);
        bookListView.setOnHeadOffsetChangedListener(this);

    }

    /**
     * Adds one page's size and decides whether paging is over. With totalCount 45 and pages of 20,
     * 20 and 5: after 20 and 40 hasMore stays true, and at 45 it turns false and
     * updateReplenishSection runs. Because the body is skipped once hasMore is false, the footer
     * is added only once per load cycle. An empty first page with totalCount 0 ends paging at
     * once.
     */
    protected void addLoadedCount(int count)
    {
        if (hasMore)
        {
            loadedCount += count;
            if (loadedCount < totalCount)
            {
                hasMore = true;
            } else
            {
                hasMore = false;
                updateReplenishSection();
            }
        }
    }

    /**
     * Posted to the fragment handler. pageIndex advances only when an adapter exists, so if there
     * is none the same page will be requested again. The loaded count is updated by a separate
     * UI-thread task in loadMoreListener.
     */
    protected void appendBooks(final ArrayList books)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bookListAdapter != null)
                {
                    bookListAdapter.appendBooks(books);
                    bookListAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        });
    }

    /**
     * Adapter for the supplementary books, rebuilt by updateReplenishSection each time paging ends
     * with a non-empty supplementary list.
     */
    protected ReplenishAdapter replenishAdapter;
    /**
     * Main list. It holds headView as its header and, once paging ends, replenishFootView as its
     * footer.
     */
    protected ViewLoadMore bookListView;
    protected ListLayoutView replenishListView;

    /** 补充书目部分的view */
    protected View replenishFootView;
    private LinearLayout replenishTitleLayout;
    protected View headView;

    /**
     * Set only when there are more than three supplementary books. onItemClick matches clicks
     * against this reference.
     */
    protected RelativeLayout loadMoreLayout;

    /** 添加查看更多项 */
    protected RelativeLayout addLoadMoreFooter(ViewGroup parent, int totalCount)
    {
        RelativeLayout loadMoreItem = (RelativeLayout) LayoutInflater.from(IreaderApplication.getInstance()).inflate(R.layout.booklist_detail_item_load_more, null);
        TextView clickLoadMoreTv = (TextView) loadMoreItem.findViewById(R.id.click_load_more_tv);
        clickLoadMoreTv.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), totalCount));

        parent.addView(loadMoreItem, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 45)));

        loadMoreItem.setOnClickListener(itemClickListener);
        return loadMoreItem;
    }

    protected void shareBookList()
    {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("id", bookListId);
        map.put("pos", "bklist");
        // The share event is logged before the busy check, so it is recorded even when no share
        // follows.
        BEvent.event("share", map);

        if (BookListUtil.isBusy())
        {
            return;
        }

        // The checks run in this order: a list whose status is "check" only shows a prompt; a list
        // that is not "public" shows "not supported"; a list with books shares a web page built
        // from its id, name, description and the first book's cover; an empty list shows "can not
        // share". With no detailBean nothing happens.
        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus))
        {
            APP.showToast(R.string.booklist_detail_share_prompt);
        } else if (detailBean != null && !"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic))
        {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        } else if ((detailBean != null && detailBean.mDetailBookList != null) && detailBean.mDetailBookList.size() > 0)
        {
            BeanDetailBook mBookBean = (BeanDetailBook) detailBean.mDetailBookList.get(0);

            if (mBookBean != null)
            {
                // The list id appears twice in the share URL: once right after the base address
                // and once as the id parameter, followed by act=share.
                String shareUrl = URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId + "&id=" + detailBean.mBeanUpdate.mId + "&act=share";
                JSONObject shareJson = BookListUtil.buildShareJson(detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mDescription, URL.appendURLParam(shareUrl), mBookBean.mBookCoverUrl);
                Share.getInstance().shareWeb(getActivity(), shareJson, new ShareCallback());
            } else
            {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        } else if (detailBean != null && (detailBean.mDetailBookList == null || detailBean.mDetailBookList.size() == 0))
        {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    /**
     * Routes results from the screens this fragment opened. Every branch that reloads first checks
     * the network and returns early when getNetType is -1, keeping the data already shown.
     * resetBlurFlag runs before reload so the refreshed first cover is blurred again.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_ADD_BOOK:
                // No reload for this code; the container handles the returned data itself.
                replenishContainer.handleActivityResult(data);
                break;
            // Codes 4354 and 4359 set sBookListChanged and then fall through into default, which
            // reloads. 4359 is the code used by the owner's add-book button in bindEditButtons.
            // Any code not listed also lands in default.
            case 4354:
            case 4359:
                sBookListChanged = true;
            default:
                if (DeviceInfor.getNetType(getActivity()) == -1)
                {
                    return;
                }

                resetBlurFlag();
                reload();
                break;
            // Takes the new comment count from the "commentCount" extra, falling back to the
            // current count, and updates the label before reloading. ActivityOnline shows the
            // label with its text prefix, while ActivityDetailEdit shows the bare number.
            case 4355:
                if (null != data && null != detailBean)
                {
                    int commentCount = data.getIntExtra("commentCount", detailBean.mCommentNum);
                    detailBean.mCommentNum = commentCount;
                    if (getActivity() instanceof ActivityOnline)
                    {
                        if (null != commentNumTv)
                            commentNumTv.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + detailBean.mCommentNum);
                    } else if (getActivity() instanceof ActivityDetailEdit)
                    {
                        if (null != commentNumTv)
                            commentNumTv.setText(detailBean.mCommentNum + "");
                    }
                }

                if (DeviceInfor.getNetType(getActivity()) == -1)
                {
                    return;
                }

                resetBlurFlag();
                reload();
                break;
            // Copies the public/private flag returned under CAN_SHARE_KEY into the bean before
            // reloading, so shareBookList sees the new value even if the reload does not happen.
            case 4361:
                if (null != detailBean && null != data)
                {
                    detailBean.mBeanUpdate.mIsPublic = data.getStringExtra(CAN_SHARE_KEY);
                }
                if (DeviceInfor.getNetType(getActivity()) == -1)
                {
                    return;
                }
                resetBlurFlag();
                reload();
                break;
            case 28672:
                // resultCode −1 is Activity.RESULT_OK, so the container is told whether the
                // returned screen succeeded.
                replenishContainer.handleResultOk(resultCode == -1);
                if (DeviceInfor.getNetType(getActivity()) == -1)
                {
                    return;
                }
                resetBlurFlag();
                reload();
                break;
        }
    }

    /**
     * Network callbacks may run off the main thread, so the flag is cleared on the UI thread,
     * where onLoadMore also reads and sets it.
     */
    private void resetLoadingFlag()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                isLoadingMore = false;
            }
        });
    }

    /**
     * 从其他页面返回时重新加载
     */
    protected void reload()
    {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalCount = 0;

        isLoadingMore = false;
        bindClickListeners();
        loadBookList(true);
    }

    /**
     * 书目上是否达到最大值
     *
     * @return true:达到最大值
     */
    protected boolean isBookCountFull()
    {
        if (detailBean.mDetailBookList != null && detailBean.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT)
        {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }

    /**
     * Leaves without opening anything while BookListUtil reports busy or the list is full. A list
     * id that is not numeric is sent as 0. The transition animation is applied to the current
     * activity taken from APP.
     */
    protected void openAddBook(int fromBooklistWhere, int requestCode)
    {
        if (BookListUtil.isBusy())
        {
            return;
        }
        if (isBookCountFull())
        {
            return;
        }
        // 跳到添加书目页面
        Intent intent = new Intent(getActivity(), ActivityBookListAddBook.class);
        int bid = 0;
        try
        {
            bid = Integer.parseInt(bookListId);
        } catch (Exception e)
        {
        }
        intent.putExtra("BOOK_LIST_ID", bid);
        intent.putExtra("FROM_SOURCE", fromBooklistWhere);
        intent.putExtra("BOOK_LIST_NAME", detailBean.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", detailBean.mBeanUpdate.getTotalBookCount());
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Android re-creates fragments through the no-argument constructor, so attaching the presenter
     * here also covers fragments re-created by the system.
     */
    public BookListDetailFragment()
    {
        BookListPresenter presenter = new BookListPresenter(this);
        setPresenter(presenter);
    }

    /**
     * Pushes detailBean into every view on the UI thread, hides the no-network view and sets up
     * the owner's edit bar. The header collage gets one to four covers: with 2 books it loads
     * covers 0 and 1 and calls setCount(2), while with 4 or more it loads covers 0–3 without
     * calling setCount. The replenish container shows only when mCanAdd is "yes".
     */
    protected void bindDetailData()
    {
        // 详情正常时要关闭无网络View
        getActivity().runOnUiThread(new Runnable()
        {

            @SuppressLint("SetTextI18n")
            @Override
            public void run()
            {
                if (detailBean != null)
                {
                    noNetView.setVisibility(View.GONE);
                    bindEditButtons();
                    if (detailBean.mDetailBookList != null)
                    {
                        int count = detailBean.mDetailBookList.size();
                        headDetailView.reset();
                        if (count == 0)
                        {
                            // 没有书目时不加载封面
                        } else if (count == 1)
                        {
                            loadCover(0);
                            headDetailView.setCount(1);
                        } else if (count == 2)
                        {
                            loadCover(0);
                            loadCover(1);
                            headDetailView.setCount(2);
                        } else if (count == 3)
                        {
                            loadCover(0);
                            loadCover(1);
                            loadCover(2);
                            headDetailView.setCount(3);
                        } else if (count >= 4)
                        {
                            loadCover(0);
                            loadCover(1);
                            loadCover(2);
                            loadCover(3);
                        }
                    }

                    if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd))
                    {
                        replenishContainer.setReplenishVisibility(View.VISIBLE);
                    } else
                    {
                        replenishContainer.setReplenishVisibility(View.GONE);
                    }
                    replenishContainer.setBookListIdAndName(bookListId, detailBean.mBeanUpdate.mName);

                    if (1 == detailBean.mType)
                    {
                    }
                    // Bumps pageIndex for the first page just bound, so the next load-more asks
                    // for page 2.
                    pageIndex++;
                    if (detailBean.mDetailBookList != null && detailBean.mDetailBookList.size() > 0)
                    {
                        emptyTv.setVisibility(View.GONE);
                        bookListView.setVisibility(View.VISIBLE);
                        bookListView.setDivider(listDivider);
                        bookListView.setDividerHeight(listDividerHeight);
                        // A new adapter is built on every bind, including after reload, and the
                        // load-more listener is attached only here. Counting the first page
                        // through addLoadedCount can already end paging when the list is short.
                        bookListAdapter = new BookListAdapter(getCoverFragmentManager(), detailBean.mDetailBookList, getActivity(), false, bookListId);
                        bookListView.setAdapter(bookListAdapter);
                        bookListView.setILoadMoreListener(loadMoreListener);
                        addLoadedCount(detailBean.mDetailBookList.size());
                        bookListAdapter.setType(detailBean.mType);
                        bookListAdapter.notifyDataSetChanged();
                    } else
                    {
                        emptyTv.setVisibility(View.VISIBLE);
                        bookListView.setAdapter(null);
                        // With no books, paging is closed through addLoadedCount(0) (when
                        // totalCount is 0), the empty footer shows and the list divider is
                        // removed.
                        addLoadedCount(0);
                        bookListView.showEmptyFooter();
                        bookListView.setDivider(null);
                        headDivideLine.setVisibility(View.VISIBLE);
                    }

                    userNameTv.setText(detailBean.mUserNick);
                    userLevelTv.setText(" / LV" + detailBean.mUserLevel);
                    tagTv.setText(APP.getString(R.string.booklist_detail_tag) + detailBean.mTag);
                    commentNumTv.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + detailBean.mCommentNum);
                    titleBarLayout.getToolbar().setTitle(detailBean.mBeanUpdate.mName);
                    // A list that can no longer be favorited or liked shows the pressed icon for
                    // that counter.
                    if (!"true".equalsIgnoreCase(detailBean.mFavAble))
                    {
                        setTopDrawable(collectNumTv, R.drawable.booklist_collect_press);
                    }
                    if (!"true".equalsIgnoreCase(detailBean.mLikeAble))
                    {
                        setTopDrawable(likeNumTv, R.drawable.booklist_like_press);
                    }
                    collectNumTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + detailBean.mFavNum);
                    likeNumTv.setText(APP.getString(R.string.booklist_detail_dolike) + " " + detailBean.mLikeNum);
                    final String bookListTag = detailBean.mBeanUpdate.mDescription;
                    if (TextUtils.isEmpty(bookListTag))
                    {
                        introduceTv.setText(APP.getString(R.string.booklist_detail_default_tag));
                    } else
                    {
                        introduceTv.setText(detailBean.mBeanUpdate.mDescription);
                    }
                    // The expand toggle appears when the description, measured as one line, is
                    // wider than the screen minus 75dp. For example, on a 1080px screen at density
                    // 3 the limit is 1080 − 225 = 855px.
                    if (measureTextWidth(introduceTv) > DeviceInfor.DisplayWidth() - Util.dipToPixel(getActivity(), 75))
                    {
                        introduceDeployTv.setVisibility(View.VISIBLE);
                        introduceDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                        introduceLayout.setOnClickListener(itemClickListener);
                    } else
                    {
                        introduceDeployTv.setVisibility(View.GONE);
                    }
                    avatarView.setImageResource(R.drawable.profile_default_avatar);
                    String path = PATH.getUsrHeadPicPath(detailBean.mAvatarUrl);
                    // The avatar view is tagged with its cache path, and the listener applies only
                    // a valid bitmap whose cache key still equals that tag. This stops a late
                    // response from an earlier bind from replacing a newer avatar.
                    avatarView.setTag(R.id.bitmap_str_key, path);
                    ImageListener listener = new ImageListener()
                    {
                        @Override
                        public void onErrorResponse(ErrorVolley error)
                        {

                        }

                        @Override
                        public void onResponse(final ImageContainer response, boolean isImmediate)
                        {
                            if (!BitmapUtil.isBitmapInvalid(response.mBitmap) && response.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key)))
                            {

                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        avatarView.setImageBitmap(response.mBitmap);

                                    }
                                });

                            }
                        }
                    };
                    VolleyLoader.getInstance().get(detailBean.mAvatarUrl, path, listener);

                }
            }
        });

    }

    /**
     * Copies only the text size into a fresh Paint, so the width is for one line in the default
     * typeface, not in the view's own typeface.
     */
    public static float measureTextWidth(TextView textView)
    {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        return paint.measureText(textView.getText().toString());
    }

    /**
     * setCompoundDrawables draws only drawables that have bounds, so the bounds are first set to
     * the drawable's intrinsic size.
     */
    protected void setTopDrawable(TextView tv, int resId)
    {
        Drawable topDrawable = getResources().getDrawable(resId);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        tv.setCompoundDrawables(null, topDrawable, null, null);
    }

    /**
     * Sends every header control, the no-network view and the title bar to itemClickListener.
     * reload calls this again, so running it more than once is fine.
     */
    protected void bindClickListeners()
    {
        noNetView.setOnClickListener(itemClickListener);
        collectNumTv.setOnClickListener(itemClickListener);
        commentNumTv.setOnClickListener(itemClickListener);
        likeNumTv.setOnClickListener(itemClickListener);
        shareNumTv.setOnClickListener(itemClickListener);
        headDetailView.setOnClickListener(itemClickListener);
        rootView.findViewById(R.id.head_intruduce_ll).setOnClickListener(itemClickListener);
        titleBarLayout.setOnClickListener(itemClickListener);
    }

    private LinearLayout editContainer;
    private Button editButton;
    private LinearLayout editAddBookLayout;

    /**
     * The owner's view shows the edit container and hides the replenish container; anyone else
     * gets the replenish container. The edit button opens the editor only when the list has a
     * name, and "add book" opens the add screen with source 3 and request code 4359, whose result
     * triggers a reload.
     */
    private void bindEditButtons()
    {
        if (detailBean != null && !TextUtils.isEmpty(detailBean.mUserName) && isOwner())
        {
            editContainer = (LinearLayout) rootView.findViewById(R.id.detail_edit_container);
            editButton = (Button) rootView.findViewById(R.id.booklist_edit_bt);
            editAddBookLayout = (LinearLayout) rootView.findViewById(R.id.detail_edit_add_book);
            editContainer.setVisibility(View.VISIBLE);
            replenishContainer.setVisibility(View.GONE);
            editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (detailBean != null && !TextUtils.isEmpty(detailBean.mBeanUpdate.mName))
                    {
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("bklist", bookListId);
                        BEvent.event("bklist_edit", map);
                        BookListAddEntrance.openEdit(getActivity(), bookListId, detailBean.mBeanUpdate.mName);
                    }
                }
            });

            editAddBookLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openAddBook(3, 4359);
                }
            });
        } else
        {
            replenishContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Owner means the bean's user name equals the current account's user name, ignoring case; a
     * null user name is never the owner.
     */
    private boolean isOwner()
    {
        return (detailBean != null && detailBean.mUserName != null && detailBean.mUserName.equalsIgnoreCase(Account.getInstance().getUserName()));
    }

    /**
     * String constants for the field names of comment entries.
     */
    class CommentFields
    {
        final static String NICK_NAME = "nick_name";
        final static String CMNT_ID = "cmnt_id";
        final static String NAME = "name";
        final static String BOOK_ID = "book_id";
        final static String AUTHOR = "author";
        final static String LIKE_NUM = "like_num";
    }

    /**
     * String constants for the field names of book entries.
     */
    class BookFields
    {
        final static String LIKABLE = "likable";
        final static String DESCRIPTION = "description";
        final static String COVER = "cover";
        final static String IS_ISBN = "is_isbn";
        final static String BOOK_TYPE = "book_type";
        final static String FEE_UNIT = "fee_unit";
        final static String NAME = "name";
        final static String LIKE = "like";
        final static String COPYRIGHT = "copyright";
        final static String AUTHOR = "author";
        final static String READABLE = "readable";
        final static String ID = "id";
        final static String IS_REMOVED = "is_removed";
        final static String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
    }


    /**
     * Bundle keys shared by onSaveInstanceState and onCreateView.
     */
    private final static String DATA_SAVED = "data";
    private final static String TOTAL_COUNT_SAVED = "mTotalCount";
    private final static String TOTAL_ADD_BOOKS_SAVED = "mTotalAddBooks";

    /**
     * Saves the parsed bean and both counters, plus the scroll state read in onViewStateRestored:
     * the first visible position, the first child's top offset (0 when the list has no children)
     * and the list's progress value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // 保存首页解析的数据
        outState.putSerializable(DATA_SAVED, detailBean);
        // 保存补充书目总数
        outState.putInt(TOTAL_ADD_BOOKS_SAVED, replenishTotal);
        // 保存总数以及进度
        outState.putInt(TOTAL_COUNT_SAVED, totalCount);
        outState.putInt("firstItemPosition", bookListView.getFirstVisiblePosition());
        outState.putFloat("progress", bookListView.getProgress());
        outState.putInt("firstItemTop", bookListView.getChildAt(0) != null ? bookListView.getChildAt(0).getTop() : 0);
        super.onSaveInstanceState(outState);
    }

    /**
     * On Lollipop and later the scroll position is applied twice: once right away and once in a
     * post after layout. The list progress is applied 100ms later through the fragment handler on
     * every API level.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null)
        {
            return;
        }
        final int firstItemPosition = savedInstanceState.getInt("firstItemPosition", 0);
        final int firstItemTop = savedInstanceState.getInt("firstItemTop", 0);
        final float progress = savedInstanceState.getFloat("progress", 0.0f);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // 布局后再次设置一次位置
            bookListView.setSelectionFromTop(firstItemPosition, firstItemTop);
            bookListView.post(new Runnable()
            {
                @SuppressLint("NewApi")
                @Override
                public void run()
                {
                    bookListView.setSelectionFromTop(firstItemPosition, firstItemTop);
                }
            });
        }
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                bookListView.setProgress(progress);
            }
        }, 100L);
    }

    /**
     * True only inside onCreateView when saved state exists. It makes checkNetwork skip the
     * network check and makes loadBookList and bindLoadedData bind the restored bean instead of
     * fetching and parsing.
     */
    private boolean isRestoring;

    /**
     * clear picks GONE over INVISIBLE. Only views that are currently visible are changed, and null
     * is ignored.
     */
    private void setViewGone(View view, boolean clear)
    {
        if (view != null && view.getVisibility() == View.VISIBLE)
        {
            view.setVisibility(clear ? View.GONE : View.INVISIBLE);
        }
    }

    private void showView(View view)
    {
        if (view != null && view.getVisibility() != View.VISIBLE)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The refresh flag decides whether the loading bar is shown and hidden, so reloads run without
     * it. Only event 5 is handled: a null body just hides the bar, while a body is stored in
     * responseJson and its bind is posted to the main looper. There the bind runs at once, or is
     * deferred to onAnimation while an animation is running.
     */
    protected void loadBookList(final boolean refresh)
    {
        if (bookListRequest == null)
        {
            bookListRequest = new BookListRequest();
        }

        setViewGone(noNetView, true);
        if (isRestoring)
        {
            bindLoadedData(false);
        } else
        {
            if (!refresh)
                showView(loadingBar);

            bookListRequest.requestDetail(bookListId, "false", new ResponseListener()
            {
                @Override
                public void onHttpEvent(int what, Object obj)
                {
                    switch (what)
                    {
                        case 5:
                            if (obj == null)
                            {
                                if (!refresh)
                                    setViewGone(loadingBar, true);
                                break;
                            }
                            responseJson = (String) obj;

                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pendingRefresh = refresh;
                                    if (isAnimating())
                                    {
                                        hasPendingRefresh = true;
                                    } else
                                    {
                                        hasPendingRefresh = false;
                                        bindLoadedData(pendingRefresh);
                                    }
                                }
                            });

                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * During a restore it binds the saved bean directly. Otherwise it hides the loading bar for
     * non-refresh loads, and returns without touching the views when the stored response is empty.
     */
    private void bindLoadedData(boolean refresh)
    {
        if (!isRestoring)
        {
            if (!refresh)
            {
                setViewGone(loadingBar, true);
            }
            if (StringUtil.isEmpty(responseJson))
            {
                return;
            }
            parseDetail(responseJson);
        }
        bindDetailData();
    }

    private String responseJson;// 响应结果

    /**
     * detailBean is first replaced with a new empty BeanDetail, so a non-OK msg or a JSON failure
     * leaves that empty bean behind. The expected shape is body with books, and
     * body.addition_books, which holds a total plus an inner addition_books array. Fields parsed
     * before an exception keep their values.
     */
    private void parseDetail(String jsonData)
    {
        detailBean = new BeanDetail();
        try
        {
            JSONObject jsonInfos = new JSONObject(jsonData);

            String msg = jsonInfos.getString("msg");
            if ("OK".equalsIgnoreCase(msg))
            {
                jsonInfos = jsonInfos.getJSONObject("body");
                detailBean = BookListParser.parseBookListDetail(jsonInfos);

                if (detailBean != null)
                {
                    totalCount = detailBean.mBeanUpdate.mTotalBookCount;
                    JSONArray jsonArrayBooks = jsonInfos.getJSONArray(BookListFields.BOOKS);
                    detailBean.mDetailBookList = BookListParser.parseBooks(jsonArrayBooks);
                    // jsonInfos is reassigned to the addition_books object, so the following
                    // reads, including the inner array of the same name, come from inside it.
                    jsonInfos = jsonInfos.getJSONObject(BookListFields.ADDITION_BOOKS);

                    // 补充书目总数，超过三条时显示查看更多
                    detailBean.mBeanUpdate.mTotalRepNum = jsonInfos.optInt("total");

                    JSONArray jsonArrayAddBooks = jsonInfos.getJSONArray(BookListFields.ADDITION_BOOKS);

                    // Unlike the optInt above, getInt throws when "total" is missing; that
                    // exception is caught below after the supplementary list has not been parsed.
                    replenishTotal = jsonInfos.getInt(BookListFields.TOTAL_BOOKS);
                    detailBean.mReplenishBookList = BookListParser.parseReplenishBooks(jsonArrayAddBooks);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    // -------------点赞----------------
    private void likeBookList()
    {
        if (detailBean == null || BookListUtil.isBusy() || !"true".equalsIgnoreCase(detailBean.mLikeAble))
        {
            return;
        }
        BookListRequest request = new BookListRequest();
        request.like(bookListId, new ResponseListener()
        {

            @Override
            public void onHttpEvent(int what, Object obj)
            {
                switch (what)
                {
                    case 5:
                        if (obj == null)
                        {
                            return;
                        }
                        try
                        {
                            JSONObject json = new JSONObject((String) obj);
                            int state = json.getInt("code");
                            if (state == 0)
                            {
                                detailBean.mLikeAble = "false";
                                detailBean.mLikeNum = ++detailBean.mLikeNum;
                                ActivityMyBookList.needRefresh = true;
                            } else
                            {
                                String msg = json.getString("msg");
                                APP.showToast(msg);
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setTopDrawable(likeNumTv, R.drawable.booklist_like_press);
                                    likeNumTv.setText(APP.getString(R.string.booklist_detail_dolike) + " " + detailBean.mLikeNum);
                                }
                            });
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

            }
        });

    }

    /**
     * Clicks within 800ms of the last one are dropped by Util.doubleClickFilter. A list in "check"
     * status only shows a prompt. Otherwise mFavAble chooses between adding and cancelling the
     * favorite, and each request adjusts mFavNum by one, flips mFavAble and shows a success toast.
     */
    private void favoriteBookList()
    {
        if (detailBean == null || BookListUtil.isBusy() || Util.doubleClickFilter(800))
        {
            return;
        }

        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus))
        {
            APP.showToast(R.string.booklist_detail_collect_prompt);
        } else if ("true".equalsIgnoreCase(detailBean.mFavAble))
        {// 收藏书单
            BookListRequest request = new BookListRequest();
            request.addFavorite(bookListId, new ResponseListener()
            {

                @Override
                public void onHttpEvent(int what, Object obj)
                {
                    switch (what)
                    {
                        case 5:
                            if (obj == null)
                            {
                                return;
                            }
                            try
                            {
                                JSONObject json = new JSONObject((String) obj);
                                int state = json.getInt("code");
                                if (state == 0)
                                {
                                    detailBean.mFavNum = ++detailBean.mFavNum;
                                    detailBean.mFavAble = "false";
                                    ActivityMyBookList.needRefresh = true;
                                } else if (state == 31201 || state == 31202)
                                {
                                    return;
                                } else
                                {
                                    String msg = json.getString("msg");
                                    APP.showToast(msg);
                                    return;
                                }

                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void run()
                                    {
                                        collectNumTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + detailBean.mFavNum);
                                        setTopDrawable(collectNumTv, R.drawable.booklist_collect_press);
                                        APP.showToast(R.string.booklist_detail_add_collect_sucess);
                                    }
                                });
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }

                }
            });
        } else
        {// 取消收藏书单
            BookListRequest request = new BookListRequest();
            request.cancelFavorite(bookListId, new ResponseListener()
            {

                @Override
                public void onHttpEvent(int what, Object obj)
                {
                    switch (what)
                    {
                        case 5:
                            if (obj == null)
                            {
                                return;
                            }
                            try
                            {
                                JSONObject json = new JSONObject((String) obj);
                                int state = json.getInt("code");
                                if (state == 0)
                                {
                                    // A cancel that succeeds lowers the count by one, makes the
                                    // list favoritable again and restores the normal icon.
                                    detailBean.mFavNum = --detailBean.mFavNum;
                                    detailBean.mFavAble = "true";
                                    ActivityMyBookList.needRefresh = true;
                                } else if (state == 31201 || state == 31202)
                                {
                                    return;
                                } else
                                {
                                    String msg = json.getString("msg");
                                    APP.showToast(msg);
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void run()
                                    {

                                        collectNumTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + detailBean.mFavNum);
                                        setTopDrawable(collectNumTv, R.drawable.booklist_collect_normal);
                                        APP.showToast(R.string.booklist_detail_cancle_collect_sucess);
                                    }
                                });
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }

                }

            });
        }
    }


    // called when an item is clicked
    protected View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onItemClick(v);
        }
    };

    // called when the list needs to load more books
    protected ViewLoadMore.LoadMoreListener loadMoreListener = new ViewLoadMore.LoadMoreListener()
    {
        // Only one page loads at a time, and nothing loads after paging has ended. The page number
        // and getRefreshParam go to requestBooks. Event 0 shows the list's no-network footer.
        // Event 5 appends a non-empty page, ends paging on an empty array, and otherwise just
        // clears the loading flag, which leaves hasMore true so the next scroll tries again.
        @Override
        public void onLoadMore()
        {
            if (!hasMore || isLoadingMore)
            {
                return;
            }
            isLoadingMore = true;
            bookListRequest.requestBooks(bookListId, pageIndex, getRefreshParam(), new ResponseListener()
            {
                @Override
                public void onHttpEvent(int what, Object obj)
                {
                    switch (what)
                    {
                        case 0:
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    bookListView.setNoNet();
                                    isLoadingMore = false;
                                }
                            });
                            break;
                        case 5:
                            if (obj == null)
                            {
                                resetLoadingFlag();
                                return;
                            }

                            String jsonInfo = (String) obj;
                            try
                            {
                                JSONObject jsonOb = new JSONObject(jsonInfo);
                                JSONArray jsonArrayBooks = new JSONArray();

                                String msg = jsonOb.getString("msg");

                                if ("OK".equalsIgnoreCase(msg))
                                {
                                    jsonArrayBooks = jsonOb.getJSONArray("body");

                                    if (jsonArrayBooks != null)
                                    {
                                        if (jsonArrayBooks.length() != 0)
                                        {
                                            final ArrayList list = BookListParser.parseBooks(jsonArrayBooks);
                                            if (list != null && list.size() > 0)
                                            {
                                                // The books are appended through a handler post, and
                                                // the count is updated through a separate UI-thread
                                                // task. Both run on the main thread.
                                                appendBooks(list);
                                                getActivity().runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        addLoadedCount(list.size());
                                                        isLoadingMore = false;
                                                    }
                                                });
                                            } else
                                            {
                                                resetLoadingFlag();
                                            }
                                        } else
                                        {
                                            getActivity().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // An empty page ends paging even if loadedCount is
                                                    // still below totalCount, and then the supplementary
                                                    // footer is shown.
                                                    hasMore = false;
                                                    updateReplenishSection();
                                                    isLoadingMore = false;
                                                }
                                            });
                                        }
                                    } else
                                    {
                                        resetLoadingFlag();
                                    }
                                } else
                                {
                                    resetLoadingFlag();
                                }
                            } catch (Exception e)
                            {
                                resetLoadingFlag();
                            }

                            break;
                        default:
                            break;
                    }

                }

            });
        }
    };

    // called when an item is clicked
    protected void onItemClick(View view)
    {
        if (view == collectNumTv)
        {
            // 收藏书单
            favoriteBookList();
            return;
        }
        // 分享书单
        if (view == shareNumTv)
        {
            shareBookList();
            return;
        }
        // 书单评论
        if (view == commentNumTv)
        {
            if (detailBean == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(detailBean.mBeanUpdate.mName))
            {
                return;
            }
            BookListCommentEntrance.openComment(getActivity(), bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
            return;
        }
        // 点赞
        if (view == likeNumTv)
        {
            likeBookList();
            return;
        }
        // 展示“查看更多”补充书目界面
        if (view == loadMoreLayout)
        {
            if (detailBean == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(detailBean.mBeanUpdate.mName))
            {
                return;
            }
            BookListAddEntrance.openReplenishBooks(APP.getCurrActivity(), detailBean.mBeanUpdate.mTotalRepNum, bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
            return;
        }
        // 网络超时页面
        if (view == noNetView)
        {
            if (DeviceInfor.getNetType(getActivity()) == -1)
            {
                APP.showToast(R.string.booklist_nonet_toast);
            } else
            {
                loadBookList(false);
            }
        }

        // Toggles the introduction panel under the cover collage, using introduceIconView's tag:
        // null or "false" opens it, "true" closes it. Closing also collapses the expanded
        // description and resets introduceLayout's tag. The panel is set GONE only after the exit
        // animation ends, so the animation stays visible while it plays.
        if (view == headDetailView)
        {
            Object obj = introduceIconView.getTag();
            if (obj == null)
            {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", "1");
                BEvent.event("bklistDetail_click", map);

                introduceIconView.setTag("true");
                introduceContainer.setVisibility(View.VISIBLE);
                introduceIconView.startAnim();
                final Animation enter = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bookshelf_menu_enter);
                enter.setInterpolator(new OvershootInterpolator(1.5f));
                enter.setDuration(250);
                introduceContainer.startAnimation(enter);
            } else
            {
                String msg = (String) obj;
                if ("true".equalsIgnoreCase(msg))
                {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bklistDetail_click", map);

                    introduceIconView.setTag("false");
                    introduceIconView.endAnim();
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setTag("false");
                    introduceHideTv.setVisibility(View.GONE);

                    final Animation exit = AnimationUtils.loadAnimation(getActivity(), R.anim.options_panel_exit);
                    exit.setInterpolator(new OvershootInterpolator(1.5f));
                    exit.setDuration(250);
                    exit.setAnimationListener(new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            getHandler().post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    introduceContainer.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    introduceContainer.startAnimation(exit);
                } else
                {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("bklistDetail_click", map);

                    introduceIconView.setTag("true");
                    introduceContainer.setVisibility(View.VISIBLE);
                    introduceIconView.startAnim();
                    final Animation enter = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bookshelf_menu_enter);
                    enter.setInterpolator(new OvershootInterpolator(1.5f));
                    enter.setDuration(250);
                    introduceContainer.startAnimation(enter);
                }
            }
        }

        // Toggles the full description under the header through introduceLayout's tag: null or
        // "false" expands it and swaps the arrow text, while "true" collapses it.
        if (view == introduceLayout)
        {
            Object obj = introduceLayout.getTag();
            if (obj == null)
            {
                introduceDeployTv.setText(APP.getString(R.string.booklist_detail_up));
                introduceLayout.setTag("true");
                introduceHideTv.setVisibility(View.VISIBLE);
                introduceHideTv.setText(detailBean.mBeanUpdate.mDescription);
            } else
            {
                String msg = (String) obj;
                if ("true".equalsIgnoreCase(msg))
                {
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setTag("false");
                    introduceHideTv.setVisibility(View.GONE);
                } else
                {
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_up));
                    introduceLayout.setTag("true");
                    introduceHideTv.setVisibility(View.VISIBLE);
                    introduceHideTv.setText(detailBean.mBeanUpdate.mDescription);
                }
            }
        }

    }

    /**
     * Indexes past the end of the list are ignored. The cover's cache path comes from the cover
     * URL, and the header slot is tagged with it before loading. A network response is applied
     * only if its cache key still equals that slot's tag. A valid cached bitmap is applied right
     * away.
     */
    private void loadCover(final int index)
    {
        if (detailBean == null || detailBean.mDetailBookList == null)
        {
            return;
        }
        int count = detailBean.mDetailBookList.size();
        if (index >= count)
        {
            return;
        }

        final BeanDetailBook book = (BeanDetailBook) detailBean.mDetailBookList.get(index);
        final String coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(book.mBookCoverUrl);
        headDetailView.setDrawableTag(index, coverPath);
        Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(coverPath);
        if (BitmapUtil.isBitmapInvalid(bmp))
        {
            VolleyLoader.getInstance().get(book.mBookCoverUrl, coverPath, new ImageListener()
            {

                @Override
                public void onErrorResponse(ErrorVolley error)
                {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate)
                {
                    if (!BitmapUtil.isBitmapInvalid(response.mBitmap) && response.mCacheKey.equals(headDetailView.getDrawableTag(index)))
                    {
                        applyCover(index, response.mBitmap, response.mCacheKey);
                    }
                }
            });

        } else
        {
            applyCover(index, bmp, coverPath);
        }
    }

    /**
     * Places the bitmap in its slot and redraws. The first cover to be blurred successfully also
     * fills slot 4; when blurring throws or returns null, isBlurred stays false and the next cover
     * tries again. Blurring reads the cover from its file path, not from the bitmap passed in.
     */
    private void applyCover(final int index, final Bitmap bmp, final String filePath)
    {
        headDetailView.setDrawable(index, new BitmapDrawable(bmp));
        headDetailView.invalidate();
        if (!isBlurred)
        {
            Bitmap blurBmp;
            try
            {
                blurBmp = ImageBlur.blur(getActivity(), filePath, 13);

                if (blurBmp != null)
                {
                    headDetailView.setDrawable(4, new BitmapDrawable(blurBmp));
                    isBlurred = true;
                }

            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Translucent status follows the immersive setting; needsetFitsSystemWindows is its inverse,
     * and initViews uses it to size the status bar placeholder.
     */
    @Override
    public boolean isTranslucentStatus()
    {
        return getIsImmersive();
    }

    @Override
    public boolean needsetFitsSystemWindows()
    {
        return !isTranslucentStatus();
    }

    /**
     * Called by the list as the header scrolls. The mode is applied now and stored so onResume can
     * apply it again.
     */
    @Override
    public void onHeadOffsetChanged(boolean isStatusBarOpen)
    {
        this.isStatusBarOpen = isStatusBarOpen;
        getCoverFragmentManager().setStatusBarMode(isStatusBarOpen);
    }

    /**
     * Flag passed to requestBooks for every page. Subclasses can override it, since the method is
     * protected.
     */
    protected String getRefreshParam()
    {
        return "false";
    }

    private void resetBlurFlag()
    {
        isBlurred = false;
    }

    /**
     * Field names of the detail JSON. BOOKS, ADDITION_BOOKS and TOTAL_BOOKS are the ones
     * parseDetail reads. TOTAL_BOOKS and TOTAL hold the same key, "total".
     */
    class BookListFields
    {
        final static String CREATE_TIME = "create_time";
        final static String NAME = "name";
        final static String LIKE = "like";
        final static String COUNT = "count";

        final static String BOOKS = "books";
        final static String DESCRIPTION = "description";
        final static String AVATAR = "avatar";
        final static String TOTAL_BOOKS = "total";
        final static String USER_NAME = "user_name";
        final static String UPDATE_TIME = "update_time";
        final static String FAVORITE_ABLE = "favorite_able";
        final static String LIKABLE_FLAG = "likable";
        final static String ID = "id";
        final static String USER_NICK = "user_nick";
        final static String COMMENT_NUM = "comment_num";
        final static String CAN_ADD = "can_add";
        final static String FAV_NUM = "fav_num";
        final static String TAGS = "tags";
        final static String TYPE = "type";
        final static String USER_LEVEL = "user_level";
        final static String IS_PUBLIC = "is_public";
        final static String ADDITION_BOOKS = "addition_books";
        final static String TOTAL = "total";
        final static String STATUS = "status";

    }

    @Override
    public void onNightChanged()
    {
        // Hands the night-mode switch to the list, which redraws itself.
        bookListView.refreshNightMode();
    }

    @Override
    public void onDestroy()
    {
        // Detaches the toolbar widget attached in initViews. After super runs, the shared status
        // bar mode is put back to open.
        ToolbarHelper.detach(playTrendsView);
        super.onDestroy();
        getCoverFragmentManager().setStatusBarMode(true);
    }

    private View rootView;
    private ViewReplenishContainer replenishContainer;
    private View headDivideLine;
    private ViewHeadDetail headDetailView;
    private LinearLayout introduceContainer;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;
    /** 顶部分享、收藏、评论、点赞 */
    protected TextView collectNumTv, shareNumTv, commentNumTv, likeNumTv;
    /** 用户名、等级 */
    protected TextView userNameTv, userLevelTv;
    /** 描述、标签。 */
    protected TextView introduceTv, tagTv;
    /** 收起箭头 */
    private TextView introduceDeployTv;
    protected TextView askBookListTv;
    protected TextView emptyTv;
    /** 左上角标题 */
    protected TextView leftTitleTv;
    protected TextView rightContentTv;
    private CircleImageView avatarView;
    private BookShelfMenuView introduceIconView;
    private TextView introduceHideTv;// 点击收起箭头后展开的书单描述
    protected ViewCenterDrawableTV headReplenishDefaultTv, replenishDefaultTv;// 默认补充书目
    private View introduceLayout;
    protected TextView bookCountTv, updateTimeTv;
    private TextView openCommentTv;
    private BallProgressBar loadingBar;
    protected View noNetView;
    protected TextView hotTv;
    private View divideLine;// 补充书目上面的分隔线
    private TitleBarLayout titleBarLayout;
    private PlayTrendsView playTrendsView;
    private float screenDensity;
    private Drawable listDivider;
    private int listDividerHeight;
    private View statusBarView;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        // Forwards multi-window changes to the replenish container once it exists.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (replenishContainer != null)
        {
            replenishContainer.setMultiWindowMode(isInMultiWindowMode);
        }
    }

    /**
     * Runs when paging ends. A non-empty supplementary list gets a new adapter, a "view more" row
     * when the total is above 3 (5 adds the row, 3 does not), and the footer appended to the main
     * list. When the list is empty, ActivityDetailEdit still shows the footer with its default "no
     * recommendations" text, and other hosts hide the load-more footer.
     */
    protected void updateReplenishSection()
    {
        if (detailBean == null)
        {
            return;
        }
        if (detailBean.mReplenishBookList != null && detailBean.mReplenishBookList.size() > 0)
        {
            replenishAdapter = new ReplenishAdapter(getActivity(), detailBean.mReplenishBookList, bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
            // 为ListView设置适配器
            replenishListView.setAdapter(replenishAdapter);
            replenishAdapter.notifyDataSetChanged();
            if (detailBean.mBeanUpdate.mTotalRepNum > 3)
            {// 多于三条时添加查看更多
                loadMoreLayout = addLoadMoreFooter(replenishListView, detailBean.mBeanUpdate.mTotalRepNum);
            }
            bookListView.showLoadMoreFooter();
            replenishDefaultTv.setVisibility(View.GONE);
            bookListView.addFooterView(replenishFootView);
            bookListView.setHasAddBooksFootView(true);
        } else
        {// 推荐为空，如果是编辑模式添加"没有推荐"的footView用于提示用户。
            if (getActivity() instanceof ActivityDetailEdit)
            {
                bookListView.showLoadMoreFooter();
                replenishDefaultTv.setVisibility(View.VISIBLE);
                bookListView.addFooterView(replenishFootView);
            } else
            {
                bookListView.hideLoadMoreFooter();
            }
        }
    }

}

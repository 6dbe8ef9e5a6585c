/*
 * Hosts the library screen: a header with search, scan, category and audio controls above a
 * horizontally paged set of channel fragments, with a tab strip for switching channels. Each page
 * change is logged and then wires up the new channel's scrolling view, so vertical scrolling there
 * collapses or expands the header through the pager's offset and the main container's offset.
 * Floating views on nearby pages are moved by the same amount. Lifecycle calls, back presses, the
 * handler and scroll-to-top requests are all passed on to whichever channel fragment the adapter
 * reports as current. Channel list edits come back from the channel manager screen through
 * onChannelsChanged.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelDataManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfNotice;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.CustomNestedScrollView;
import com.torbedor.iReader.ui.view.InterceptScrollViewPager;
import com.torbedor.iReader.ui.view.LibraryFrameLayout;
import com.torbedor.iReader.ui.view.booklibrary.SlidingCenterTabStrip;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import playentry.ToolbarHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class BookLibraryFragment extends BaseFragment<BookLibraryPresenter>
{
    /**
     * Length in milliseconds of the animated scroll to the top in scrollOrRefreshCurrent.
     */
    private static final long ANIMATION_DURATION = 500;

    private RelativeLayout contentContainer;
    private InterceptScrollViewPager channelViewPager;
    private ChannelPagerAdapter channelAdapter;
    private SlidingCenterTabStrip channelStrip;
    private ImageView moreChannelButton;

    private EditText searchInput;
    private ViewGroup searchInputContainer;
    private ImageView scanButton;
    private TextView categoryText;
    private PlayTrendsView playTrendsView;

    private LibraryFrameLayout mainContent;
    private CustomNestedScrollView nestedScrollView;
    private ILibraryTabLinkageItem linkageItem;
    /**
     * Set by a tab click and cleared on the next page selection, so the analytics event can tell a
     * click from a swipe.
     */
    private boolean tabClicked = false;
    /**
     * Largest header offset in pixels, computed in onCreateView as 50dp minus one; scroll offsets
     * are clamped to it.
     */
    private int maxOffset;
    /**
     * Last offset given to applyVerticalOffset, exposed through getVerticalOffset.
     */
    private int verticalOffset = 0;
    /**
     * System touch slop; scroll deltas no larger than this do not collapse or expand the header.
     */
    private float touchSlop;
    /**
     * Whether the header is currently expanded; read back from mainContent when a channel is
     * linked, then kept up to date by the scroll listener.
     */
    private boolean headerExpanded = true;

    private Drawable moreChannelDrawable;
    /**
     * True when the search hint holds a key from APP.mSearchKeys rather than the default string;
     * the search click then passes the hint as the query.
     */
    private boolean hasSearchKeys = false;
    /**
     * True while the animated scroll to the top is running; a second tap during that time reloads
     * the page instead of starting another animation.
     */
    private boolean scrollAnimating;
    private ImageView shadeImage;
    private LinearLayout appBar;
    private GuideHelper guideHelper;
    /**
     * Delayed task that shows the guide, kept so hideGuide can cancel it before it runs.
     */
    private Runnable showGuideRunnable;

    public BookLibraryFragment()
    {
        // The presenter is attached at construction, before any view exists.
        setPresenter(new BookLibraryPresenter(this));
    }

    @Override
    public Handler getHandler()
    {
        // Uses the current channel fragment's handler when there is one, so tasks posted here,
        // such as those from onChannelsChanged and loadChannelFragment, run on that fragment's
        // handler.
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null)
            return channelAdapter.getCurrentFragment().getHandler();
        return super.getHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_booklibrary, container, false);

        searchInput = (EditText)view.findViewById(R.id.et_search_input_view);
        appBar = (LinearLayout)view.findViewById(R.id.appbar);
        scanButton = (ImageView)view.findViewById(R.id.iv_search_scan);
        shadeImage = (ImageView)view.findViewById(R.id.iv_shade_img);
        categoryText = (TextView) view.findViewById(R.id.tv_category);
        playTrendsView = (PlayTrendsView) view.findViewById(R.id.audio_playentry_booklibrary);
        // The left padding is set to zero after the defaults are applied, while the other three
        // sides keep their values.
        playTrendsView.setDefaultPadding();
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(ThemeManager.getInstance().getColor(R.color.bookshelf_icon_selector));
        playTrendsView.setPadding(0, playTrendsView.getPaddingTop(), playTrendsView.getPaddingRight(),
                playTrendsView.getPaddingBottom());
        // Registered here and unregistered in onDestroy.
        ToolbarHelper.attach(playTrendsView);
        searchInputContainer = (ViewGroup) view.findViewById(R.id.ll_search_input_view);
        contentContainer = (RelativeLayout)view.findViewById(R.id.fl_content_container);
        mainContent = (LibraryFrameLayout)view.findViewById(R.id.main_content);
        channelStrip = (SlidingCenterTabStrip)view.findViewById(R.id.channel_strip);
        moreChannelButton = (ImageView)view.findViewById(R.id.iv_more_channel);
        channelViewPager = (InterceptScrollViewPager)view.findViewById(R.id.channel_viewpager);

        // The selector drawable is tinted with the theme image colour; onThemeChanged repeats
        // these steps when the theme changes.
        moreChannelDrawable = APP.getResources().getDrawable(R.drawable.booklibrary_more_channel_selector);
        moreChannelDrawable.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color), PorterDuff.Mode.SRC_ATOP);
        moreChannelButton.setImageDrawable(moreChannelDrawable);

        // The adapter starts from the "channel_my" list held by ChannelDataManager and is bound
        // back to the pager so it can follow page changes.
        channelAdapter = new ChannelPagerAdapter(getCoverFragmentManager(),
                (ArrayList) ChannelDataManager.getInstance().getChannelMap().get("channel_my"),
                nestedScrollView, this);
        channelViewPager.setAdapter(channelAdapter);
        channelAdapter.bindViewPager(channelViewPager);
        // Only one page on each side is kept alive, which matches the current-plus-neighbours
        // range updated in applyVerticalOffset.
        channelViewPager.setOffscreenPageLimit(1);

        // Example: if 50dp comes to 150px on a device, maxOffset is 149 and the pager starts fully
        // offset by 149.
        maxOffset = Util.dipToPixel(getResources(), 50) - 1;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        channelViewPager.setOffset(maxOffset);

        channelStrip.setFixedTabs(true);
        channelStrip.setViewPager(channelViewPager);

        addThemeView(channelStrip);
        bindListeners();

        // With a transparent status bar the content is pushed down by the status bar height so the
        // header is not drawn under it.
        if (((ActivityBase)getActivity()).isTransparentStatusBarAble())
        {
            mainContent.setPadding(mainContent.getPaddingLeft(), Util.getStatusBarHeight(), mainContent.getPaddingRight(), mainContent.getPaddingBottom());
        }
        appBar.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        ((ViewGroup)view).setClipToPadding(false);
        return view;
    }

    @Override
    public void onDestroy()
    {
        ToolbarHelper.detach(playTrendsView);
        super.onDestroy();
    }

    public void selectChannel(int channel)
    {
        // Indexes at or beyond the adapter count are ignored.
        if (channelViewPager != null && channel < channelViewPager.getAdapter().getCount())
            channelViewPager.setCurrentItem(channel);
    }

    private void bindListeners()
    {
        // A channel that reports itself selected is linked only if it is the page currently shown,
        // so pages loaded in the background do not take over the header listener.
        channelAdapter.setOnChannelSelectedListener(new ChannelPagerAdapter.OnChannelSelectedListener(){
            @Override
            public void onChannelSelected(int position)
            {
                if(position == channelViewPager.getCurrentItem())
                    loadChannelFragment(position);
            }
        });

        channelStrip.setDelegatePageListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position)
            {
                // The analytics event is wrapped so that any failure while building or sending it
                // cannot stop the page switch below.
                try
                {
                    EventMapData data = new EventMapData();
                    data.page_type = "top_nav";
                    data.cli_res_type = "freq";
                    data.cli_res_name = channelStrip.getSelectedItem() == null ? "" : channelStrip.getSelectedItem().name;
                    ArrayMap<String,String> ext = new ArrayMap<>();
                    // Reports "click" when onTabClick set tabClicked just before this selection,
                    // otherwise "slide".
                    ext.put("act_type",tabClicked ? "click" : "slide");
                    data.ext = ext;
                    Util.clickEvent(data);
                }
                catch (Throwable e)
                {
                }

                // Reset before linking the new page so the next swipe is not reported as a click.
                tabClicked = false;
                loadChannelFragment(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Keeps parent views from taking over the touch stream while pages are moving.
                channelViewPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // WebView timers are paused during dragging and settling and resumed only once the
                // pager is idle.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    APP.resumeWebViewTimers();
                }else {
                    APP.pauseWebViewTimers();
                }
            }
        });
        channelStrip.setDelegateTabClickListener(new SlidingCenterTabStrip.OnTabClickListener(){
            @Override
            public void onTabClick(int position)
            {
                tabClicked = true;
                // Nearby tabs animate and distant ones jump: from page 0, tapping tab 2 scrolls
                // smoothly, while tapping tab 5 switches without animation.
                if(Math.abs(channelViewPager.getCurrentItem() - position) <= 2)
                    channelViewPager.setCurrentItem(position,true);
                else
                    channelViewPager.setCurrentItem(position,false);
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When a search key is shown as the hint, it goes to the search plugin as the
                // query.
                if(hasSearchKeys && searchInput != null)
                    PluginFactory.launchSearchPlugin(getActivity(), 2, searchInput.getHint().toString());
                else
                    PluginFactory.launchSearchPlugin(getActivity(), 2);
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                launchScanner(getActivity());
            }
        });
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCoverFragmentManager().startFragment(WebFragment.newInstance(URL.URL_ONLINE_CATEGORY));
            }
        });
        moreChannelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                BEvent.event("channel-all");
                Bundle bundle = new Bundle();
                // The manager screen receives the current index and the current channel list, and
                // reports its result through the close listener into onChannelsChanged.
                bundle.putInt("currSelected", channelViewPager.getCurrentItem());
                bundle.putParcelableArrayList("original_channels", channelAdapter.getChannels());
                ChannelManagerFragment fragment = ChannelManagerFragment.newInstance(bundle);
                getCoverFragmentManager().startFragment(fragment);
                fragment.setCloseListener(new ChannelManagerFragment.ChannelCloseListener(){

                    @Override
                    public void onChannelsChanged(ArrayList<Channel> myChannelList, int selected, boolean listChanged)
                    {
                        BookLibraryFragment.this.onChannelsChanged(myChannelList, selected, listChanged);
                    }
                });

                EventMapData data = new EventMapData();
                data.page_type = "top_nav";
                data.cli_res_type = "more";
                Util.clickEvent(data);
            }
        });
    }

    @Override
    public void onThemeChanged(boolean isChangeTheme)
    {
        super.onThemeChanged(isChangeTheme);
        appBar.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        // The drawable is loaded again and tinted with the new theme colour, the same way as in
        // onCreateView.
        moreChannelDrawable = APP.getResources().getDrawable(R.drawable.booklibrary_more_channel_selector);
        moreChannelDrawable.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color), PorterDuff.Mode.SRC_ATOP);
        moreChannelButton.setImageDrawable(moreChannelDrawable);
        playTrendsView.setAnimColor(ThemeManager.getInstance().getColor(R.color.bookshelf_icon_selector));
    }

    public void onChannelsChanged(ArrayList<Channel> myChannels, int selected, boolean listChange)
    {
        // Posted to the handler rather than run directly, so the pager is rebuilt after the call
        // that delivered the change has returned.
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listChange)
                {
                    // A null list clears the adapter's channels and paints the pager white.
                    if (myChannels == null)
                    {
                        channelAdapter.setChannels((ArrayList<Channel>)null);
                        channelViewPager.setBackgroundColor(Color.WHITE);
                    }
                    else
                    {
                        // A copy is stored, so later changes to the caller's list do not reach the
                        // adapter.
                        channelAdapter.setChannels(new ArrayList<Channel>(myChannels));
                    }
                    // The adapter is set again and the strip re-bound so both pick up the new
                    // channel list before the selected index is applied.
                    channelViewPager.setAdapter(channelAdapter);
                    channelStrip.setViewPager(channelViewPager);
                    channelViewPager.setCurrentItem(selected);
                }
                else
                {
                    // Without a list change only the selection moves, with the same rule as tab
                    // clicks: within two pages it animates, farther it jumps.
                    if(channelViewPager.getCurrentItem() != selected){
                        if(Math.abs(channelViewPager.getCurrentItem() - selected) <= 2)
                            channelViewPager.setCurrentItem(selected,true);
                        else
                            channelViewPager.setCurrentItem(selected,false);
                    }
                }
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Each lifecycle callback is passed on to the current channel fragment; stop and pause
        // also remove any pending or visible guide.
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null)
            channelAdapter.getCurrentFragment().onStop();

        hideGuide();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null)
            channelAdapter.getCurrentFragment().onPause();

        hideGuide();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null)
            channelAdapter.getCurrentFragment().onResume();

        // Resume also picks a new random search hint.
        showGuide();
        updateSearchHint();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null)
            channelAdapter.getCurrentFragment().onStart();
    }

    @Override
    public void onSmoothScrollToTop()
    {
        scrollOrRefreshCurrent();
    }

    public void scrollOrRefreshCurrent()
    {
        // For a web channel, a page already at the top or mid-animation is reloaded and a pull
        // event is logged; otherwise it scrolls to the top. Other channel fragments handle the
        // request themselves.
        if(channelAdapter.getCurrentFragment() instanceof WebFragment)
        {
            final CustomWebView webView = ((WebFragment)channelAdapter.getCurrentFragment()).getWebView();
            if(webView != null)
            {
                final int scrollY = webView.getScrollY();
                if(scrollY <= 0 || scrollAnimating)
                {
                    webView.reload();

                    EventMapData data = new EventMapData();
                    data.biz_type = "";
                    data.page_type = "freq";
                    data.page_name = ((WebFragment)channelAdapter.getCurrentFragment()).getPageName();
                    data.page_key = ((WebFragment)channelAdapter.getCurrentFragment()).getPageKey();
                    data.cli_res_type = "tab_pull";
                    Util.clickEvent(data);
                    
                }else
                {
                    // Animates 1 to 100 as a fraction of the starting scroll: with scrollY 800,
                    // value 50 gives scrollTo 400 and value 100 gives 0.
                    ValueAnimator animator = ValueAnimator.ofInt(1, 100);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator)
                        {
                            int value = (int)animator.getAnimatedValue();
                            float factor = ((float)value) / 100;
                            webView.scrollTo(0, (int)(scrollY - (scrollY * factor)));
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            super.onAnimationStart(animation);
                            // The flag lasts from start to end of the animation and is checked by
                            // the branch above on the next tap.
                            scrollAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            scrollAnimating = false;
                        }
                    });
                    animator.setDuration(ANIMATION_DURATION);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    // The scroll-to-top tap is logged as a tab-bar event with act_type "top".
                    Map<String, String> map = new ArrayMap<>();
                    map.put("page_type", "tab_bar");
                    map.put("cli_res_type", "fn_tab");
                    map.put("cli_res_id",String.valueOf(1));
                    map.put("act_type","top");
                    BEvent.clickEvent(map,true,null);
                }
            }

        }else if(channelAdapter.getCurrentFragment() != null)
        {
            channelAdapter.getCurrentFragment().onSmoothScrollToTop();
        }
    }

    public void launchScanner(Activity activity)
    {
        BookshelfNotice.startScan(activity);
    }

    @Override
    public boolean onBackPress()
    {
        hideGuide();
        // Back is handled by the current channel fragment when there is one, otherwise by the base
        // class; the guide is closed first in both cases.
        return channelAdapter.getCurrentFragment() != null ? channelAdapter.getCurrentFragment().onBackPress() : super.onBackPress();
    }

    @Override
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment)
    {
        super.replaceFragment(oldFragment, newFragment);
        // The adapter is told about the replacement so its record of the current fragment stays
        // correct.
        channelAdapter.onFragmentReplaced(oldFragment, newFragment);
    }

    /**
     * Moves the floating views of the current channel and its direct neighbours up by offset.
     * Example: with five channels and index 0 the range is 0..1, with index 4 it is 3..4, and with
     * index 2 it is 1..3. An empty or null channel list changes only the stored value.
     */
    private void applyVerticalOffset(int offset)
    {
        verticalOffset = offset;
        if (channelViewPager != null)
        {
            int currentIndex = channelViewPager.getCurrentItem();
            ArrayList<Channel> channelArrayList = channelAdapter.getChannels();
            if (channelArrayList != null && channelArrayList.size() != 0)
            {
                int start = currentIndex;
                int end = currentIndex;
                if (currentIndex > 0)
                {
                    start -= 1;
                }

                if (currentIndex < channelArrayList.size() - 1)
                {
                    end += 1;
                }

                for (int i = start; i <= end; i++)
                {
                    Channel channel = channelArrayList.get(i);
                    if (channel != null && channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null && channel.mFragmentClient.getFragment().mFloatView != null)
                    {
                        // Translation and outside offset are both set to the negated offset so
                        // drawing and the view's own offset agree.
                        channel.mFragmentClient.getFragment().mFloatView.setTranslationY(-offset);
                        channel.mFragmentClient.getFragment().mFloatView.setOutsideOffset(-offset);
                    }
                }
            }
        }
    }

    private void showGuide()
    {
        // Runs only while this fragment is showing and GuideHelper2 allows the
        // "guide_free_channel" guide; it shows 300ms later, anchored to the channel strip.
        if (isShowing() && GuideHelper2.shouldShowGuide("guide_free_channel", 1002))
        {
            showGuideRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (guideHelper == null)
                    {
                        guideHelper = new GuideHelper();
                    }
                    guideHelper.show(getActivity(), channelStrip, "guide_free_channel");
                }
            };
            channelStrip.postDelayed(showGuideRunnable, 300);
        }
    }

    private void hideGuide()
    {
        // Cancels a guide that is still waiting to show and dismisses one already on screen; safe
        // to call when neither exists.
        if (showGuideRunnable != null)
        {
            channelStrip.removeCallbacks(showGuideRunnable);
            showGuideRunnable = null;
        }
        if (guideHelper != null)
        {
            guideHelper.dismiss();
            guideHelper = null;
        }
    }

    public int getVerticalOffset()
    {
        return verticalOffset;
    }

    private void loadChannelFragment(int position)
    {
        // Returns early when the adapter, its channel list, the channel at this position or its
        // fragment client is missing.
        if (channelAdapter == null || channelAdapter.getChannels() == null || channelAdapter.getChannels().get(position) == null || channelAdapter.getChannels().get(position).mFragmentClient == null)
        {
            return;
        }

        BaseFragment currFragment = channelAdapter.getChannels().get(position).mFragmentClient.getFragment();
        if (currFragment == null)
        {
            return;
        }

        // The listener on the previous channel's scrolling view is removed so only one channel
        // drives the header at a time.
        if (linkageItem != null)
        {
            linkageItem.setOnScrollChangedListener(null);
            linkageItem = null;
        }

        // Channels with no linkage view in their layout leave the header unlinked.
        linkageItem = findLinkageItem((ViewGroup) currFragment.getView());
        if (linkageItem == null)
        {
            return;
        }

        // Link the header collapse/expand state to the scrolling of the channel's content
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (linkageItem == null)
                {
                    return;
                }

                // Half the content scroll is used as the header offset. Example with maxOffset
                // 149: scrollY 100 gives offset 50 and pager offset 99; scrollY 400 gives 200,
                // clamped so the pager offset is 0.
                int offset = linkageItem.getCustomScrollY() / 2;
                headerExpanded = mainContent.isExpanded();
                if (headerExpanded)
                {
                    channelViewPager.setIsCanSpread(true);
                    channelViewPager.setOffset(maxOffset - (offset > maxOffset ? maxOffset : offset));
                }
                else
                {
                    // With the header collapsed, pager spreading stays off until the content has
                    // scrolled past maxOffset.
                    if (offset < maxOffset)
                    {
                        channelViewPager.setIsCanSpread(false);
                    }
                    else
                    {
                        channelViewPager.setIsCanSpread(true);
                    }
                }

                // The floating views follow the pager's translation measured from maxOffset.
                applyVerticalOffset((int) (channelViewPager.getTranslationY() - maxOffset));
                linkageItem.setOnScrollChangedListener(new OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged(ILibraryTabLinkageItem v, int dx, int dy)
                    {
                        int offset = v.getCustomScrollY() / 2;
                        // A collapsed header expands when the view reports the dx and dy of -1
                        // together, or when it has scrolled back under maxOffset while the pager
                        // may spread.
                        if (((dx == -1) && (dy == -1) || offset < maxOffset && channelViewPager.isCanSpread()) && !headerExpanded)
                        {
                            headerExpanded = true;
                            mainContent.setOffset(0);
                        }
                        else
                        {
                            if (channelViewPager.isCanSpread())
                            {
                                // Otherwise the pager offset follows the scroll, clamped as in the
                                // initial setup above.
                                channelViewPager.setOffset(maxOffset - (offset > maxOffset ? maxOffset : offset));
                            }

                            // A downward scroll larger than the touch slop collapses the header
                            // once the offset reaches maxOffset; below that it stays expanded if
                            // spreading is allowed.
                            if (dy > 0 && dy > touchSlop)
                            {
                                if (offset >= maxOffset)
                                {
                                    mainContent.setOffset(maxOffset);
                                    channelViewPager.setIsCanSpread(true);
                                    headerExpanded = false;
                                }
                                else if (channelViewPager.isCanSpread())
                                {
                                    mainContent.setOffset(0);
                                    headerExpanded = true;
                                }
                            }
                            else if (dy < 0 && dy < -touchSlop && offset >= maxOffset)
                            {
                                mainContent.setOffset(0);
                                headerExpanded = true;
                                channelViewPager.setIsCanSpread(true);
                            }

                            applyVerticalOffset((int) (channelViewPager.getTranslationY() - maxOffset));
                        }
                    }
                });
            }
        }, 50);
    }

    /**
     * Depth-first search that checks each child before going into it and returns the first
     * ILibraryTabLinkageItem found; returns null for a null root or when no match exists.
     */
    private ILibraryTabLinkageItem findLinkageItem(ViewGroup viewGroup)
    {
        if (viewGroup == null)
        {
            return null;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ILibraryTabLinkageItem)
            {
                return (ILibraryTabLinkageItem) child;
            }

            if (child instanceof ViewGroup)
            {
                ILibraryTabLinkageItem scrollItem = findLinkageItem((ViewGroup) child);
                if (scrollItem != null)
                {
                    return scrollItem;
                }
            }
        }

        return null;
    }

    /**
     * Picks a random entry from APP.mSearchKeys as the hint, or falls back to the default hint
     * string when the list is null or empty, and records which case applied for the search click.
     */
    public void updateSearchHint()
    {
        if (searchInput != null)
        {
            if (APP.mSearchKeys != null && APP.mSearchKeys.size() > 0)
            {
                searchInput.setHint(APP.mSearchKeys.get(new Random().nextInt(APP.mSearchKeys.size())));
                hasSearchKeys = true;
            }
            else
            {
                searchInput.setHint(R.string.search_hint_text);
                hasSearchKeys = false;
            }
        }
    }
}

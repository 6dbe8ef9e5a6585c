/*
 * Shows the web address from its arguments in a custom web view, with an optional toolbar,
 * pull-to-refresh, a tap-to-retry error text and, on home pages, a back-to-top button. The whole
 * view tree is built once in onCreate and handed back by onCreateView. The web view is wired to
 * the presenter's event listener. Public setters such as showError, setRefreshing and setPageTitle
 * let other code change what is shown. A hidden second web view for capturing page images is made
 * lazily on request, and the web views are resumed, paused and destroyed with the fragment.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.WebPresenter;
import com.torbedor.iReader.uploadicon.PhotoUploadHelper;
import com.torbedor.net.HttpChannel;

/**
 * 网页页面。参数：url、title、channelName、isShowTitleBar、isAddPaddingTop、isHomePage
 */
public class WebFragment extends BaseFragment<WebPresenter> {

    /**
     * Null unless the arguments set isHomePage, so callers must check it before use.
     */
    public FloatView mFloatView;
    private CustomWebView mWebView;
    private ZYToolbar mTitleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mErrorView;
    /**
     * Stays null until getCaptureHolder is first called after the fragment has a view.
     */
    private CaptureHolder mCaptureHolder;
    /**
     * The single view tree built in onCreate; every onCreateView call returns this same object.
     */
    private View mRoot;

    /**
     * Wraps a bare address, so all other arguments take their defaults: toolbar shown, no top
     * padding and not a home page.
     */
    public static WebFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return newInstance(bundle);
    }

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The presenter is made in the constructor so that it exists before BaseFragment's onAttach
     * and onCreate forward the lifecycle to it.
     */
    public WebFragment() {
        setPresenter(new WebPresenter(this));
    }

    public WebPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, so that the page's web view is there as soon as the fragment is added.
        mRoot = createView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRoot;
    }

    /**
     * Missing arguments are read as an empty bundle, so every flag falls back to its default. The
     * toolbar sits on top, then a FrameLayout stacks the refresh layout, the error text and, on
     * home pages, the floating button, in that drawing order.
     */
    private View createView() {
        Context context = getActivity();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (args.getBoolean("isAddPaddingTop", false)) {
            root.setPadding(0, Util.getStatusBarHeight(), 0, 0);
        }
        mTitleBar = new ZYToolbar(context);
        // BaseFragment.initToolbar looks for the toolbar by this id in the view.
        mTitleBar.setId(R.id.titlebar_stub);
        mTitleBar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        mTitleBar.setTitle(args.getString("title"));
        // GONE takes no space, so the content then fills the full height.
        mTitleBar.setVisibility(args.getBoolean("isShowTitleBar", true) ? View.VISIBLE : View.GONE);
        root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(context);
        // Whether the JavaScript interface is enabled is decided once, here, from the address
        // argument.
        mWebView = new CustomWebView(context, CustomWebView.needEnableJavascriptInterface(args.getString("url")));
        mWebView.setFragment(this);
        mWebView.init(mPresenter.getWebViewEventListener());
        mRefreshLayout = new SwipeRefreshLayout(context);
        mRefreshLayout.addView(mWebView);
        // Pulling down reloads the current page; setRefreshing is how the spinner is turned off.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        content.addView(mRefreshLayout);

        mErrorView = new TextView(context);
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setText(R.string.tip_online_internet_error);
        mErrorView.setVisibility(View.GONE);
        // Tapping the error text hides it before reloading, so a new failure can show it again.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showError(false);
                mWebView.reload();
            }
        });
        content.addView(mErrorView);

        if (args.getBoolean("isHomePage", false)) {
            mFloatView = new FloatView(context, mWebView);
            // The button is 40 dp square and set in from the bottom-right corner by half its size.
            // At density 2 that is 80 px with 40 px margins, and this bottom margin is the base
            // that setOutsideOffset later records.
            int size = Util.dipToPixel2(context, 40);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            lp.bottomMargin = lp.rightMargin = size / 2;
            content.addView(mFloatView, lp);
        }
        // Height 0 with weight 1 gives the content all the height left below the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public CustomWebView getWebView() {
        return mWebView;
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    public String getPageName() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        // Prefers channelName, then title, then an empty string; an empty channelName counts as
        // missing.
        return TextUtils.isEmpty(args.getString("channelName")) ? args.getString("title", "") : args.getString("channelName");
    }

    /**
     * 页面地址中的key参数
     */
    public String getPageKey() {
        // Only hierarchical addresses have a query to read. For a url whose query holds key=abc
        // this returns abc, while an opaque one, such as a mailto address, gives an empty string.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String key = uri.isHierarchical() ? uri.getQueryParameter("key") : null;
        return key == null ? "" : key;
    }

    public void setPageTitle(String title) {
        // A title given in the arguments wins, so a title reported from the loaded page only
        // applies when no title argument was set.
        if (mTitleBar != null && TextUtils.isEmpty(getArguments() == null ? null : getArguments().getString("title"))) {
            mTitleBar.setTitle(title);
        }
    }

    public void showError(boolean show) {
        if (mErrorView != null) {
            mErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void setTitlebarShadow(boolean enable) {
        if (mTitleBar != null) {
            // An elevation of 2 dp draws a shadow under the toolbar; 0 removes it.
            ViewCompat.setElevation(mTitleBar, enable ? Util.dipToPixel2(getActivity(), 2) : 0);
        }
    }

    /**
     * 预先下载网页给出的简介资源（逗号分隔的地址）
     */
    public void downIntroInfo(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        // Each trimmed, non-empty entry is downloaded into the cache directory under a name made
        // from its hash code, so the same address always maps to the same file. The hash can be
        // negative, which gives a name starting with a minus sign. Empty entries between commas
        // are skipped.
        for (String url : urls.split(",")) {
            if (!TextUtils.isEmpty(url.trim())) {
                new HttpChannel().download(url.trim(), PATH.getCacheDir() + url.trim().hashCode());
            }
        }
    }

    /**
     * 离屏的截图WebView，网页生成分享图片时使用
     */
    public CaptureHolder getCaptureHolder() {
        // Null is returned while the fragment has no view. The capture web view goes in at index 0
        // of the content FrameLayout, so it is drawn beneath the refresh layout. It is INVISIBLE
        // rather than GONE so that it is still laid out, at the fragment's width and height read
        // at this moment; before the first layout these are 0.
        if (mCaptureHolder == null && getView() != null) {
            mCaptureHolder = new CaptureHolder(new CustomWebView(getActivity()));
            mCaptureHolder.getWebView().init(mPresenter.getWebViewEventListener());
            mCaptureHolder.getWebView().setVisibility(View.INVISIBLE);
            ((ViewGroup) mRefreshLayout.getParent()).addView(mCaptureHolder.getWebView(), 0, new FrameLayout.LayoutParams(getView().getWidth(), getView().getHeight()));
        }
        return mCaptureHolder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to PhotoUploadHelper, whatever the request code.
        // CoverFragmentManager.onActivityResult routes results here only while this fragment is
        // the top page.
        PhotoUploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        // The web view's history is tried first. When the current page is marked for removal or
        // there is no step back, the base class answers false and the cover stack closes this
        // page.
        if (mWebView != null && !mWebView.isRemoveCurrPage() && mWebView.back()) {
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
        // The lazily made capture web view is destroyed here as well.
        if (mCaptureHolder != null) {
            mCaptureHolder.getWebView().destroy();
        }
    }

    public static class CaptureHolder {
        private CustomWebView mWebView;

        CaptureHolder(CustomWebView webView) {
            mWebView = webView;
        }

        public CustomWebView getWebView() {
            return mWebView;
        }
    }

    /**
     * 回到顶部按钮，页面滚动时半透明
     */
    public static class FloatView extends ImageView {
        private CustomWebView mWebView;
        /**
         * -1 means the original bottom margin has not been recorded yet; see setOutsideOffset.
         */
        private int mMargin = -1;

        FloatView(Context context, CustomWebView webView) {
            super(context);
            mWebView = webView;
            setImageResource(android.R.drawable.arrow_up_float);
            setVisibility(GONE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.smoothScrollToTop();
                }
            });
        }

        public void setScrolling(boolean scrolling) {
            // Shown only once the web view is scrolled below its top, and drawn at 30% opacity
            // while scrolling so it hides less of the page.
            setVisibility(mWebView.getScrollY() > 0 ? VISIBLE : GONE);
            setAlpha(scrolling ? 0.3f : 1f);
        }

        public long getScrollDelay() {
            return 300;
        }

        /**
         * 头部收起的距离，按钮随之上移，保持在可见区域内
         */
        public void setOutsideOffset(int offset) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            // The first call keeps the margin set in createView as the base, so offsets never add
            // up. Only negative offsets move the button: with a base of 40 px an offset of -60
            // gives 100 px, and any offset of 0 or more gives 40 px again.
            if (mMargin < 0) {
                mMargin = lp.bottomMargin;
            }
            lp.bottomMargin = mMargin + Math.max(0, -offset);
            setLayoutParams(lp);
        }
    }
}

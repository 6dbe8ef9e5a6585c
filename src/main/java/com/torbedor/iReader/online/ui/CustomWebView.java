/*
 * Wraps a WebView so every load passes through URL processing and a cache-mode choice, and reports
 * page lifecycle to an OnWebViewEventListener as integer event codes. init installs a
 * WebViewClient and a WebChromeClient that keep loadingDepth, a count of started but unfinished
 * loads, which decides when the host ActivityBase's loading dialog is hidden. The dialog is driven
 * by handler messages 3 (show) and 4 (hide). Link clicks go through shouldOverrideUrlLoading,
 * which routes them in the app, to external apps, to an optional UrlLoadProcesser or back into
 * this view. Per-URL maps record how links open and what the back key does, and init must run
 * before any load because the clients use eventListener without null checks.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.Entrance.IntentRouter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UrlUserTracker;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.WebViewCacheManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.net.UrlCodec;

import url.UrlProcessor;

import java.net.URI;
import java.util.HashSet;
import java.util.List;

public class CustomWebView extends NestedWebView {

    /**
     * Schemes the WebView loads itself; any other scheme, e.g. "tel" in "tel:123", is offered to
     * external apps or started with ACTION_VIEW.
     */
    private final static HashSet<String> allowedSchemes = CollectionUtil.toHashSet(new String[]{"about", "data", "file", "http", "https", "inline", "javascript"});
    public final static int URL_LOAD_TYPE_CURRENT_PAGE = 0;//在当前页面用webview打开链接
    public final static int URL_LOAD_TYPE_NEW_PAGE = 1;//新页面打开链接
    public final static int URL_LOAD_TYPE_INVALID = -1;//无效链接
    /**
     * Shares the value 1 with URL_LOAD_TYPE_NEW_PAGE, but the two live in different maps
     * (urlBackButtonActions vs urlLoadTypes), so they never collide.
     */
    public final static int URL_REMOVE_CURR_PAGE = 1;
    public final static int URL_BACK_BOOKSHELF = 2;//돌아가다 책장 모드

    private int loadState = -1;
    /**
     * 1 selects LOAD_CACHE_ELSE_NETWORK, 2 selects LOAD_NO_CACHE, any other value leaves the
     * choice to applyCacheMode's network check.
     */
    private int cacheMode;//cache开关
    /**
     * Set by resetEmptySkip and cleared once a page reports a non-empty title, so isEmptyLoad is
     * true only while no titled page has loaded since the reset.
     */
    private boolean emptySkip;

    public CustomWebView(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    /**
     * The field initializer of javascriptInterfaceEnabled runs before this body, so this
     * assignment wins and is later read by initJavaScript during init.
     */
    public CustomWebView(Context context, boolean enableJavascriptInterface) {
        super(context);
        javascriptInterfaceEnabled = enableJavascriptInterface;
        Util.disableAccessibility(context);
    }

    public void resetEmptySkip() {
        emptySkip = true;
    }

    /**
     * Keys are whatever getOriginalUrl returns when the posted setter runs; the is... queries look
     * up the current original URL.
     */
    private ArrayMap<String, Integer> urlLoadTypes = new ArrayMap<String, Integer>();//保存打开链接的类型
    private ArrayMap<String, Integer> urlBackButtonActions = new ArrayMap<String, Integer>();//保存返回键监听类型
    public boolean mIsRefreshCurrentWindow = false;
    private boolean errorNotified;//控制是否加载错误时显示WebViewNetError的属性，当加载错误出现，设置true,第二次加载

    private boolean needShowProgress = true;
    private boolean inDialog = false;
    private boolean dialogHidden;
    /**
     * Set by onReceivedError and cleared by every load, reload and init; while true the loading
     * dialog is not shown and onReceivedTitle substitutes the network-error title.
     */
    private boolean loadError;
    public void setInDialog(boolean flag){
        inDialog = flag;
    }

    private RefreshStateListener scrollListener;
    private OnWebViewEventListener eventListener;
    /**
     * Can drop below zero because shouldOverrideUrlLoading also decrements it; onPageStarted
     * clamps it back to zero before counting.
     */
    private int loadingDepth;//loading深度计数，当=0，关闭loading
    private UrlLoadProcesser loadUrlProcesser;

    /**
     * Kept so reload can re-post the same body instead of issuing a plain GET reload.
     */
    private byte[] postData;

    /**
     * Requires the context to be an ActivityBase because of the casts. Skipped in ActivityOnline
     * unless the view sits in a dialog. On cancel it stops loading and sends 101; if an error was
     * already reported it marks loadError so the next onPageStarted does not show the dialog
     * again.
     */
    private void showLoadingDialog() {
        if (getContext() instanceof ActivityOnline && !inDialog) {
            return;
        }

        if (!needShowProgress) {
            return;
        }
        // Re-arms hideLoadingDialog so its next call actually sends message 4.
        dialogHidden = false;
        ((ActivityBase) getContext()).setDialogListener(new APP.CancelListener() {

            @Override
            public void onCancel(Object obj) {
                if (errorNotified){
                    loadError = true;
                }
                CustomWebView.this.stopLoading();
                ((ActivityBase)(CustomWebView.this.getContext())).getHandler().sendEmptyMessage(101);
            }
        }, null);
        Message msg = new Message();
        msg.what = 3;
        msg.obj = getResources().getString(R.string.dealing_tip);
        ((ActivityBase) getContext()).getHandler().sendMessage(msg);
    }

    /**
     * The guard makes message 4 go out once per shown dialog, even though both onPageFinished and
     * onProgressChanged may call this.
     */
    private void hideLoadingDialog() {
        if (!dialogHidden) {
            dialogHidden = true;
            LOG.I("dialog", "WebView hide");
            ((ActivityBase) getContext()).getHandler().sendEmptyMessage(4);
        }
    }

    public void setLoadUrlProcesser(UrlLoadProcesser urlLoadProcesser) {
        loadUrlProcesser = urlLoadProcesser;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    // 自定义加载网页
    @Override
    public void loadUrl(String url) {
        // The URL is run through UrlProcessor, then URL parameters are appended, then
        // UrlUserTracker resolves it, and finally UrlCodec encodes it. The cache mode is set on
        // the application handler, so it is applied after this call posts rather than before
        // super.loadUrl. Empty or null URLs are ignored, and any Throwable is swallowed.
        try {
            if (!StringUtil.isEmptyOrNull(url)) {
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyCacheMode();
                    }
                });
                url = UrlCodec.encode(UrlUserTracker.resolveUrl(URL.appendURLParam(UrlProcessor.getInstance().process(url))));
                loadError = false;
                super.loadUrl(url);
            }
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        this.postData = postData;
        super.postUrl(url, postData);
    }

    // 自定义加载网页
    public void loadUrlNoFroce(String url) {
        // Same pipeline as loadUrl but without UrlCodec encoding, and it does nothing when the
        // processed URL equals the page already shown. loadError is cleared even when the load is
        // skipped.
        try {
            if (!StringUtil.isEmptyOrNull(url)) {
                loadError = false;
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyCacheMode();
                    }
                });
                String originUrl = URL.appendURLParam(UrlProcessor.getInstance().process(url));
                originUrl = UrlUserTracker.resolveUrl(originUrl);
                // The comparison uses the processed URL, because that form is what the view last
                // loaded and what getOriginalUrl returns.
                if (originUrl.equals(getOriginalUrl()))
                    return;

                super.loadUrl(originUrl);
            }
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
    }

    private void applyCacheMode() {
        // When the field is neither 1 nor 2 and getNetType() is not -1, the value stays -1, which
        // is WebSettings.LOAD_DEFAULT. Example: field 0 with getNetType() == -1 gives
        // LOAD_CACHE_ELSE_NETWORK.
        int cacheMode = -1;
        switch (this.cacheMode) {
            case 1:
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                break;
            case 2:
                cacheMode = WebSettings.LOAD_NO_CACHE;
                break;
            default:
                if (Device.getNetType() == -1) {
                    cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                }
                break;
        }

        try {
            getSettings().setCacheMode(cacheMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEmptyLoad() {
        return emptySkip;
    }

    @Override
    public void reload() {
        loadError = false;
        // postData is assigned only in postUrl, so once a post has happened, reload clears history
        // and re-posts that body to the current original URL.
        if (postData != null) {
            clearHistory();
            postUrl(getOriginalUrl(), postData);
        } else {
            super.reload();
        }
    }

    public void setWebViewScrollListener(RefreshStateListener listener) {
        scrollListener = listener;
    }

    public void init(OnWebViewEventListener eventListener) {
        this.eventListener = eventListener;

        // Software rendering is forced for the named model and for HUAWEI or Xiaomi devices on API
        // level JELLY_BEAN; all other devices keep the default layer type.
        if ("HUAWEI MT1-U06".equalsIgnoreCase(DeviceInfor.mModelNumber) || ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN)
                || ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        loadingDepth = 0;
        loadError = false;
        initJavaScript();

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Resources held by WebViewCacheManager are served first; a null result falls back
                // to the default handling.
                WebResourceResponse response = WebViewCacheManager.getCachedResource(url);
                if (response == null) {
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // BusinessProxy gets the first chance at the URL; if it consumes it, loadingDepth
                // is left untouched. Otherwise the counter is decremented before this view's own
                // routing runs.
                if(ProxyFactory.createProxy(BusinessProxy.class).processUrl(url)){
                    return true;
                } else {
                    --loadingDepth;
                    return CustomWebView.this.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingDepth < 0) loadingDepth = 0;
                ++loadingDepth;

                // After an error, a new page start reports event 1 but does not bring the dialog
                // back.
                if (!loadError) {
                    showLoadingDialog();
                }
                // Event codes used here: 1 start, 2 resource, 3 finished, 4 title, 6 loaded
                // without error, 0 error page, 7 progress, 8 in-view navigation.
                eventListener.onWebViewEvent(CustomWebView.this, 1, url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // Blank pages are ignored entirely, including the loadingDepth decrement, unless
                // an error turned a blank title into a real finish.
                if ("about:blank".equals(url) || ("about:blank".equals(title) && !loadError))
                    return;
                if (!TextUtils.isEmpty(title))
                    emptySkip = false;
                eventListener.onWebViewEvent(CustomWebView.this, 4, title);

                --loadingDepth;
                if (!loadError) {
                    errorNotified = false;
                    eventListener.onWebViewEvent(CustomWebView.this, 6, url);
                }
                // The error event fires only once every nested load has finished, or whenever
                // getNetType() is -1. Example: with an error and depth 2, the first finish leaves
                // depth 1 and no error event; the second reaches 0, sends event 0 and sets
                // errorNotified.
                if ((loadError && loadingDepth <= 0) || Device.getNetType() == -1) {
                    eventListener.onWebViewEvent(CustomWebView.this, 0, -1);
                    errorNotified = true;
                }
                eventListener.onWebViewEvent(CustomWebView.this, 3, url);

                super.onPageFinished(view, url);
                // Only an exact zero hides the dialog; a count still above zero means another load
                // is in flight.
                if (loadingDepth == 0) {
                    hideLoadingDialog();
                }

                // The history clear is requested by enableChlearHistory. It is delayed 500 ms
                // through the view's handler when attached, or done at once otherwise. The flag is
                // reset so each request clears only once.
                if (clearHistoryPending) {
                    Handler h = CustomWebView.this.getHandler();
                    if (h != null) {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clearHistory();
                                } catch (Throwable e) {
                                    LOG.e(e);
                                }

                            }
                        }, 500);
                    } else {
                        clearHistory();
                    }
                    clearHistoryPending = false;
                }
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                eventListener.onWebViewEvent(CustomWebView.this, 2, url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadError = true;
                // Trace for SDK below 14 at depth 0: depth is set to 2 and then decremented to 1,
                // so the onPageFinished that follows brings it to 0. On API level M the count is
                // only decremented when positive; on other versions it is not changed here.
                if (DeviceInfor.mSDKVersion < 14 && loadingDepth == 0) {
                    loadingDepth = 2;
                }
                if ((DeviceInfor.mSDKVersion < 14 || DeviceInfor.mSDKVersion == android.os.Build.VERSION_CODES.M) && loadingDepth > 0)
                    --loadingDepth;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is scaled by 5/3 in integer math, so percentValue reaches 100 when
                // newProgress is 60, and 100 becomes 166. The dialog is hidden at that point when
                // fewer than two loads are counted.
                int percentValue = (newProgress * 5 / 3);
                eventListener.onWebViewEvent(CustomWebView.this, 7, percentValue);
                if (percentValue >= 100 && loadingDepth < 2) {
                    hideLoadingDialog();
                }
                LOG.E("LOG", "percent:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if ("about:blank".equals(title))
                    return;
                LOG.E("ireader2", "onReceivedTitle:" + title);
                emptySkip = false;
                // On a failed load the listener receives the localized network-error title instead
                // of the page's own title.
                if (loadError) {
                    title = APP.getString(R.string.tip_online_internet_error);
                }
                unregisterDownloadJS();
                eventListener.onWebViewEvent(CustomWebView.this, 4, title);
                super.onReceivedTitle(view, title);
            }
        });

    }

    /**
     * Every branch returns true, so the WebView never navigates by itself. The routing order is:
     * javascript URLs, in-app routes, browser launch, external apps, UrlLoadProcesser, non-web
     * schemes, and finally a load in this view.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url != null) {
            try {
                // javascript: URLs are consumed without running them.
                if (url.startsWith("javascript:")) {
                    return true;
                }
                // Both checks are case-insensitive. A URL with the app prefix or any "hybrid"
                // substring is handed to IntentRouter as intent data.
                if (url.toLowerCase().startsWith("zhangyueireader") || url.toLowerCase().contains("hybrid")) {
                    Intent intent = new Intent();
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    IntentRouter.route(this, intent);
                    return true;
                }
                if (url != null && url.toLowerCase().contains("launch=outside")) {
                    APP.openURLByBrowser(url);
                    return true;
                }
            } catch (Exception e) {
                // A failure in any of the routing steps above shows the needs-browser toast and
                // still consumes the URL.
                APP.showToast(APP.getString(R.string.need_web_browser));
                return true;
            }
        }

        if (canExternalAppHandleUrl(url)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // With request code -1, startActivityIfNeeded returns false when no other activity
                // needs starting; then, or on an exception, routing falls through to the next
                // steps.
                if (((ActivityBase) getContext()).startActivityIfNeeded(i, -1)) {
                    return true;
                }
            } catch (Exception ex) {
                LOG.e("第三方协议链接打开失败", ex);
            }
        }

        if (loadUrlProcesser != null && loadUrlProcesser.handleUrl(this, url))
            return true;

        //url不是web可以加载的地址跳到外站去
        if (!isCanLoadScheme(url)) {
            try {
                // Reached also for a null or unparsable URL; the resulting exception is printed
                // and the URL is still consumed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Context context = APP.getAppContext();
                if (context != null) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {//其他放到webview中打开
            // When view is this instance, the overridden loadUrl runs, so the URL goes through the
            // full processing pipeline.
            view.loadUrl(url);
            eventListener.onWebViewEvent(CustomWebView.this, 8, url);
        }

        return true;
    }

    private boolean canGoBackFlag = true;
    private WebFragment fragment = null;

    private boolean clearHistoryPending;

    public void enableChlearHistory() {
        clearHistoryPending = true;
    }

    /**
     * Called from init. It creates javascriptAction, so the JavaScript interface can only be
     * toggled after this has run.
     */
    protected void initJavaScript() {
        Context context = getContext();
        WebSettings settings = getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(true);// 允许使用 AppCache 缓存
        settings.setAppCachePath(PATH.getCacheDir());// 缓存文件放置位置
        settings.setAppCacheMaxSize(52428800);// App缓存大小 50MB
        settings.setUseWideViewPort(true);

        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        javascriptAction = new JavascriptAction(this, this);
        // 去掉WebView存在的远程代码执行漏洞，简单起见，只需删除系统中隐藏的接口即可。如下
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        getSettings().setSavePassword(false);

        // The bridge is exposed under the name "TorbeDorJS" only if the flag was true at init
        // time.
        if (javascriptInterfaceEnabled) {
            addJavascriptInterface(javascriptAction, "TorbeDorJS");
        }
    }

    public void setShowImage(boolean show) {
        getSettings().setBlockNetworkImage(!show);
    }

    private boolean javascriptInterfaceEnabled = true;
    private JavascriptAction javascriptAction;

    /**
     * Does nothing, not even store the flag, until initJavaScript has created javascriptAction.
     */
    public void setJavascriptInterfaceEnable(boolean enable) {
        if (javascriptAction != null) {
            javascriptInterfaceEnabled = enable;
            if (enable) {
                addJavascriptInterface(javascriptAction, "TorbeDorJS");
            } else {
                removeJavascriptInterface("TorbeDorJS");
            }
        }
    }

    private String lastScrollUrl;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getFragment() != null && getFragment().mFloatView != null) {
            String curUrl = getOriginalUrl();
            if (StringUtil.isEmpty(lastScrollUrl)) {
                lastScrollUrl = curUrl;
            }
            if (!TextUtils.isEmpty(lastScrollUrl) && lastScrollUrl.equals(curUrl)) {
                getFragment().mFloatView.setScrolling(true);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragment().mFloatView != null)
                            getFragment().mFloatView.setScrolling(false);
                    }
                }, getFragment().mFloatView.getScrollDelay());
            } else {
                lastScrollUrl = curUrl;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isCanGoBack() {
        return canGoBackFlag;
    }

    public void setIsCanGoBack(boolean isCanGoBack) {
        this.canGoBackFlag = isCanGoBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Goes back only when DeviceFlags.isSpecialDevice() is true or the model string lacks the
     * case-sensitive "vivo". Returns whether a step back happened.
     */
    public boolean back() {
        boolean result = false;
        if (DeviceFlags.isSpecialDevice() || (Build.MODEL.indexOf("vivo") == -1)) {
            if (canGoBack()) {
                goBack();
                result = true;
            }
        }
        return result;
    }

    private float initialY;

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollChangedCallback != null)
                    scrollChangedCallback.onScrolled(0, (int) (event.getY() - initialY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public String getOriginalUrl() {
        String title = "";
        try {
            title = super.getOriginalUrl();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Defaults to true when there is no URL or no type recorded, so unmarked pages open links in
     * place.
     */
    public boolean isLoadUrlInCurrentPage() {
        if (!TextUtils.isEmpty(getOriginalUrl())) {
            Integer i = urlLoadTypes.get(getOriginalUrl());
            if (i == null) {
                return true;
            } else {
                return URL_LOAD_TYPE_CURRENT_PAGE == i;
            }
        }
        return true;
    }

    /**
     * Defaults to false; true only when the current page was marked with URL_LOAD_TYPE_NEW_PAGE.
     */
    public boolean isLoadUrlInNewPage() {
        if (!TextUtils.isEmpty(getOriginalUrl())) {
            Integer i = urlLoadTypes.get(getOriginalUrl());
            if (i == null) {
                return false;
            } else {
                return URL_LOAD_TYPE_NEW_PAGE == i;
            }
        }
        return false;
    }

    /**
     * Reads the same map as isRemoveCurrPage; a page holds at most one back action, so at most one
     * of the two is true.
     */
    public boolean isBackBookShelf() {
        if (!TextUtils.isEmpty(getOriginalUrl())) {
            Integer i = urlBackButtonActions.get(getOriginalUrl());
            if (i == null) {
                return false;
            } else {
                return URL_BACK_BOOKSHELF == i;
            }
        }
        return false;
    }

    public boolean isRemoveCurrPage() {
        if (!TextUtils.isEmpty(getOriginalUrl())) {
            Integer i = urlBackButtonActions.get(getOriginalUrl());
            if (i == null) {
                return false;
            } else {
                return URL_REMOVE_CURR_PAGE == i;
            }
        }
        return false;
    }

    /**
     * The posted runnable reads the URL when it runs, so the type is stored for whatever page is
     * current at that moment. An empty URL drops the value.
     */
    public void setUrlLoadType(final int type) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = getOriginalUrl();
                if (!TextUtils.isEmpty(url)) {
                    urlLoadTypes.put(url, type);
                }
            }
        });
    }

    public void setUrlBackButtonAction(final int backButtonAction) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = getOriginalUrl();
                if (!TextUtils.isEmpty(url)) {
                    urlBackButtonActions.put(url, backButtonAction);
                }
            }
        });
    }

    public JavascriptAction getJavascriptAction() {
        return javascriptAction;
    }

    public void setmIsNeedShowProgress(boolean mIsNeedShowProgress) {
        this.needShowProgress = mIsNeedShowProgress;
    }

    /**
     * Only URLs whose scheme is missing from allowedSchemes are checked, and a null scheme counts
     * as missing. Such a URL is parsed as an intent URI and qualifies when it names a package or
     * resolves to an activity. Parse failures give false.
     */
    public boolean canExternalAppHandleUrl(String url) {
        boolean externalAppCanHandle = false;
        try {
            if (!StringUtil.isEmpty(url)) {
                URI uri = new URI(url);

                if (!allowedSchemes.contains(uri.getScheme())) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent.getPackage() != null || APP.getCurrActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                        externalAppCanHandle = true;
                    }
                }
            }
        } catch (Exception e) {
            LOG.e("canExternalAppHandleUrl:", e);
        }
        return externalAppCanHandle;
    }

    public boolean isCanLoadScheme(String url) {
        boolean temp;
        if (TextUtils.isEmpty(url))
            temp = false;
        else {
            try {
                URI uri = new URI(url);
                temp = allowedSchemes.contains(uri.getScheme());
            } catch (Exception e) {
                temp = false;
                LOG.e("isCanLoadScheme:", e);
            }
        }
        return temp;
    }

    private ScrollChangedCallback scrollChangedCallback;

    public interface ScrollChangedCallback {
        void onScrolled(int scrollX, int scrollY);
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return scrollChangedCallback;
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback mOnScrollChangedCallback) {
        this.scrollChangedCallback = mOnScrollChangedCallback;
    }

    public WebFragment getFragment() {
        return fragment;
    }

    public void setFragment(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearScrollContainersListener();
    }

    // 从 mAttachInfo 的 mScrollContainers 中移除自身，避免泄漏
    public void clearScrollContainersListener() {
        try {
            Object info = Util.getField(this, "mAttachInfo");
            if (info != null) {
                Object obj = Util.getField(info, "mScrollContainers");
                if (obj != null) {
                    List<?> list = (List<?>) obj;
                    for (int i = 0; i < list.size(); ++i) {
                        if (list.get(i) == this) {
                            list.remove(i);
                        }
                    }
                }
            }
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Created lazily by smoothScrollToTop and advanced frame by frame in computeScroll.
     */
    private scrolling.SmoothScroller scroller;

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Scrolls by minus the current offset, so from scrollY 800 the scroller runs dy -800 and ends
     * at 0; x never changes.
     */
    public void smoothScrollToTop() {
        if (scroller == null)
            scroller = new scrolling.SmoothScroller(getContext());
        scroller.startScroll(getScrollX(), getScrollY(), 0, -getScrollY());
        invalidate();
    }

    /**
     * The "http" prefix also covers https. An empty URL counts as allowed, while a non-http URL or
     * a host rejected by URL.isIreaderHost returns false.
     */
    public static boolean needEnableJavascriptInterface(String url) {
        return TextUtils.isEmpty(url) || (url.startsWith("http") && URL.isIreaderHost(url));
    }

    public boolean ismEnableJavascriptInterface() {
        return javascriptInterfaceEnabled;
    }

    /**
     * Consulted by shouldOverrideUrlLoading after the external-app check; returning true consumes
     * the URL before any scheme fallback or in-view load.
     */
    public interface UrlLoadProcesser {
        boolean handleUrl(CustomWebView webView, String url);
    }
}

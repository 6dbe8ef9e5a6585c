/*
 * Loads the "url" argument into the fragment's web view and maps web view event codes to the error
 * page, the refresh indicator and the title. mLoadError records that the current load failed, so a
 * later title event cannot retitle the error page. Code 1 or resetState clears the flag.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * 网页页面：加载地址，按WebView事件更新标题、错误页和下拉刷新
 */
public class WebPresenter extends FragmentPresenter<WebFragment> {

    private boolean mLoadError;

    private OnWebViewEventListener mWebViewEventListener = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView webView, int code, Object result) {
            // Events arriving after the view detaches are ignored.
            if (!isViewAttached()) {
                return;
            }
            switch (code) {
                case 0:
                    mLoadError = true;
                    mView.showError(true);
                    break;
                case 1:
                    mLoadError = false;
                    break;
                case 3:
                    mView.setRefreshing(false);
                    break;
                case 4:
                    // Only a String result becomes the title, and only while no load error is
                    // flagged.
                    if (result instanceof String && !mLoadError) {
                        mView.setPageTitle((String) result);
                    }
                    break;
                case 6:
                    mView.showError(false);
                    break;
            }
        }
    };

    public WebPresenter(WebFragment view) {
        super(view);
    }

    public OnWebViewEventListener getWebViewEventListener() {
        return mWebViewEventListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No arguments, or a null or empty url, leaves the web view unloaded.
        String url = mView.getArguments() == null ? null : mView.getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            mView.getWebView().loadUrl(url);
        }
    }

    /**
     * Clears the error flag and hides both the error page and the refresh indicator, so the page
     * starts a reload from a clean state.
     */
    public void resetState() {
        mLoadError = false;
        mView.showError(false);
        mView.setRefreshing(false);
    }
}

/*
 * Wraps a CustomNestWebView in a pull-to-refresh layout that uses the refresh spinner as the
 * page-loading indicator and overlays an inflated error page when loading fails. Construction
 * builds the web view, registers this object as its URL processer and hands it
 * webViewEventListener. That listener turns numbered web view events into spinner changes, error
 * page show and hide, and load-finished callbacks, then forwards every event to an optional
 * outside listener. URL interception is delegated to an optional UrlLoadProcesser. Having more
 * than two children is treated as the error view being attached.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.os.Handler;
import android.support.extend.swipeRefreshLayout.NumbSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.CustomNestWebView;

/**
 * 带下拉刷新的WebView容器,加载出错时在WebView上方显示错误页
 */
public class ProgressWebView extends NumbSwipeRefreshLayout implements CustomWebView.UrlLoadProcesser, OnThemeChangedListener {
	protected CustomWebView webView;
	protected View errorView = null;
	private Context context;
	private OnWebViewEventListener webViewListener;
	/**
	 * When false, load-start events 1 and 8 do not turn the spinner on; handleBack sets it back to
	 * true.
	 */
	public boolean shouldShowProgressBar;
	private PageLoadFinishListener pageLoadFinishListener;
	private UrlLoadProcesser urlProcesser;
	/**
	 * Read when the web view is created, so only the boolean constructor, which sets it before
	 * initView, can change it.
	 */
	private boolean enableJavascriptInterface = true;

	public ProgressWebView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ProgressWebView(Context context, boolean enableJavascriptInterface) {
		super(context);
		this.context = context;
		this.enableJavascriptInterface = enableJavascriptInterface;
		initView();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int order = super.getChildDrawingOrder(childCount, i);
		// Caps the parent's drawing order at the last child index; for example, with 3 children an
		// order of 5 becomes 2.
		return Math.min(order, childCount - 1);
	}

	protected void initWebView() {
		this.setColorSchemeResources(R.color.color_common_text_accent);
		try {
			webView = new CustomNestWebView(context, enableJavascriptInterface);
		} catch (Throwable e) {
			webView = new CustomNestWebView(context, enableJavascriptInterface);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(webView, params);
		// Routes the web view's URL decisions through handleUrl below.
		webView.setLoadUrlProcesser(this);
	}

	private void initView() {
		initWebView();
		shouldShowProgressBar = true;
		this.setSwipeableChildren(webView);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setShowImage(true);
		// Gives the web view the internal listener that drives the spinner and error page.
		webView.init(webViewEventListener);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The error view is measured with the same specs and placed over the whole area of this
		// layout, covering the web view.
		if (errorView != null) {
			errorView.measure(widthMeasureSpec, heightMeasureSpec);
			errorView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * Back handling: an active refresh is cancelled first. Otherwise it steps back in web history
	 * unless the current page is marked removed. It returns false when neither applies, leaving
	 * back to the caller.
	 */
	public boolean handleBack() {
		if (this.isRefreshing()) {
			this.setRefreshing(false);
			return true;
		} else if (!webView.isRemoveCurrPage() && webView.back()) {
			// Turns the spinner back on for the page reached by going back.
			this.setShouldShowProgressBar(true);
			return true;
		}
		return false;
	}

	public void setWebListener(OnWebViewEventListener webListener) {
		this.webViewListener = webListener;
	}

	public CustomWebView getWebView() {
		return webView;
	}

	///////////////// WebView 状态栏菊花 错误页///////////////////

	private Runnable stopRefreshTask = new Runnable() {
		@Override
		public void run() {
			setRefreshing(false);
		}
	};

	/**
	 * 延迟移除错误页
	 */
	private Runnable hideErrorViewTask = new Runnable() {
		@Override
		public void run() {
			ViewGroup viewGroup = (ViewGroup) webView.getParent();
			if (viewGroup != null) {
				// Removes the error view only under the same more-than-two-children test that
				// showErrorPage uses to mean it is present.
				if (viewGroup.getChildCount() > 2)
					viewGroup.removeView(errorView);
				viewGroup.postInvalidate();
			}
		}
	};

	protected void showErrorPage() {
		// Cancels a pending delayed hide first, so an error arriving within 200 ms of a hide
		// request keeps the error page up.
		Handler handler = getHandler();
		if (handler != null)
			handler.removeCallbacks(hideErrorViewTask);
		// The error page is already showing, so nothing is added.
		if (getChildCount() > 2) {
			return;
		}
		inflateErrorView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Detaches the reused error view from any previous parent, because addView throws for a
		// view that already has one.
		if (errorView.getParent() != null)
			((ViewGroup) errorView.getParent()).removeView(errorView);
		addView(errorView, params);
	}

	protected void hideErrorPage() {
		Handler handler = getHandler();
		if (handler != null) {
			// Hiding waits 200 ms; with no handler, as when the view is not attached, the request
			// is dropped.
			handler.postDelayed(hideErrorViewTask, 200);
		}
	}

	protected void inflateErrorView() {
		// Inflated once and reused; both retry controls stop the current load and reload the page.
		if (this.errorView == null) {
			this.errorView = View.inflate(this.context, R.layout.online_error, null);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View view) {
					webView.stopLoading();
					webView.reload();
				}
			};
			// A missing id makes the listener assignment throw, which is only logged, so one or
			// both retry views may stay without a listener.
			try {
				View imgErr = this.errorView.findViewById(R.id.online_error_img_retry);
				View textErr = this.errorView.findViewById(R.id.online_error_btn_retry);
				textErr.setOnClickListener(listener);
				imgErr.setOnClickListener(listener);
			} catch (Throwable e) {
				LOG.e("initErrorPage", e);
			}
		}
	}

	public void clearWebView() {
		webView.stopLoading();
		webView.clearView();
	}

	public void loadUrl2(String url) {
		webView.loadUrl(url);
	}

	public void setCacheMode(int mode) {
		this.webView.setCacheMode(mode);
	}

	public void setShouldShowProgressBar(boolean show) {
		this.shouldShowProgressBar = show;
	}

	/**
	 * Always stops the web view load, and returns true only when a running refresh spinner was
	 * turned off; exceptions are ignored.
	 */
	public boolean stopLoadingIfRefreshing() {
		boolean isStop = false;
		if (webView != null)
			try {
				webView.stopLoading();
				if (isRefreshing()) {
					setRefreshing(false);
					isStop = true;
				}
			} catch (Exception e) {
			}
		return isStop;
	}

	@Override
	public boolean handleUrl(CustomWebView view, String url) {
		// With no processer set this returns false; otherwise the processer's answer is returned
		// unchanged.
		return urlProcesser != null && urlProcesser.shouldOverrideLoad(this, url);
	}

	public void setLoadUrlProcesser(UrlLoadProcesser processer) {
		this.urlProcesser = processer;
	}

	@Override
	public void onThemeChanged(boolean forceChange) {
		// Recolors the refresh spinner with the current theme's font color.
		this.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
	}

	public void disableRefresh() {
		// Disabling the layout turns off the pull-to-refresh gesture.
		setEnabled(false);
	}

	public void enableRefresh() {
		setEnabled(true);
	}

	private OnWebViewEventListener webViewEventListener = new OnWebViewEventListener() {

		@Override
		public void onWebViewEvent(CustomWebView webView, int what, Object extra) {
			// Handled codes: 0 and 3 both clear history once when the skip flag is set and stop
			// the spinner; 0 then shows the error page, while 3 reports load finished. Codes 1 and
			// 8 start the spinner if allowed, 5 stops it, 6 hides the error page, and 7 stops it
			// after progress.
			switch (what) {
			case 0:
				// ActivityOnline.sIsSkipAnim acts as a one-shot static flag: the first load end
				// that sees it clears it and wipes the back history.
				if (ActivityOnline.sIsSkipAnim) {
					ActivityOnline.sIsSkipAnim = false;
					ProgressWebView.this.webView.clearHistory();
				}
				if (isRefreshing()) {
					post(stopRefreshTask);
				}
				showErrorPage();
				break;
			case 1:
				if (shouldShowProgressBar && !isRefreshing()) {
					setRefreshing(true);
				}
				break;
			case 3:
				if (ActivityOnline.sIsSkipAnim) {
					ActivityOnline.sIsSkipAnim = false;
					ProgressWebView.this.webView.clearHistory();
				}
				if (isRefreshing()) {
					post(stopRefreshTask);
				}
				if (pageLoadFinishListener != null) {
					pageLoadFinishListener.onPageLoadFinished();
				}
				break;
			case 5:
				if (isRefreshing()) {
					post(stopRefreshTask);
				}
				break;
			case 6:
				hideErrorPage();
				break;
			case 7:
				// For this code, extra must be an Integer. Progress of 100 or more schedules the
				// stop in 500 ms, while for example 60 leaves the spinner running.
				if (((Integer) extra).intValue() >= 100) {
					postDelayed(stopRefreshTask, 500);
				}
				break;
			case 8:
				if (shouldShowProgressBar && !isRefreshing()) {
					setRefreshing(true);
				}
				break;
			default:
				break;
			}

			// Every code, including unhandled ones, is forwarded after the internal handling.
			if (webViewListener != null) {
				webViewListener.onWebViewEvent(webView, what, extra);
			}
		}
	};

	/**
	 * Consulted through handleUrl for each URL the web view passes in; its boolean answer is
	 * returned as is.
	 */
	public interface UrlLoadProcesser {
		public boolean shouldOverrideLoad(ProgressWebView webview, String url);
	}

	public void setOnWebPageLoadFinishListener(PageLoadFinishListener listener) {
		pageLoadFinishListener = listener;
	}

	public interface PageLoadFinishListener {
		void onPageLoadFinished();
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		// Returns this layout itself, which is the SwipeRefreshLayout.
		return this;
	}

	public OnWebViewEventListener getWebViewEventListener() {
		return webViewEventListener;
	}
}

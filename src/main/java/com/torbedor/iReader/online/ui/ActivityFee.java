/*
 * Shows a payment page in a full-screen, bottom-anchored window on top of the one WebFragment that
 * ActivityOnline starts, then reports how the payment ended. onCreate finishes any earlier page,
 * routes the web view's events through webViewCallback and positions the title bar. onStart loads
 * the page once, either from inline HTML or from a URL. Outcomes arrive as handler messages, and
 * handleMessage turns each into an activity result, an "action_fee" broadcast and
 * FeeManager/FeeStatusManager calls before finishing. The static sInstance lets a new page close
 * the previous one, and a flag armed 500 ms after each resume decides whether the back key may
 * close the page.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UrlUserTracker;
import com.torbedor.iReader.core.ebk3.ReaderEventController;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeTask;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import feestatus.FeeStatusManager;

public class ActivityFee extends ActivityOnline {

    /**
     * Intent extra keys read in onCreate. FEE_KEY is also sent back in the fee broadcast, and
     * DOWNLOAD_WHOLE_BOOK is put on the success result intent.
     */
    public static final String FEE_KEY = "feeKey";
    public static final String FEE_INFO = "feeInfo";
    public static final String FEE_URL = "feeUrl";
    public static final String START_FROM = "start_from";
    public static final String DOWNLOAD_WHOLE_BOOK = "downloadWholeBook";

    /**
     * The most recently created page. onDestroy clears it only when the destroyed page is still
     * this instance, so a newer page is never unset by an older one.
     */
    @SuppressLint("StaticFieldLeak")
    private static ActivityFee sInstance;

    private ViewGroup titleLayout;
    private View backButton;
    private TextView titleView;

    protected CustomWebView webView;
    private OnWebViewEventListener webViewListener;

    private String feeKey, feeInfo, feeUrl;
    private int startFrom;
    public static final int TYPE_FEE_PAGE = 1;
    /**
     * When a 601 or 602 message carries this value in arg1, handleMessage hands it to the base
     * class and does not close this page.
     */
    public static final int TYPE_FEE_DOWNLOAD = 2;
    /**
     * Set by the delayed 910042 message and cleared in onPause. The back key closes the page only
     * while this is true.
     */
    private boolean exitOnBack;
    /**
     * Set by message 920019. On success it decides whether the result intent carries
     * DOWNLOAD_WHOLE_BOOK = true.
     */
    private boolean isDownloadWholeBook;

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    /**
     * Forwards codes 0 and 6 to the presenter's listener captured in onCreate. Code 4 carries the
     * page title as a String, and this callback also uses it to refresh the in-page back button.
     */
    private OnWebViewEventListener webViewCallback = new OnWebViewEventListener() {
        @Override
        public void onWebViewEvent(CustomWebView webView, int code, Object result) {
            switch (code) {
                case 0:
                    if (ActivityFee.this.webViewListener != null) {
                        ActivityFee.this.webViewListener.onWebViewEvent(webView, code, result);
                    }
                    break;
                case 4:
                    String title = (String)result;
                    titleView.setText(title);
                    // The back button is shown only while the web view has history to return to,
                    // so it is re-checked on every title change.
                    if (ActivityFee.this.webView != null && ActivityFee.this.webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (ActivityFee.this.webViewListener != null) {
                        ActivityFee.this.webViewListener.onWebViewEvent(webView, code, result);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before sInstance is reassigned, so it acts on the previous page, which receives a
        // cancelled result and a failed broadcast before finishing.
        clearCurrActivity();
        isDownloadWholeBook = false;
        sInstance = this;

        feeKey = getIntent().getStringExtra(FEE_KEY);
        feeInfo = getIntent().getStringExtra(FEE_INFO);
        feeUrl = getIntent().getStringExtra(FEE_URL);
        startFrom = getIntent().getIntExtra(START_FROM, 0);

        titleLayout = (ViewGroup) findViewById(R.id.online_title);
        titleLayout.setVisibility(View.VISIBLE);
        // Passes false, so the existing LayoutParams object is only edited in place.
        // onCustomMultiWindowChanged passes true to apply the change to a view that is already
        // laid out.
        updateTitleMargin(false);

        final WebFragment fragment1 = (WebFragment) getCoverFragmentManager().getFragmentByIndex(0);
        // The presenter's listener must be read before init hands webViewCallback to the web view,
        // because the callback forwards events to it.
        webViewListener = fragment1.getPresenter().getWebViewEventListener();
        fragment1.getWebView().init(webViewCallback);
        fragment1.getTitleBar().setVisibility(View.GONE);
        fragment1.getPresenter().resetState();

        // Fee mode stays on unless onStart falls through to loading a plain URL.
        ReaderEventController.getInstance().setFeeMode(true);
        // The window fills the screen, anchored at the bottom, and is laid out over the screen
        // decorations.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(params);

        findViewById(R.id.online_fee_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same message the back key sends once exitOnBack is set, and
                // handleMessage treats 603 as a cancel.
                APP.sendEmptyMessage(603);
            }
        });
        backButton = findViewById(R.id.online_fee_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityFee.this.webView != null) {
                    ActivityFee.this.webView.goBack();
                    {
                        // Logs the back press as a click on the order page after navigating back.
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "order");
                        map.put("page_name", "订单页");
                        map.put("page_key", "");
                        map.put("cli_res_type", "back");
                        BEvent.clickEvent(map, true,null );
                    }
                }
            }
        });
        // Taps outside the window do not dismiss the page.
        setFinishOnTouchOutside(false);
        // Fills this class's webView field, which onStart, handleMessage, the key handlers and
        // onActivityResult use.
        webView = ((WebFragment) getCoverFragmentManager().getFragmentByIndex(0)).getWebView();
        // Marks the page as showing. onDestroy clears the mark.
        FeeStatusManager.getInstance().setFeePageShowing(true);

    }

    /**
     * In multi-window mode the title gets a fixed 100 dp top margin. Otherwise it is a quarter of
     * the screen's longer side.
     */
    private void updateTitleMargin(boolean relayout) {
        RelativeLayout.LayoutParams tl = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            tl.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: on a 1080×1920 display minWidth is 1080, maxWidth is 1920 and the top
            // margin is 480 px. On a rotated 1920×1080 display the result is the same.
            int minWidth = dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels;
            int maxWidth = minWidth == dm.widthPixels ? dm.heightPixels : dm.widthPixels;

            tl.topMargin = maxWidth / 4;
        }

        if (relayout) {
            titleLayout.setLayoutParams(tl);
        }
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);

        updateTitleMargin(true);
    }

    @Override
    public void initContainer() {
        // Replaces the base class's plain frame. ActivityOnline.onCreate calls this before
        // starting the fragment, so coverContainer must be set here.
        setContentView(R.layout.online);
        findViewById(R.id.online_frame).setBackgroundColor(getResources().getColor(R.color.transparent));
        coverContainer = (ViewGroup) findViewById(R.id.online_layout);
        titleView = (TextView) findViewById(R.id.tv_order_title);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isLoaded makes the page load only on the first start, so coming back from another
        // activity does not reload it.
        if (!isLoaded) {
            isLoaded = true;
            FeeTask task = FeeManager.getInstance().getCurrentTask();
            // Source order: a non-blank feeKey loads feeInfo as HTML under feeUrl, then the
            // current FeeTask's content under its URL, then feeUrl as a remote page. With none of
            // these, the page cancels and closes.
            if (!StringUtil.isBlank(feeKey)) {
                String tmp = URL.appendURLParam(feeUrl);
                tmp = UrlUserTracker.resolveUrl(tmp);

                // The resolved URL serves as both the base URL for relative links and the history
                // URL.
                webView.loadDataWithBaseURL(tmp, feeInfo, "text/html", "utf-8", tmp);
            } else if (task != null) {
                String tmp = URL.appendURLParam(task.getUrl());
                tmp = UrlUserTracker.resolveUrl(tmp);
                webView.loadDataWithBaseURL(tmp, task.getContent(), "text/html", "utf-8", tmp);
            } else if (!StringUtil.isEmpty(feeUrl)) {
                String tmp = URL.appendURLParam(feeUrl);
                tmp = UrlUserTracker.resolveUrl(tmp);
                // Only the remote-URL case turns fee mode off.
                ReaderEventController.getInstance().setFeeMode(false);
                webView.loadUrl(tmp);
            } else {
                notifyFeeCancelled();
                finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case except default counts as handled, and unhandled messages go to the base
        // class.
        boolean isHandled = true;
        switch (msg.what) {
            case 601:
                // Download-type results are left to the base class, and this page stays open.
                if (msg.arg1 == TYPE_FEE_DOWNLOAD) {
                    return super.handleMessage(msg);
                }
                hideProgressDialog();
                FeeManager.getInstance().onFeeSuccess();
                // An arg2 of 1 adds the extra success step after the regular one.
                switch (msg.arg2) {
                    case 1:

                        FeeManager.getInstance().onFeeSuccessExtra();
                        break;
                }
                if (isDownloadWholeBook) {
                    //下载全本
                    Intent intent = new Intent();
                    intent.putExtra(DOWNLOAD_WHOLE_BOOK, true);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                sendFeeBroadcast(true);
                finish();
                break;
            case 602:
                // Unlike 601, a download-type failure still records the failure before delegating.
                if (msg.arg1 == TYPE_FEE_DOWNLOAD) {
                    FeeManager.getInstance().onFeeFail();
                    return super.handleMessage(msg);
                }
                hideProgressDialog();
                FeeManager.getInstance().onFeeFail();
                APP.showToast(getResources().getString(R.string.oder_fail));
                notifyFeeCancelled();
                finish();
                break;
            case 603://取消購買
                hideProgressDialog();
                FeeManager.getInstance().onFeeFail();
                notifyFeeCancelled();
                finish();
                break;
            case 119://领取包月卡失败
                hideProgressDialog();
                FeeManager.getInstance().onFeeFail();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                notifyFeeCancelled();
                finish();
                break;
            // Only shows a toast, and the page stays open.
            case 90018:
                APP.showToast(APP.getString(R.string.quit_auto_read));
                break;
            case 910042:
                exitOnBack = true;
                break;
            case 920019:
                isDownloadWholeBook = true;
                break;
            // Closes the page only when the web view has no history. Otherwise the message is
            // consumed and nothing happens.
            case 101:
                if (!webView.canGoBack()) {
                    FeeManager.getInstance().onFeeFail();
                    notifyFeeCancelled();
                    finish();
                }
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled ? true : super.handleMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disarms back-to-close and drops any pending arming message, so every resume restarts the
        // 500 ms wait.
        exitOnBack = false;
        getHandler().removeMessages(910042);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a back press 200 ms after resume, with no web history, is consumed without
        // closing. At 600 ms it sends 603.
        getHandler().sendEmptyMessageDelayed(910042, 500);
    }

    /**
     * Ends the previous page, if any, with a cancel result and broadcast. onCreate calls it before
     * registering the new instance.
     */
    public void clearCurrActivity() {
        if (sInstance != null) {
            sInstance.notifyFeeCancelled();
            sInstance.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
        FeeStatusManager.getInstance().setFeePageShowing(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation after ActivityOnline.finish has set its own transition.
        // This also happens when that finish returns early without finishing.
        Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed on both down and up, so they never reach the base class while
        // this page is open.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // With a single fragment, back moves through web history first, and it is consumed
                // even when nothing happens because exitOnBack is false.
                if (getCoverFragmentManager().getFragmentCount() == 1) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        if (exitOnBack) {
                            APP.sendEmptyMessage(603);
                        }
                    }
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 24576 from a child activity calls the page's clientWindowClose script.
        if (resultCode == 24576) {
            webView.loadUrl("javascript:clientWindowClose()");
        }
    }

    /**
     * 获取商城商品数量并存到 SPHelperTemp
     */
    private void loadShopProductsCount() {
        String userName = Account.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpClient, int code, Object result) {
                    switch (code) {
                        case 5:
                            String str = (String) result;
                            try {
                                JSONObject jObject = new JSONObject(str);
                                int statu = jObject.optInt("status", -1);
                                if (statu == 0) {
                                    int num = jObject.optInt("num", 0);
                                    SPHelperTemp.getInstance().setInt("online_shop_products_count", num);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            httpChannel.request(URL.appendURLParam(URL.URL_ONLINE_SHOP_GET_PRODUCTS_COUNT + userName));
        }
    }

    /**
     * Shared by every cancel and failure path: sets a cancelled result, broadcasts isFee = false
     * and cancels the fee for feeKey.
     */
    private void notifyFeeCancelled() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        sendFeeBroadcast(false);
        FeeStatusManager.getInstance().cancelFee(feeKey);
    }

    private void sendFeeBroadcast(boolean isSuccess) {
        // Receivers get the page's feeKey and whether the payment succeeded.
        Intent intent = new Intent("action_fee");
        intent.putExtra(FEE_KEY, feeKey);
        intent.putExtra("isFee", isSuccess);
        sendBroadcast(intent);
    }

    /**
     * Returns the START_FROM extra, which defaults to 0 when absent.
     */
    public int getStartFrom() {
        return startFrom;
    }
}

/*
 * Base activity for screens that host a CustomWebView. It turns handler messages from fee and
 * payment flows, cartoon downloads, config restores and hotfix prompts into JavaScript calls on
 * the page or into follow-up actions. Payment outcomes arrive three ways: handler messages,
 * onActivityResult, and a broadcast receiver registered by updateScreenOrientationState. Each ends
 * by calling a page status function such as alipay_status, wx_status or smsSendConfirm. payPurpose
 * and payMode are stored when a payment starts and are sent along with later result messages,
 * while payResult and installPending carry state over to onResume. An error view is overlaid on
 * the web view's parent by ensureProgressDialog and removed later by hideErrorRunnable, and a
 * parent child count above two is taken to mean it is attached.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.CartoonPathHelper;
import com.torbedor.iReader.core.fee.FeeHuaFuBao2;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeSMS3;
import com.torbedor.iReader.core.softUpdate.HotfixManager;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.AppInstallChecker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.PhotoUploadHelper;

import app.webdownload.ChapterDownloadHelper;
import permission.PermissionHelper;

import java.io.InputStream;

@SuppressLint("Registered")
public class ActivityOnlineBase extends ActivityBase {
    /**
     * Page that receives the JavaScript result callbacks; it may be null, so most branches check
     * it before loading a URL.
     */
    protected CustomWebView webView;

    protected boolean isPageReady = false;

    /**
     * Set when a payment starts (2 on the 611, 616 and 617 paths) and passed as the first argument
     * of each later result message.
     */
    protected int payPurpose;
    /**
     * Either 0 or 1; the 609 path picks 0 for a large fee and 1 otherwise, and the 611, 616 and
     * 617 paths fix it at 0.
     */
    protected int payMode;
    public boolean isLoadFinished = false;

    /**
     * Inflated lazily by createErrorView and reused for every later overlay.
     */
    protected View errorView = null;
    /**
     * -1 means no result is pending; onActivityResult sets 0 or 1, and onResume relays the value
     * and resets it.
     */
    protected int payResult = -1;

    /**
     * Set by installApkFromAssets so that the next onResume calls
     * ChapterDownloadHelper.onResumeAfterInstall once.
     */
    protected boolean installPending = false;

    @Override
    public boolean handleMessage(Message msg) {
        // Each handled code sets result to true, and any code not matched here falls through to
        // the superclass handler.
        boolean result = false;
        switch (msg.what) {
            case 600:
                APP.hideProgressDialog();
                // When the activity is stopped, the fee screen is not opened and the pending fee
                // is cancelled instead.
                if (!isStoped()) {
                    Activity context = this;
                    // An activity embedded in a parent uses that parent as the context for the
                    // intent and the transition.
                    if (getParent() != null) {
                        context = getParent();
                    }

                    Intent intent = new Intent(context, ActivityFee.class);
                    // start_from is 1 when the current activity is Activity_BookBrowser_TXT, 2 for
                    // any other activity, and left unset when there is no current activity.
                    if (APP.getCurrActivity() != null) {
                        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            intent.putExtra("start_from", 1);
                        } else {
                            intent.putExtra("start_from", 2);
                        }
                    }
                    // The result returns to onActivityResult under request code 4096, so it skips
                    // the upload branch there and reaches the action and pay_result checks.
                    startActivityForResult(intent, 4096);
                    Util.overridePendingTransition(context, R.anim.slide_in_bottom_500, 0);
                }else {
                    FeeManager.getInstance().cancelFee();
                }
                result = true;
                break;
            // Both codes report success to the page; 602 and 603 below report failure through the
            // same smsSendConfirm function.
            case 601:
            case 605:
                if (webView != null) {
                    webView.loadUrl("javascript:smsSendConfirm(true)");
                }
                hideProgressDialog();
                result = true;
                break;
            case 602:
            case 603:
                if (webView != null) {
                    webView.loadUrl("javascript:smsSendConfirm(false)");
                }
                hideProgressDialog();
                result = true;
                break;
            // msg.obj must be a String, either a URL or a javascript: snippet, and it is loaded as
            // is.
            case 13:
            case 100:
                if (webView != null) {
                    webView.loadUrl((String) msg.obj);
                }
                result = true;
                break;
            case 606:
                FeeSMS3 feeSMS = (FeeSMS3) msg.getData().getSerializable("");
                feeSMS.sendSMS();
                result = true;
                break;
            case 609:
                APP.hideProgressDialog();
                FeeHuaFuBao2 feeHuaFuBao = (FeeHuaFuBao2) msg.getData().getSerializable("");
                payPurpose = feeHuaFuBao.mFeePurpose;
                // A large fee records payMode 0 and any other fee records 1, before the pay app is
                // opened.
                payMode = feeHuaFuBao.isLargeFee() ? 0 : 1;
                feeHuaFuBao.openHuaFuBao();
                result = true;
                break;
            case 610:
                hideProgressDialog();
                showInstallDialog(APP.getString(R.string.install_hfb), APP.getString(R.string.huafubao_install_tip), "");
                result = true;
                break;

            // payPurpose 2 and payMode 0 are fixed before starting, so the 614 and 615 messages
            // that follow carry those values.
            case 611:
                APP.hideProgressDialog();
                payPurpose = 2;
                payMode = 0;

                AlipayServiceClient.getInstance().payWithAlipay((String) msg.obj);
                result = true;
                break;
            case 612:
                hideProgressDialog();
                if (!StorageUtil.isSdcardAvailable()) {
                    APP.showToast(R.string.zhifubao_install_error_no_sdcard);
                } else {
                    showInstallDialog(APP.getString(R.string.install_zfb), APP.getString(R.string.zhifubao_install_tip), "alipay.apk");
                }
                result = true;
                break;
            case 613:
                // Success needs a ';' and a first field containing 9000: "9000;x" splits to
                // ["9000","x"] and succeeds, while "abc" has no ';' and stays false, as does null.
                String resultInfo = (String) msg.obj;
                boolean isSuccess = false;
                if (resultInfo != null && resultInfo.indexOf(";") >= 0) {
                    String[] tmpArray = resultInfo.split(";");
                    if (tmpArray != null && tmpArray.length > 0) {
                        if (tmpArray[0].indexOf("9000") >= 0) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    }
                }
                // The outcome is re-posted as 614 or 615, and those cases update the page.
                APP.sendMessage(isSuccess ? 614 : 615, payPurpose,
                        payMode);
                result = true;
                break;

            case 614:
                if (webView != null) {
                    webView.loadUrl("javascript:alipay_status(true)");
                }
                hideProgressDialog();
                result = true;
                break;
            case 615:
                if (webView != null) {
                    // Without a result object, the default JSON from OnlineHelper is used. The
                    // string is spliced in raw, so it must be a valid JavaScript expression; for
                    // example {"a":1} gives alipay_status(false,{"a":1}).
                    String resultJson = msg.obj == null ? OnlineHelper.getPayResultDefaultJson() : String.valueOf(msg.obj);
                    webView.loadUrl("javascript:alipay_status(false," + resultJson + ")");
                }
                hideProgressDialog();
                result = true;
                break;

            case 616:
                APP.hideProgressDialog();
                payPurpose = 2;
                payMode = 0;

                AlipayServiceClient.getInstance().payWithGphone((String) msg.obj);
                result = true;
                break;
            case 617:

                APP.hideProgressDialog();
                payPurpose = 2;
                payMode = 0;

                AlipayPayHelper zhiFuBao = new AlipayPayHelper();
                zhiFuBao.pay(this, (String) msg.obj, payPurpose, payMode);

                result = true;
                break;
            // Results that come from the broadcast receiver unregister it first, so later
            // broadcasts are no longer delivered to it.
            case 624:
                unregisterPayReceiver();
                hideProgressDialog();
                if (webView != null) {
                    webView.loadUrl("javascript:wx_status(true)");
                }
                result = true;
                break;

            case 625:
                unregisterPayReceiver();
                hideProgressDialog();
                if (webView != null) {
                    String resultJson = msg.obj == null ? OnlineHelper.getPayResultDefaultJson() : String.valueOf(msg.obj);
                    webView.loadUrl(("javascript:wx_status(false," + resultJson + ")"));
                }
                result = true;
                break;

            // Codes 626, 631 and 632 register the pay result receiver, whose broadcasts come back
            // as 624/625, 629/630 or 633/634.
            case 626:
                APP.hideProgressDialog();
                updateScreenOrientationState();
                result = true;
                break;

            case 628:
                String payStatus = (String) msg.obj;
                if (webView != null) {
                    // payStatus is wrapped in single quotes, so getTokenResult receives it as a
                    // string literal.
                    webView.loadUrl("javascript:getTokenResult('" + payStatus + "')");
                }
                result = true;
                break;

            case 629:
                unregisterPayReceiver();
                hideProgressDialog();
                if (webView != null) {
                    webView.loadUrl("javascript:qq_wallet_status(true)");
                }
                result = true;
                break;
            case 630:
                unregisterPayReceiver();
                hideProgressDialog();
                if (webView != null) {
                    String resultJson = msg.obj == null ? OnlineHelper.getPayResultDefaultJson() : String.valueOf(msg.obj);
                    webView.loadUrl("javascript:qq_wallet_status(false," + resultJson + ")");
                }
                result = true;
                break;

            case 631:
                APP.hideProgressDialog();
                updateScreenOrientationState();
                result = true;
                break;
            case 633:
                unregisterPayReceiver();
                hideProgressDialog();
                if (webView != null) {
                    webView.loadUrl("javascript:payeco_status(true)");
                }
                result = true;
                break;
            case 634:
                unregisterPayReceiver();
                hideProgressDialog();
                webView.loadUrl("javascript:payeco_status(false)");
                result = true;
                break;
            case 632:
                APP.hideProgressDialog();
                updateScreenOrientationState();
                result = true;
                break;

            // Cartoon download callbacks are forwarded from this handler to the download manager
            // singleton.
            case 910003:
                CartoonDownloadManager.getInstance().onDownloadFinish((CartoonDownloadResult) msg.obj);
                result = true;
                break;
            case 910004:
                CartoonDownloadManager.getInstance().onDownloadError((CartoonDownloadResult) msg.obj);
                result = true;
                break;

            case 910017:
                CartoonHeadResult h = (CartoonHeadResult) msg.obj;
                CartoonPathHelper.handleHeadResult(h);
                result = true;
                break;

            case 910018:
                APP.showToast(getString(R.string.reminder_update_fail));
                result = true;
                break;

            case 621:
                // Settings are restored from the shared-prefs directory before observers are
                // notified, so they read the restored values.
                ConfigMgr.getInstance().restoreFromDir(PATH.getSharePrefsDir());
                GlobalObserver.getInstance().notifyNightChange();
                result = true;
                break;

            case 1111113:
                HotfixManager.showUpdate(this);
                result = true;
                break;
        }
        // Handled codes return true without reaching ActivityBase.handleMessage.
        return result || super.handleMessage(msg);
    }

    // Removes the error view again once it has been shown above the web view
    private Runnable hideErrorRunnable = new Runnable() {

        @Override
        public void run() {
            ViewGroup webParent = (ViewGroup) webView.getParent();
            int count = webParent.getChildCount();
            // Only a child count above two, meaning the error view is attached, triggers removal;
            // otherwise just an invalidate is posted.
            if (count > 2) {

                webParent.removeView(errorView);
                // The cast throws if the parent is not a MultiSwipeRefreshLayout; the error is
                // printed and the removal still stands.
                try {
                    ((MultiSwipeRefreshLayout) webParent).setSwipeableChildren(errorView);
                } catch (Throwable ex) {
                    if (ex != null)
                        ex.printStackTrace();
                }
            }
            webParent.postInvalidate();
        }
    };

    /**
     * Inflates the error layout only once, so later calls reuse the same view and its retry
     * listeners.
     */
    protected void createErrorView() {
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.online_error, null);
            View.OnClickListener retry = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stopping first aborts any load still in progress before the current page is
                    // reloaded.
                    webView.stopLoading();
                    webView.reload();
                }
            };

            View retryIcon = errorView.findViewById(R.id.online_error_img_retry);
            View retryButton = errorView.findViewById(R.id.online_error_btn_retry);
            retryButton.setOnClickListener(retry);
            retryIcon.setOnClickListener(retry);
        }
    }


    /**
     * Reloads the page only while the error view is attached, using the same child-count test.
     */
    public void clearCurrActivity() {
        ViewGroup webParent = (ViewGroup) webView.getParent();
        int count = webParent.getChildCount();
        if (count > 2) {
            webView.reload();
        }
    }

    protected void ensureProgressDialog() {
        // A pending hide is cancelled first, so a delayed hideErrorRunnable cannot remove the
        // overlay that this call shows or keeps.
        getHandler().removeCallbacks(hideErrorRunnable);
        ViewGroup webParent = (ViewGroup) webView.getParent();
        int count = webParent.getChildCount();
        // The error view is already showing, so nothing is added.
        if (count > 2) {
            return;
        }
        createErrorView();
        // A view can have only one parent, so it is detached before addView.
        if (errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
        webParent.addView(errorView);
        try {
            ((MultiSwipeRefreshLayout) webParent).setSwipeableChildren(errorView);
        } catch (Throwable ex) {
            if (ex != null)
                ex.printStackTrace();
        }
        // Measuring and laying out at the parent's current size shows the overlay at once, without
        // waiting for the next layout pass.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(webParent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(webParent.getHeight(), View.MeasureSpec.EXACTLY);
        errorView.measure(widthSpec, heightSpec);
        errorView.layout(0, 0, errorView.getMeasuredWidth(), errorView.getMeasuredHeight());
        webParent.postInvalidate();
    }

    protected void initMenuHeights() {
        // Hides the error view 200 ms later; a call to ensureProgressDialog in between cancels
        // this.
        getHandler().postDelayed(hideErrorRunnable, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a pay_result captured there is relayed here as
        // 601 for 1 or 602 for 0, then cleared to -1 so it is sent only once.
        if (payResult != -1) {
            if (payResult == 1) {
                APP.sendMessage(601, payPurpose, payMode);
            } else {
                APP.sendMessage(602, payPurpose, payMode);
            }
            payResult = -1;
        }
        if (installPending) {
            // Cleared before the call so that the callback runs once per install.
            installPending = false;
            ChapterDownloadHelper.onResumeAfterInstall(webView);
        }
        Device.updateNetType();
        // The page's onResume() is called only when the web view has registered for it.
        if (webView != null && webView.isRegistOnResume()) {
            webView.loadUrl("javascript:onResume()");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Download JavaScript hooks are unregistered when the activity is destroyed.
        if (webView != null) {
            webView.unregisterDownloadJS();
        }
    }

    @SuppressWarnings("deprecation")
    protected void showInstallDialog(String title, String info, final String fileName) {
        APP.showDialog(title, info, R.array.alert_btn_install, new IDefaultFooterListener() {

            @Override
            public void onEvent(int which, Object tagObject) {
                if (tagObject != null) {
                    String fileName = (String) tagObject;
                    if (which == 11) {
                        installApkFromAssets((String) tagObject);
                    } else {
                        if (fileName.equals("alipay.apk")) {
                            APP.sendEmptyMessage(615);
                        } else {
                            APP.sendEmptyMessage(603);
                        }

                    }
                }
            }

        }, fileName);

    }

    /**
     * Copies the asset into the cache directory by plain string concatenation, so alipay.apk
     * becomes getCacheDir() + "alipay.apk", then hands that path to the installer. If the asset
     * cannot be opened, it logs and returns.
     */
    protected void installApkFromAssets(String assetPath) {
        installPending = true;
        InputStream is;
        try {
            is = APP.getAppContext().getAssets().open(assetPath);
        } catch (Exception e) {
            LOG.E("ireader2", "huaFuBaoInstall error");
            return;
        }
        String apkPath = PATH.getCacheDir() + assetPath;
        FILE.copy(is, apkPath);

        AppInstallChecker.installApk(getApplicationContext(), apkPath);
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // 186 and 187 are the request codes the upload dialog uses for camera and local picture,
        // and they go to PhotoUploadHelper even when data is null.
        if (req == 186 || req == 187) {
            PhotoUploadHelper.onIconResult(this, req, res, data);
            return;
        }
        // Every other result needs both data and extras.
        if (data == null || data.getExtras() == null) {
            return;
        }

        String action = data.getAction();
        // Any action containing the pay prefix is handled here; only the exact ACTION_PAY_SUCCESS
        // counts as success, and anything else posts 615.
        if (!StringUtil.isEmpty(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
            boolean isSuccess = false;
            if (action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS")) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            APP.sendMessage(isSuccess ? 614 : 615, payPurpose, payMode);
        } else if (!TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
            String str = data.getExtras().getString("pay_result");
            payResult = 0;
            payPurpose = 2;
            if (str.equalsIgnoreCase("success")) {
                payResult = 1;
            }
        }
    }

    /**
     * Registers a new PayResultReceiver for the six fee actions; result messages 624, 625, 629,
     * 630, 633 and 634 unregister it.
     */
    private void updateScreenOrientationState() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL");
        payResultReceiver = new PayResultReceiver();
        registerReceiver(payResultReceiver, filter);
    }

    private void unregisterPayReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is swallowed so repeated result messages do not crash.
            unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
        }

    }

    private PayResultReceiver payResultReceiver;


    /**
     * Turns each broadcast into a handler message so the page is updated from handleMessage; the
     * wx and qq fail actions pass KEY_PAY_RESULT_JSON as msg.obj, which becomes the second
     * JavaScript argument.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK")) {
                getHandler().sendEmptyMessage(624);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL")) {
                Message failMsg = getHandler().obtainMessage();
                failMsg.what = 625;
                failMsg.obj = intent.getStringExtra("KEY_PAY_RESULT_JSON");
                getHandler().sendMessage(failMsg);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK")) {
                getHandler().sendEmptyMessage(629);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL")) {
                Message failMsg = getHandler().obtainMessage();
                failMsg.what = 630;
                failMsg.obj = intent.getStringExtra("KEY_PAY_RESULT_JSON");
                getHandler().sendMessage(failMsg);
            } else if (action.equalsIgnoreCase("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK")) {
                getHandler().sendEmptyMessage(633);
            } else if (action.equalsIgnoreCase("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL")) {
                getHandler().sendEmptyMessage(634);
            }
        }
    }

    public void showUploadDialog(final String uploadUrl) {
        // Shows the same dialog with position 0.
        showUploadDialogAt(uploadUrl, 0);
    }


    public void showUploadDialogAt(final String uploadUrl, final int position) {
        // A dialog that is already showing is not rebuilt, so repeated calls do not stack dialogs.
        if (uploadDialog == null || !uploadDialog.isShowing()) {
            ArrayMap<Integer, String> map = new ArrayMap<Integer, String>();
            map.put(1, APP.getString(R.string.upload_icon_take_photo));
            map.put(2, APP.getString(R.string.upload_icon_take_local));
			map.put(3, APP.getString(R.string.avart_frame_select));
            mListDialogHelper = new ListDialogHelper(this, map);
            OnZYItemClickListener listener = new OnZYItemClickListener() {

                @Override
                public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int itemPosition, long id) {
                    mListDialogHelper.updateView(itemPosition);
                    // Branches on the item id, using the same numbers 1 to 3 as the map keys
                    // above.
                    switch ((int) id) {
                        case 1:
                        {
                            String permission = "";
                            if (position == 1)
                                permission = "";
                            else if (position == 2)
                                permission = "";
                            // The camera intent starts only from the permission callback, and its
                            // result returns under 186.
                            PermissionHelper.requestPermission(permission, new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(PhotoUploadHelper.getTakePhotoIntent(), 186);
                                }
                            });
                            break;
                        }
                        case 2: {
                            Intent intent = new Intent(ActivityOnlineBase.this, ActivityUploadIcon.class);
                            // Picking a local image returns its result under 187.
                            startActivityForResult(intent, 187);
                            break;
                        }
                        case 3: {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("hideRightIcon", true);
                            String url = URL.URL_AVATAR_FRAME_INDEX;
                            // Opens the avatar frame page with unsigned URL parameters through the
                            // plugin launcher.
                            DynamicPluginLauncher.openUrl(ActivityOnlineBase.this, Util.pinUrlParam(URL.appendURLParamNoSign(url), ""), null);
                            break;
                        }
                    }
                }
            };
            Context context;
            // An embedded activity builds the dialog on its parent.
            if (getParent() != null) {
                context = getParent();
            } else {
                context = ActivityOnlineBase.this;
            }
            uploadDialog = mListDialogHelper.buildDialogSys(context, listener);
            uploadDialog.show();
        }
    }

    /**
     * Kept so that showUploadDialogAt can tell whether a dialog is already showing.
     */
    private AlertDialog uploadDialog;
}

/*
 * Starts a payment-signing flow in WeChat or Alipay from an encrypted server payload, then reports
 * the outcome back to a web page. signToPay decrypts the payload and passes the resulting URL to
 * openWeixin or openAlipay. Those two methods record the pending channel in two static fields.
 * When the app returns, notifyPayResult reads those fields, calls a JavaScript function on the
 * WebView (or sends a broadcast when there is none), and clears them. handleReturnUri handles an
 * ireader-scheme callback URI: it loads the URI's jscallback URL and, three seconds later, passes
 * the Alipay result to the page.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.CryptoUtil2;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

/**
 * 支付签约的工具类
 */
public class PaySignHelper {

    public static final String IREADER_SCHEME = "ireader";
    public final static String ALIPAY_CHANNEL = "alipay";
    public final static String WEIXIN_CHANNEL = "weixin";

    /**
     * These two fields are shared between the open methods and notifyPayResult. They are set when
     * a WeChat or Alipay sign page is launched, and cleared once the result has been reported or
     * the Alipay launch throws.
     */
    private static boolean payPending = false;
    private static String payChannel = "";

    public PaySignHelper() {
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

    /**
     * 解密签约参数，进行app支付签约的跳转
     *
     * @param signParams 签约参数
     */
    public static void signToPay(JSONObject signParams) {
        try {
            // Both keys fall back to an empty string, so a missing type matches neither channel
            // and nothing is opened.
            String Charging = signParams.optString("Charging", "");
            String ChargingType = signParams.optString("ChargingType", "");

            String signULRDecoded = null;
            // If decryption throws, only the stack trace is printed and signULRDecoded stays null,
            // so no app is launched.
            try {
                // 解密
                signULRDecoded = CryptoUtil2.decryptByPublicKey(Charging,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNmfyIOtU73DFoqN7XHuo9hnBPGVOitnaVf91YNrXwTJLl7pxmRWA0OEd2RWNC/1ajL4Afal4l8kfMMkfLk5ZW884DS6RUiB0rDbvR9B0+3nsEBOfMae7AazP4bj5RlL8SE6trQ/jZqiSa/zHrkAw0viKpIZGB73/4V8GiMITW3QIDAQAB");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (signULRDecoded != null) {
                // ChargingType picks the target app: "weixin" goes to WeChat, "alipay" goes to
                // Alipay, and any other value is ignored.
                if (ChargingType.equals(WEIXIN_CHANNEL)) {
                    openWeixin(signULRDecoded);
                } else if (ChargingType.equals(ALIPAY_CHANNEL)) {
                    openAlipay(signULRDecoded);
                }
            }

        } catch (Throwable e2) {
            // Catches anything thrown outside the decryption step, including the error from a null
            // signParams, so the failure ends here with a log line.
            LOG.E("json", "signToPay error");
        }
    }

    public static final void openAlipay(String signULRDecoded) {
        // The pending flags are set before launching so notifyPayResult can report when the user
        // comes back; they are reset only if parsing or launching throws.
        payPending = true;
        payChannel = ALIPAY_CHANNEL;
        try {
            Uri uri = Uri.parse(signULRDecoded);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            APP.startActivity(intent);
        } catch (Throwable e2) {
            payPending = false;
            payChannel = "";
        }
    }


    public static final void openWeixin(String signULRDecoded) {
        // Pending state is recorded before the install check and is left set in the not-installed
        // branch too, so a later notifyPayResult still reports for WeChat.
        payPending = true;
        payChannel = WEIXIN_CHANNEL;
        // The helper registers the app id with WeChat before returning the API; the decrypted URL
        // is then opened inside WeChat through an OpenWebview request.
        IWXAPI msgApi = WxApiHelper.createRegisteredWxApi(APP.getAppContext());
        boolean isPaySupported = msgApi.isWXAppInstalled();

        if (!isPaySupported) {
            APP.showToast(R.string.can_not_support_wx_pay2);
            APP.hideProgressDialog();
        } else {
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = signULRDecoded;
            LOG.I(WEIXIN_CHANNEL, signULRDecoded);
            msgApi.sendReq(req);
        }
    }

    /**
     * Both channel checks read payChannel, which is empty when nothing is pending, so both return
     * false then.
     */
    public static boolean isWeixinPay() {
        return payChannel.equals(WEIXIN_CHANNEL);
    }

    public static boolean isAlipayPay() {
        return payChannel.equals(ALIPAY_CHANNEL);
    }
    /**
     * 获取支付成功后保存的需要回调的url
     */
    public static String getReturnUrl(Uri uri, String scheme) {
        // A null URI, or any scheme other than "ireader", yields an empty string. For an ireader
        // URI the jscallback query value is returned, which is null when that parameter is absent.
        if (uri == null) {
            return "";
        }

        if (!TextUtils.isEmpty(scheme) && scheme.equals(IREADER_SCHEME)) {
            // 取得jscallback
            return uri.getQueryParameter("jscallback");
        }
        return "";
    }

    public static boolean isAlipaySignSuccess(Uri uri) {
        // Only an is_success value of exactly "T" counts as success; a missing parameter or any
        // other value gives false. The uri itself must not be null.
        return "T".equals(uri.getQueryParameter("is_success"));
    }
    /**
     *  处理app唤起时的请求
     */
    public static void handleReturnUri(Uri uri, AbsDownloadWebView webView) {
        String scheme = uri.getScheme();
        final String returnUrl = getReturnUrl(uri, scheme);
        if (!TextUtils.isEmpty(returnUrl) && webView != null) {
            String url = URL.appendURLParam(returnUrl);
            webView.loadUrl(url);
            final boolean isAlipaySignSuccess = isAlipaySignSuccess(uri);
            final int alipaySignResult = isAlipaySignSuccess ? 1 : 0;

            webView.postDelayed(new Runnable() {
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
                    webView.loadUrl("javascript:alipaySign(" + alipaySignResult + ")");
                }
            }, 3000L);
        }
    }

    // 是否有支付需要回调
    public static void notifyPayResult(AbsDownloadWebView webView) {
        // Reports once per launch: the state is cleared afterwards, so a second call does nothing
        // until another sign page is opened. The page is told 0 here, and with no WebView a
        // broadcast is sent instead.
        if (payPending && !TextUtils.isEmpty(payChannel)) {
            if (isWeixinPay()) {
                if (webView != null) {
                    webView.loadUrl("javascript:weixinSign(0)");
                } else {
                    sendWeixinAutoPayBroadcast();
                }
            } else if (isAlipayPay()) {
                if (webView != null) {
                    webView.loadUrl("javascript:alipaySign(0)");
                } else {
                    sendAlipayAutoPayBroadcast();
                }
            }
            payPending = false;
            payChannel = "";
        }
    }

    /**
     * Each broadcast carries only its action string and no extras, so receivers must listen for
     * these exact actions.
     */
    private static void sendWeixinAutoPayBroadcast() {
        Intent eIntent = new Intent("com.torbedor.iReader.RECEIVER_AUTO_PAY_SIGN_WX");
        APP.getAppContext().sendBroadcast(eIntent);
    }

    private static void sendAlipayAutoPayBroadcast() {
        Intent eIntent = new Intent("com.torbedor.iReader.RECEIVER_AUTO_PAY_SIGN_ZHIFUBAO");
        APP.getAppContext().sendBroadcast(eIntent);
    }

    private static void handleIntent(Intent intent, final AbsDownloadWebView webView) {
        // Unlike handleReturnUri, this does not load the callback URL. It only passes the Alipay
        // result, or 0 when there is no jscallback, to the page on the UI thread via post. webView
        // must not be null in either branch.
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        final String returnUrl = getReturnUrl(uri, scheme);
        if (!TextUtils.isEmpty(returnUrl)) {
            final boolean isAlipaySignSuccess = isAlipaySignSuccess(uri);

            webView.post(new Runnable() {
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
                    final int alipaySignResult = isAlipaySignSuccess ? 1 : 0;
                    webView.loadUrl("javascript:alipaySign(" + alipaySignResult + ")");

                }
            });
        } else {
            webView.post(new Runnable() {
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
                    webView.loadUrl("javascript:alipaySign(0)");

                }
            });

        }
    }
}

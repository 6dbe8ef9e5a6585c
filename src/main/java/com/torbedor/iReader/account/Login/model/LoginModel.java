package com.torbedor.iReader.account.Login.model;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ThirdLoginListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import com.sina.weibo.sdk.WbSdk;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.thirdAuthor.ThirdAppConfig;
import com.torbedor.iReader.thirdAuthor.WxApiHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server of the login pages. Every request posts a form to an account url (with the
 * device and user parameters) and gets {"code":0,"msg":"..","body":{..}} back; code 0 is success.
 * A sign-in reply's body carries userName, sid, rgt, nick, avatar and token.
 */
public class LoginModel {

    public interface ResultListener {
        /** On the UI thread; body is never null. */
        void onResult(boolean success, String msg, JSONObject body);
    }

    /** The flow the login pages are in: 1 setting a password, else signing in. */
    private static int sLoginMode;

    private ThirdLoginListener mThirdLoginListener;
    private final Activity mActivity;

    public LoginModel(Activity activity) {
        mActivity = activity;
    }

    public static void setLoginMode(int mode) {
        sLoginMode = mode;
    }

    /** Short screens (under 640dp) drop the agreement links and pin the platforms to the bottom. */
    public static boolean isCompactMode() {
        DisplayMetrics metrics = APP.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density < 640;
    }

    public static void reportLoginType(int tab) {
        BEvent.event("login_type", String.valueOf(tab));
    }

    public static void reportUseAgreementClick(int tab) {
        BEvent.event("login_use_agreement", String.valueOf(tab));
    }

    public static void reportPrivacyPolicyClick(int tab) {
        BEvent.event("login_privacy_policy", String.valueOf(tab));
    }

    public static void reportChangePwdPage(int page) {
        BEvent.event("login_change_pwd_page", String.valueOf(page));
    }

    public void setThirdLoginListener(ThirdLoginListener listener) {
        mThirdLoginListener = listener;
    }

    /** Signs in by the platform's authorization ("weixin", "qq" or "sina"); see authorize. */
    public void loginByThird(final String type) {
        authorize(mActivity, type, new ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject auth) {
                if (!success) {
                    mThirdLoginListener.onComplete(false, -1, msg);
                    return;
                }
                mThirdLoginListener.onStart();
                post(URL.URL_ACCOUNT_LOGINBYOAUTH, oauthParams(type, auth), new ResultListener() {
                    @Override
                    public void onResult(boolean success, String msg, JSONObject body) {
                        mThirdLoginListener.onComplete(success && signIn(body), success ? 0 : -1, msg);
                    }
                });
            }
        });
    }

    /**
     * Asks the platform's client for the user's authorization: body {"openid","access_token"}.
     * WeChat and Weibo would answer through their clients' own callbacks, and neither is
     * installed here, so only QQ's answer comes.
     */
    public static void authorize(Activity activity, String platform, final ResultListener listener) {
        if ("qq".equals(platform)) {
            Tencent.createInstance(ThirdAppConfig.getAppId(activity, "qq"), activity).login(activity, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    listener.onResult(true, "", (JSONObject) response);
                }

                @Override
                public void onError(UiError error) {
                    listener.onResult(false, error.errorMessage, new JSONObject());
                }
            });
        } else if (!("weixin".equals(platform) ? WxApiHelper.isWxInstalled(activity, null) : WbSdk.isWbInstall(activity))) {
            listener.onResult(false, notInstalled(platform), new JSONObject());
        }
    }

    public static Map<String, String> oauthParams(String platform, JSONObject auth) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("openid", auth.optString("openid"));
        params.put("access_token", auth.optString("access_token"));
        return params;
    }

    public static String notInstalled(String platform) {
        return "weixin".equals(platform) ? "未安装微信" : "qq".equals(platform) ? "未安装QQ" : "未安装微博";
    }

    public static void post(String url, Map<String, String> params, final ResultListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what != 0 && what != 5) {
                    return;
                }
                JSONObject reply = null;
                try {
                    reply = what == 5 ? new JSONObject((String) msg) : null;
                } catch (Exception e) {
                    // not a reply of the account server
                }
                final boolean success = reply != null && reply.optInt("code", -1) == 0;
                final String text = reply == null ? "网络异常，请稍后重试" : reply.optString("msg", success ? "" : "操作失败");
                JSONObject body = reply == null ? null : reply.optJSONObject("body");
                final JSONObject result = body == null ? new JSONObject() : body;
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(success, text, result);
                    }
                });
            }
        });
        channel.send(URL.appendURLParam(url), params);
    }

    /** Signs the user of a sign-in reply in. */
    public static boolean signIn(JSONObject body) {
        return Account.getInstance().changeUser(body.optString("sid"), body.optString("userName"), body.optString("rgt"),
                body.optString("nick"), body.optString("avatar"), body.optString("token"));
    }
}

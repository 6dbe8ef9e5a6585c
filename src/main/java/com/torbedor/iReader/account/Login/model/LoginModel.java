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

import org.json.JSONObject;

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

    public LoginModel(Activity activity) {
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

    /**
     * The third-party sign-in SDKs of this build are stand-ins whose clients are not installed, so
     * the sign-in fails at once.
     */
    public void loginByThird(String type) {
        if (mThirdLoginListener != null) {
            mThirdLoginListener.onComplete(false, -1, notInstalled(type));
        }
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

/*
 * requestSmsCode asks the account server for a code and, once it is sent, runs a one-second
 * countdown on the view's handler that keeps the resend button locked. submit sends phone, code
 * and login type. Every server callback and countdown tick checks isViewAttached first, so a
 * closed page is never touched.
 */
package com.torbedor.iReader.ui.presenter;

import android.text.TextUtils;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Forgotten password: the phone's sms code is verified (the reply body carries pcodeSid), then
 * the set-password page takes this page's place.
 */
public class ForgetPwdPresenter extends FragmentPresenter<LoginForgetpwdFragment> {

    /**
     * Seconds left before another code may be requested; set to 60 on each sent code and decreased
     * by countDown.
     */
    private int mCountDown;

    public ForgetPwdPresenter(LoginForgetpwdFragment view) {
        super(view);
    }

    public void goBack() {
        mView.finish();
    }

    public void submit(LoginType type, String phone, String code) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            APP.showToast("请输入手机号和验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("pcode", code);
        // The enum constant's name is sent, for example "Password" for LoginType.Password.
        params.put("type", type.name());
        LoginModel.post(URL.URL_ACCOUNT_PHONENUM_LOGIN, params, new LoginModel.ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject body) {
                if (!isViewAttached()) {
                    return;
                }
                if (success) {
                    // true marks the new page as a forgotten-password reset; it is started before
                    // this page is finished.
                    mView.getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(body.optString("pcodeSid"), true));
                    mView.getCoverFragmentManager().finishFragment(mView, false);
                } else {
                    APP.showToast(msg);
                    mView.showCodeFailure();
                }
            }
        });
    }

    /** extra "1": the code is for resetting the password. */
    public void requestSmsCode(String phone, int sendType, String extra) {
        if (TextUtils.isEmpty(phone)) {
            APP.showToast("请输入手机号");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("type", String.valueOf(sendType));
        params.put("reset", extra);
        // The state (false, false) holds while the request runs; a failure sets (false, true), the
        // same state the countdown ends in.
        mView.setGetCodeState(false, false, "");
        LoginModel.post(URL.URL_ACCOUNT_PCODE_GET, params, new LoginModel.ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject body) {
                if (!isViewAttached()) {
                    return;
                }
                if (success) {
                    mCountDown = 60;
                    countDown();
                } else {
                    APP.showToast(msg);
                    mView.setGetCodeState(false, true, "");
                }
            }
        });
    }

    private void countDown() {
        if (!isViewAttached()) {
            return;
        }
        if (mCountDown <= 0) {
            mView.setGetCodeState(false, true, "");
            return;
        }
        // The label uses the value before the decrement: starting at 60 it reads 60 at once and 1
        // after 59 seconds, and the tick at 60 seconds finds 0 and unlocks the button.
        mView.setGetCodeState(true, false, mCountDown-- + "秒后重发");
        mView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown();
            }
        }, 1000);
    }
}

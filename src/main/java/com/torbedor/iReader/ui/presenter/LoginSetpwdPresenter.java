/*
 * Posts the new password with the pcodeSid from the page's arguments; the "isForgetPwd" argument
 * picks the reset url over the change-by-sid url, and a success closes the page.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sets the new password with the verified code's pcodeSid: a reset for a forgotten password,
 * else a change of the signed-in account's password.
 */
public class LoginSetpwdPresenter extends FragmentPresenter<LoginSetpwdFragment> {

    public LoginSetpwdPresenter(LoginSetpwdFragment view) {
        super(view);
    }

    public void onBackClick() {
        mView.finish();
    }

    public void submitPassword(String pwd) {
        Bundle args = mView.getArguments();
        // Without arguments the request is a change with an empty pcodeSid; getBoolean gives false
        // when the key is missing.
        boolean forget = args != null && args.getBoolean("isForgetPwd");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pcodeSid", args == null ? "" : args.getString("pcodeSid"));
        params.put("password", pwd);
        LoginModel.post(forget ? URL.URL_ACCOUNT_PASSWORD_REST : URL.URL_ACCOUNT_PWD_CHANGE_SID, params, new LoginModel.ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject body) {
                // The toast shows even after the page has detached; finishing needs both success
                // and an attached view.
                APP.showToast(success ? "密码设置成功" : msg);
                if (success && isViewAttached()) {
                    mView.finish();
                }
            }
        });
    }
}

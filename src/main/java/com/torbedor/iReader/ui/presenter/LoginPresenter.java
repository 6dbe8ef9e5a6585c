/*
 * The mode read in onViewCreated decides which view the fragment shows and, in login, which
 * account url a code-based request goes to; the reply is then handled by that url. Code requests
 * start a 60-second countdown on the view's handler. Every ending of the activity here goes
 * through finishLogin, which sets the result and finishes.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.OnUiPlatformClickListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.ThirdLoginListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The sign-in screen (see LoginModel for the account server). The "LauncherFor" argument picks
 * the screen: sign in (default), bind a phone, verify the bound phone before changing it, or
 * change the password. Signing in, binding and changing the password end the activity with
 * RESULT_OK and the "LauncherBy" argument.
 */
public class LoginPresenter extends FragmentPresenter<LoginFragment> {

    /**
     * Seconds of lockout after a code is sent; the button counts 60 down to 1.
     */
    private static final int CODE_WAIT_SECONDS = 60;

    /**
     * Sign-in is the default; only a LauncherForType value in the "LauncherFor" argument replaces
     * it, so a missing or differently typed argument keeps the sign-in screen.
     */
    private LauncherForType mFor = LauncherForType.LOGIN;
    private int mCountDown;

    public LoginPresenter(LoginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = mView.getArguments();
        if (args != null && args.getSerializable("LauncherFor") instanceof LauncherForType) {
            mFor = (LauncherForType) args.getSerializable("LauncherFor");
        }
        switch (mFor) {
            case BIND_PHONE:
                mView.showPhoneBind();
                break;
            case CHANGE_PHONE_ORIGIN:
                mView.showPhoneIdentify(Account.getInstance().getBindPhone());
                break;
            case CHANGE_PWD:
                mView.initChangePwdView(Account.getInstance().getBindPhone());
                break;
            // LOGIN and any other mode show the code sign-in view, prefilled with the local phone
            // number.
            default:
                mView.initPcodeLoginView();
                mView.fillLocalPhoneNumber();
                break;
        }
    }

    public void handleNavigationClick() {
        // Leaving by the navigation button ends the activity with RESULT_CANCELED.
        finishLogin(false);
    }

    public boolean handleBackPress() {
        return false;
    }

    public void login(LoginType type, final String userName, String userPsw, String extra) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPsw)) {
            APP.showToast(type == LoginType.Password ? "请输入手机号和密码" : "请输入手机号和验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", userName);
        // Only password sign-in sends the secret as "password"; every other type sends it as
        // "pcode".
        params.put(type == LoginType.Password ? "password" : "pcode", userPsw);
        final String url;
        // The type picks the url first and the mode only after it: a code request in mode
        // CHANGE_PHONE_ORIGIN goes to the change-phone url, while a Password request goes to
        // password sign-in in any mode.
        if (type == LoginType.Password) {
            url = URL.URL_ACCOUNT_PWD_LOGIN;
        } else if (type == LoginType.ChangePwd) {
            url = URL.URL_ACCOUNT_PHONENUM_LOGIN;
        } else if (mFor == LauncherForType.BIND_PHONE) {
            url = URL.URL_ACCOUNT_K12_BINDPHONE;
        } else if (mFor == LauncherForType.CHANGE_PHONE_ORIGIN) {
            url = URL.URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN;
        } else {
            url = URL.URL_ACCOUNT_SMS_LOGIN;
        }
        final LoginType loginType = type;
        mView.showProgressDialog(APP.getString(R.string.progressing), null, null);
        LoginModel.post(url, params, new LoginModel.ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject body) {
                // If the page has detached, the whole reply is dropped, including hiding the
                // progress dialog.
                if (!isViewAttached()) {
                    return;
                }
                mView.hideProgressDialog();
                if (!success) {
                    APP.showToast(msg);
                    // Failures of code-based requests also call adjustPagerHeight.
                    if (loginType != LoginType.Password) {
                        mView.adjustPagerHeight();
                    }
                } else if (loginType == LoginType.ChangePwd) {
                    // The set-password page opens over this one without finishing it; false marks
                    // a change, not a forgotten-password reset.
                    mView.getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(body.optString("pcodeSid"), false));
                } else if (url.equals(URL.URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN)) {
                    // the bound phone is verified: bind the new one
                    Bundle args = new Bundle(mView.getArguments());
                    // The arguments are non-null here, since mFor can only become
                    // CHANGE_PHONE_ORIGIN from them; copying them keeps "LauncherBy" for the bind
                    // page's finishLogin.
                    args.putSerializable("LauncherFor", LauncherForType.BIND_PHONE);
                    mView.getCoverFragmentManager().startFragment(LoginFragment.newInstance(args));
                    mView.getCoverFragmentManager().finishFragment(mView, false);
                } else if (url.equals(URL.URL_ACCOUNT_K12_BINDPHONE)) {
                    // The newly bound phone is stored on the local account before the activity
                    // ends with RESULT_OK.
                    Account.getInstance().setBindPhone(userName);
                    finishLogin(true);
                } else {
                    // The result code follows LoginModel.signIn: true gives RESULT_OK, false
                    // RESULT_CANCELED.
                    finishLogin(LoginModel.signIn(body));
                }
            }
        });
    }

    public void sendPcode(String phone, int type) {
        if (TextUtils.isEmpty(phone)) {
            APP.showToast("请输入手机号");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        // The code button is locked while the request runs; a failure unlocks it and a success
        // starts countDown.
        mView.updateGetCodeButton(false, false, "");
        LoginModel.post(URL.URL_ACCOUNT_PCODE_GET, params, new LoginModel.ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject body) {
                if (!isViewAttached()) {
                    return;
                }
                if (success) {
                    mCountDown = CODE_WAIT_SECONDS;
                    countDown();
                } else {
                    APP.showToast(msg);
                    mView.updateGetCodeButton(false, true, "");
                }
            }
        });
    }

    private void countDown() {
        if (!isViewAttached()) {
            return;
        }
        if (mCountDown <= 0) {
            mView.updateGetCodeButton(false, true, "");
            return;
        }
        // Shows the count, then decrements it, reposting itself every 1000 ms until it finds 0 and
        // unlocks the button; a detached view stops the chain.
        mView.updateGetCodeButton(true, false, mCountDown-- + "秒后重发");
        mView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown();
            }
        }, 1000);
    }

    public void loginByPlatform(OnUiPlatformClickListener.Platform platform) {
        LoginModel model = new LoginModel(mView.getActivity());
        model.setThirdLoginListener(new ThirdLoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(boolean success, int resultCode, String msg) {
                // A failure is toasted even if the page has gone; only a success checks attachment
                // before finishing with RESULT_OK. onStart and onCancel do nothing, so a cancelled
                // third-party sign-in leaves the page open.
                if (!success) {
                    APP.showToast(msg);
                } else if (isViewAttached()) {
                    finishLogin(true);
                }
            }
        });
        // The platform enum constant's name is passed as the third-party type.
        model.loginByThird(platform.name());
    }

    public void changePassword(String originPwd, String newPwd) {
        if (TextUtils.isEmpty(originPwd) || TextUtils.isEmpty(newPwd)) {
            APP.showToast("请输入原密码和新密码");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("password", originPwd);
        params.put("newPassword", newPwd);
        LoginModel.post(URL.URL_ACCOUNT_PWD_CHANGE_PWD, params, new LoginModel.ResultListener() {
            @Override
            public void onResult(boolean success, String msg, JSONObject body) {
                // The toast shows whether or not the page is attached; only success with an
                // attached page ends the activity with RESULT_OK.
                APP.showToast(success ? "密码已修改" : msg);
                if (success && isViewAttached()) {
                    finishLogin(true);
                }
            }
        });
    }

    public void forgetPassword() {
        // The forgotten-password page is started without finishing this page.
        mView.getCoverFragmentManager().startFragment(new LoginForgetpwdFragment());
    }

    public void openUseAgreement() {
        UrlRouter.openUrl(mView.getActivity(), URL.URL_USE_PROTOCOL);
    }

    public void openPrivacyPolicy() {
        UrlRouter.openUrl(mView.getActivity(), URL.URL_PRIVACY_AGREEMENT);
    }

    public void onPhoneLost() {
        UrlRouter.openUrl(mView.getActivity(), URL.URL_UNBIND_PAGE);
    }

    private void finishLogin(boolean success) {
        Activity activity = mView.getActivity();
        // Without an activity, no result is set and nothing is finished.
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        if (mView.getArguments() != null) {
            // "LauncherBy" is passed back as given; when absent, the extra holds null.
            data.putExtra("LauncherBy", mView.getArguments().getSerializable("LauncherBy"));
        }
        activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        activity.finish();
    }
}

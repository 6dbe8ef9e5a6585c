/*
 * Runs the forgot-password screen. It sets up a LoginViewPcode in forget-password mode and
 * forwards its submit and send-code events to a ForgetPwdPresenter. The presenter is created in
 * onAttach, which runs before onCreateView, so it is in place when the view's listeners can fire.
 * Its public setters pass SMS-code results and button state back into the view. It also sets the
 * toolbar title, sends the navigation click to the presenter's goBack and slides the page in and
 * out at the bottom.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Login.ui.LoginListener;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.PcodeListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ForgetPwdPresenter;

public class LoginForgetpwdFragment extends BaseFragment<ForgetPwdPresenter> {

    private LoginViewPcode loginView;
    private View contentView;

    public LoginForgetpwdFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach creates a new presenter.
        setPresenter(new ForgetPwdPresenter(this));

    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.account_forgetpwd, null);

        loginView = (LoginViewPcode) contentView.findViewById(R.id.login_view);
        loginView.setLoginListener(loginListener);
        loginView.setPcodeListener(pcodeListener);
        // The label means "Submit".
        loginView.setSubmitName("提交");
        loginView.prepareForgetPassword();


        return contentView;
    }

    @Override
    public void assembleToolbar() {
        // The title means "Forgot password".
        mToolbar.setTitle("忘记密码");

    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.goBack();
    }




    /**
     * Field initializers run during construction, so this listener is non-null when onCreateView
     * registers it.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLogin(LoginType type, String userName, String pswd) {

        	((ForgetPwdPresenter)mPresenter).submit(LoginType.Forget, userName, pswd);
        }
    };

    private PcodeListener pcodeListener = new PcodeListener() {

        @Override
        public void onSendPcode(String phone, int sendType) {
        	((ForgetPwdPresenter)mPresenter).requestSmsCode(phone, sendType, "1");

        }
    };


    /**
     * Fills in the received code, resets the get-code control with setGetCode(false, true, "") and
     * then tells the view the code is filled. It needs onCreateView to have set loginView.
     */
    public void setSmsCode(String code) {
        loginView.setSMSCode(code);
        loginView.setGetCode(false, true, "");
        loginView.onSmsCodeFilled();
    }

    public void showCodeFailure() {
        loginView.setCodeFailVisible(View.VISIBLE);
    }

    /**
     * Passes the three values straight to the view's get-code control.
     */
    public void setGetCodeState(boolean count,boolean cami ,String sec_loading){
        loginView.setGetCode(count, cami, sec_loading);
    }

    @Override
    protected boolean enableGesture() {
        // Returning false turns off the gesture option that BaseFragment checks through this
        // method.
        return false;
    }

    @Override
    protected int onCreateAnimation(boolean enter) {
        // The page slides in from the bottom and out to the bottom.
        return enter ? R.anim.push_bottom_in : R.anim.options_panel_exit;
    }

}

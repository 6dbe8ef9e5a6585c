/*
 * Fragment for the set-password step of the login flow. A factory packs the parameters into the
 * fragment arguments, and onAttach creates the presenter that the later callbacks use.
 * onCreateView inflates the form and hooks its submit listener, which passes the entered password
 * to the presenter. Back navigation is also handed to the presenter.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginViewSetPwd;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginSetpwdPresenter;

public class LoginSetpwdFragment extends BaseFragment<LoginSetpwdPresenter> {

    public LoginSetpwdFragment() {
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
     * Values are stored in the arguments bundle rather than in fields, so Android restores them
     * when it recreates the fragment.
     */
    public static LoginSetpwdFragment newInstance(String pcodeSid, boolean isForgetPwd) {
        LoginSetpwdFragment frag = new LoginSetpwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pcodeSid", pcodeSid);
        bundle.putBoolean("isForgetPwd", isForgetPwd);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created at attach time, so mPresenter is set before onCreateView runs and before any
        // submit or back click can use it.
        setPresenter(new LoginSetpwdPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the layout_ attributes on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.account_main_setpwd, null);
        LoginViewSetPwd setpwd = (LoginViewSetPwd) view.findViewById(R.id.setpwd);
        // The listener field is set when the fragment is constructed, so it is non-null here.
        setpwd.setOnClickSubmitPwdListener(submitPwdListener);
        LoginModel.setLoginMode(1);
        return view;
    }

    @Override
    public void onNavigationClick(View view) {
        // The toolbar's back arrow leaves closing the screen to the presenter.
        mPresenter.onBackClick();
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("设置密码");
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected int onCreateAnimation(boolean enter) {
        // Entering slides in from the bottom, and leaving uses the options-panel exit animation.
        return enter ? R.anim.push_bottom_in : R.anim.options_panel_exit;
    }

    private LoginViewSetPwd.SetPwdListener submitPwdListener = new LoginViewSetPwd.SetPwdListener() {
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
        public void onSubmitPwd(String pwd) {
            // The password string goes to the presenter unchanged.
            mPresenter.submitPassword(pwd);
        }
    };
}

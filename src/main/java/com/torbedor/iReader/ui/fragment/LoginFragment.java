/*
 * Drives an account screen that fills a shared ViewStub with one of three layouts: phone-code plus
 * password login, password change, or phone binding and identity check. Each init method inflates
 * its layout, creates or finds the code view, and wires the listener fields so user actions are
 * forwarded to the LoginPresenter made in onAttach. Only one init method can run per view, because
 * an inflated ViewStub leaves the hierarchy and a second findViewById of it returns null. Later
 * calls such as setSmsCode, updateGetCodeButton and adjustPagerHeight dereference pcodeView, so
 * one init method must have run first.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.ChangePwdListener;
import com.torbedor.iReader.account.Login.ui.ForgetPasswordListener;
import com.torbedor.iReader.account.Login.ui.LoginListener;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.LoginViewPassword;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.OnUiPlatformClickListener;
import com.torbedor.iReader.account.Login.ui.PcodeListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.PhoneUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

import java.util.ArrayList;

/**
 * mPresenter and mToolbar come from BaseFragment; callbacks cast mPresenter to LoginPresenter to
 * reach methods beyond the base type.
 */
public class LoginFragment extends BaseFragment<LoginPresenter> {
    private View rootView;

    private LinearLayout bottomLayout;
    private RelativeLayout threePlatformLayout;
    private ImageView weixinView, sinaView, qqView;
    private ZYViewPager viewPager;
    /**
     * Page indexes in the pager, also passed as codes to LoginModel reports; in password-change
     * mode index 1 holds the change-password page instead.
     */
    public final static int TAB_PCODE = 0;
    public final static int TAB_PASSWORD = 1;

    private LoginViewPcode pcodeView;
    private LoginViewPassword passwordView;
    private LoginViewChangePwdByPwd changePwdView;
    private TextView newDeviceTipView, newDeviceVerifyTipView;
    private TextView phoneLostView;

    private TextView switchLoginTypeView;
    /**
     * Stays false until showPhoneIdentify or showPhoneBind sets it, and is what enableGesture
     * returns.
     */
    private boolean gestureEnabled = false;
    /**
     * Starts at 0, matching the pager's first page; only the login-mode switch click changes it,
     * and it drives updateBottomLayout and the agreement and privacy reports.
     */
    private int currentTab;

    public LoginFragment() {
        super();
    }

    /**
     * The caller's bundle is copied into a fresh one, so later changes to the caller's bundle
     * object do not reach the arguments; a null bundle leaves the fragment without arguments.
     */
    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
        if (bundle != null) {
            Bundle arguments = new Bundle();
            arguments.putAll(bundle);
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is created on attach so it exists before onCreateView and before any init
        // method or listener uses mPresenter.
        setPresenter(new LoginPresenter(this));
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, hence the lint suppression; the root is kept because every init
        // method looks up the stub and widgets through it.
        rootView = inflater.inflate(R.layout.account_main, null);
        return rootView;
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.handleNavigationClick();
    }

    public void initPcodeLoginView() {
        mToolbar.setTitle(R.string.login_with_pcode);
        // The stub is swapped for the login layout here; after inflate it is gone from the
        // hierarchy.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_login);
        stub.inflate();
        stub.requestFocus();

        // Pages are built in code; only the code view gets the presenter directly, while the
        // password view reaches it through the listener fields.
        pcodeView = new LoginViewPcode(getActivity());
        pcodeView.setPresenter(mPresenter);
        passwordView = new LoginViewPassword(getActivity());
        viewPager = (ZYViewPager) rootView.findViewById(R.id.login_content);
        viewPager.setCanScroll(false);

        // The order of this list defines the page indexes, so the code view must be first and the
        // password view second to match TAB_PCODE and TAB_PASSWORD.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(pcodeView);
        viewList.add(passwordView);

        viewPager.setAdapter(new ViewPagerAdapter(viewList));

        weixinView = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_weixin);
        sinaView = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_sina_weibo);
        qqView = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_tencent_qq);
        weixinView.setOnClickListener(this.platformClickListener);
        sinaView.setOnClickListener(this.platformClickListener);
        qqView.setOnClickListener(this.platformClickListener);

        switchLoginTypeView = (TextView) rootView.findViewById(R.id.account_main_switchlogintype);

        pcodeView.setLoginListener(loginListener);
        pcodeView.setPcodeListener(pcodeListener);

        passwordView.setLoginListener(loginListener);
        passwordView.setForgetPasswordListener(forgetPasswordListener);

        switchLoginTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two pages, for example page 0 becomes 1 and page 1 becomes
                // 0, and the result is stored so the bottom layout and reports follow the visible
                // page.
                currentTab = (viewPager.getCurrentItem() == TAB_PCODE ? TAB_PASSWORD : TAB_PCODE);
                viewPager.setCurrentItem(currentTab, true);
                // 把pcode页面的手机号带入password页面
                if (pcodeView != null) {
                    String phoneNum = pcodeView.getPhoneNum();
                    setPasswordPhone(phoneNum);
                }
                updateBottomLayout();
                LoginModel.reportLoginType(currentTab);
            }
        });

        // true selects the login texts in PageChangeListener.
        viewPager.setOnPageChangeListener(new PageChangeListener(true));

        // Page 0 is shown first, so the button starts by offering password login and the initial
        // tab is reported once.
        switchLoginTypeView.setText("账号密码登录");
        LoginModel.reportLoginType(TAB_PCODE);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        threePlatformLayout = (RelativeLayout) rootView.findViewById(R.id.threeplatform_layout);
        TextView useAgreement = (TextView) rootView.findViewById(R.id.useAgreement);
        // setFlags replaces every paint flag with underline alone, which clears antialiasing, so
        // it is turned back on right after; the same holds for privacyPolicy.
        useAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        useAgreement.getPaint().setAntiAlias(true);
        TextView privacyPolicy = (TextView) rootView.findViewById(R.id.privacyPolicy);
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setAntiAlias(true);

        useAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel.reportUseAgreementClick(currentTab);
                ((LoginPresenter) mPresenter).openUseAgreement();
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel.reportPrivacyPolicyClick(currentTab);
                ((LoginPresenter) mPresenter).openPrivacyPolicy();
            }
        });
        // Lays out the bottom area for the initial tab 0.
        updateBottomLayout();
    }

    /**
     * One listener class serves both layouts; the flag fixed at construction picks login texts or
     * password-change texts.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private boolean isLoginMode;

        public PageChangeListener(boolean isLogin) {
            isLoginMode = isLogin;
        }

        @Override
        public void onPageScrollStateChanged(int status) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (isLoginMode) {
                // In login mode the button always names the other page while the toolbar names the
                // current one, for example on page 1 the button offers code login and the toolbar
                // reads password login.
                switchLoginTypeView.setText((position == TAB_PCODE ? "账号密码登录" : getResources().getString(R.string.login_with_pcode)));
                mToolbar.setTitle(position == TAB_PCODE ? getResources().getString(R.string.login_with_pcode) : "账号密码登录");
                if (position == TAB_PCODE) {
                    // 密码登录-> 切换到-> 手机验证码登录
                    pcodeView.onShow();
                }
            } else {
                // In password-change mode only the button text changes, and opening page 1 sends
                // report code 2.
                switchLoginTypeView.setText(position == 0 ? "通过验证原密码修改" : "手机号找回密码");
                if (position == 1) {
                    LoginModel.reportChangePwdPage(2);
                }
            }
        }
    }

    /**
     * In compact mode the bottom layout is hidden on both tabs; on the code tab the platform row
     * is also pinned to the parent bottom with a 23 dp margin. That rule is added to the row's
     * existing layout params and is not removed here, so it stays after switching to the password
     * tab.
     */
    private void updateBottomLayout() {
        switch (currentTab) {
            case TAB_PCODE:
                if (LoginModel.isCompactMode()) {
                    bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams rlayoutParams = (RelativeLayout.LayoutParams) threePlatformLayout.getLayoutParams();
                    rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlayoutParams.bottomMargin = Util.dipToPixel2(getActivity(), 23);
                    threePlatformLayout.setLayoutParams(rlayoutParams);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_PASSWORD:
                if (LoginModel.isCompactMode()) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 自动填充当前手机的手机号
     */
    public void fillLocalPhoneNumber() {
        // Fills the field only when a number was read, the code view exists and its field is still
        // empty, so text the user typed is never overwritten.
        String num = PhoneUtil.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(num) && pcodeView != null && TextUtils.isEmpty(pcodeView.getPhoneNum())) {
            pcodeView.setPhoneNum(num);
        }
    }

    /**
     * 修改密码界面
     */
    public void initChangePwdView(String phone) {
        // Page 0 is a code view in change-password mode prefilled with the given phone; page 1
        // changes the password by the original one.
        mToolbar.setTitle("修改密码");
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_changepwd);
        stub.inflate();
        stub.requestFocus();

        pcodeView = new LoginViewPcode(getActivity());
        changePwdView = new LoginViewChangePwdByPwd(getActivity());
        viewPager = (ZYViewPager) rootView.findViewById(R.id.login_content);
        viewPager.setCanScroll(false);

        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(pcodeView);
        viewList.add(changePwdView);

        viewPager.setAdapter(new ViewPagerAdapter(viewList));

        switchLoginTypeView = (TextView) rootView.findViewById(R.id.account_main_switchlogintype);

        // The phone is set before entering change-password mode so the code view starts with it.
        pcodeView.setPhoneNum(phone);
        pcodeView.enterChangePwdMode();

        pcodeView.setLoginListener(loginListener);
        pcodeView.setPcodeListener(pcodeListener);

        // Only the change-password page reports to changePwdListener; the password view is never
        // created here, so passwordView stays null.
        changePwdView.setListener(this.changePwdListener);

        switchLoginTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the login switch, this toggle updates neither currentTab nor any report.
                viewPager.setCurrentItem((viewPager.getCurrentItem() == TAB_PCODE ? TAB_PASSWORD : TAB_PCODE), true);
            }
        });

        // false selects the password-change texts in PageChangeListener.
        viewPager.setOnPageChangeListener(new PageChangeListener(false));

        switchLoginTypeView.setText("通过验证原密码修改");
    }

    /**
     * Does nothing outside the login layout, where passwordView is null.
     */
    public void setPasswordPhone(String phone) {
        if (passwordView != null) {
            passwordView.setPhoneNum(phone);
        }
    }

    /**
     * Fills the received code, sets the get-code button with show false, enable true and an empty
     * message, then submits at once, so the code is sent without a tap.
     */
    public void setSmsCode(String code) {
        pcodeView.setSMSCode(code);
        pcodeView.setGetCode(false, true, "");
        pcodeView.submit();
    }

    /**
     * These listener fields only forward to the presenter; the views they are attached to decide
     * when they fire.
     */
    private ForgetPasswordListener forgetPasswordListener = new ForgetPasswordListener() {
        @Override
        public void onForgetPassword() {
            ((LoginPresenter) mPresenter).forgetPassword();
        }
    };

    /**
     * Every login passes an empty string as the fourth argument.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLogin(LoginType type, String userName, String userPsw) {
            ((LoginPresenter) mPresenter).login(type, userName, userPsw, "");
        }
    };

    private PcodeListener pcodeListener = new PcodeListener() {
        @Override
        public void onSendPcode(String phonenum, int type) {
            ((LoginPresenter) mPresenter).sendPcode(phonenum, type);
        }
    };

    /**
     * Picks the platform by identity of the clicked view; a click from any other view does
     * nothing.
     */
    private View.OnClickListener platformClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == weixinView) {
                ((LoginPresenter) mPresenter).loginByPlatform(OnUiPlatformClickListener.Platform.weixin);
            } else if (v == qqView) {

                ((LoginPresenter) mPresenter).loginByPlatform(OnUiPlatformClickListener.Platform.qq);
            } else if (v == sinaView) {
                ((LoginPresenter) mPresenter).loginByPlatform(OnUiPlatformClickListener.Platform.sina);
            }
        }
    };

    private ChangePwdListener changePwdListener = new ChangePwdListener() {
        @Override
        public void onChangePwd(String originPwd, String newPwd) {
            ((LoginPresenter) mPresenter).changePassword(originPwd, newPwd);
        }
    };

    /**
     * Shows the code-fail entry and, in compact mode, fixes the pager at 260 dp. The pager's
     * layout params must be LinearLayout params for the cast, and viewPager is null in the bind
     * layout, hence the check.
     */
    public void adjustPagerHeight() {
        pcodeView.setCodeFailVisible(View.VISIBLE);
        if (LoginModel.isCompactMode() && viewPager != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.height = Util.dipToPixel2(260);
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * Passes straight to the code view, so it needs an init method to have set pcodeView.
     */
    public void updateGetCodeButton(boolean show, boolean enable, String msg) {
        pcodeView.setGetCode(show, enable, msg);
    }

    @Override
    public boolean onBackPress() {
        // The presenter's answer tells the base class whether the back press was consumed.
        return mPresenter.handleBackPress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // The page index is saved only when a pager exists; the bind layout has none.
            outState.putInt("index", viewPager.getCurrentItem());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && viewPager != null) {
            // Restores the page without animation; getInt yields 0 if the key is absent. This only
            // works if an init method has rebuilt the pager before this callback.
            viewPager.setCurrentItem(savedInstanceState.getInt("index"), false);
        }
    }

    // ===================================================
    // 安全策略
    // ===================================================

    public void initBindPhoneView() {
        // Here the code view is found in the inflated layout instead of being created, and there
        // is no pager, so viewPager and passwordView stay null unless another init ran.
        mToolbar.setTitle(getResources().getString(R.string.account_phone_bind));
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_bindphone);
        stub.inflate();

        pcodeView = (LoginViewPcode) rootView.findViewById(R.id.login_pcode);

        pcodeView.setLoginListener(loginListener);
        pcodeView.setPcodeListener(pcodeListener);

        // The submit button gets the confirm label in place of its default.
        pcodeView.setSubmitName(getResources().getString(R.string.btn_ok));

        newDeviceTipView = (TextView) rootView.findViewById(R.id.login_new_divice_tip);

        newDeviceVerifyTipView = (TextView) rootView.findViewById(R.id.login_new_divice_verify_tip);

        phoneLostView = (TextView) rootView.findViewById(R.id.login_phone_lost);
    }

    // 手机验证
    public void showPhoneIdentify(String phone) {
        // Shows the code layout with the phone fixed and read-only; a null phone becomes an empty
        // field.
        initBindPhoneView();

        mToolbar.setTitle(getResources().getString(R.string.account_phone_identify));

        pcodeView.setPhoneNum(TextUtils.isEmpty(phone) ? "" : phone);
        pcodeView.setNameEditable(false);

        // Enables the base class gesture through enableGesture.
        gestureEnabled = true;

        newDeviceTipView.setVisibility(View.VISIBLE);
        newDeviceVerifyTipView.setVisibility(View.VISIBLE);
        newDeviceVerifyTipView.setText(getResources().getString(R.string.account_safe_identify_tip));

        phoneLostView.setVisibility(View.VISIBLE);
        phoneLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginPresenter) mPresenter).onPhoneLost();
            }
        });

        // Reports a show event for this page; showPhoneBind sends the same kind with its own page
        // type and name.
        EventMapData mapData = new EventMapData();
        mapData.page_type = "account_code";
        mapData.page_name = "验证码校验账号";
        mapData.cli_res_type = "show";
        Util.showEvent(mapData);
    }

    // 绑定手机
    public void showPhoneBind() {

        // Same layout as identity check, but the phone stays editable and the lost-phone link
        // stays hidden.
        initBindPhoneView();

        newDeviceTipView.setVisibility(View.VISIBLE);

        newDeviceVerifyTipView.setVisibility(View.VISIBLE);
        newDeviceVerifyTipView.setText(getResources().getString(R.string.account_safe_bind_tip));

        gestureEnabled = true;

        EventMapData mapData = new EventMapData();
        mapData.page_type = "account_phone";
        mapData.page_name = "手机号校验账号";
        mapData.cli_res_type = "show";
        Util.showEvent(mapData);

    }

    /**
     * Request and result codes are ignored; any result with data copies its phone extra into the
     * password view, which exists only in the login layout.
     */
    @Override
    protected void onFragmentResult(int requestCode, int minkResultCode, Intent minkResultData) {
        if (minkResultData != null) {
            if (passwordView != null) {
                passwordView.setPhoneNum(minkResultData.getStringExtra("phone"));
            }
        }
    }

    @Override
    protected boolean enableGesture() {
        // Returns the flag set by the phone identify and bind screens, false otherwise.
        return gestureEnabled;
    }

    /**
     * Serves a fixed list of pages; instantiateItem adds the view itself to the container and
     * returns it as the page key, which isViewFromObject matches by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    }
}

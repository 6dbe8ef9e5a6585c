/*
 * Drives the account and security settings screen: it shows the bound phone and the weixin and qq
 * bindings, lets the user bind or unbind those two through switches, turns the app lock on or off
 * and changes its password, and opens login, switch-user and the web security center. Displayed
 * state first comes from the cached Account singleton in refreshBindState and is then overwritten
 * by a server fetch in fetchBindInfo. Every change the code makes to a switch goes through
 * setSwitchSilently, so only user taps reach onCheckedChanged, which routes to the bind/unbind or
 * app-lock flows. Login screens are started with request code 28672, and onActivityResult resumes
 * the step that needed the login.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BindInfoListener;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.ReadPopupController;
import com.torbedor.iReader.account.ThirdBindListener;
import com.torbedor.iReader.account.ThirdBinder;
import com.torbedor.iReader.account.ThirdLoginListener;
import com.torbedor.iReader.account.ThirdUnbinder;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.AppLockActivity;
import com.torbedor.iReader.ui.activity.AppLockSetPasswordActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The fragment is both the click listener for the rows and the phone button and the checked-change
 * listener for the three switches, so onClick and onCheckedChanged tell the sources apart by
 * comparing view references.
 */
public class AccountSafeFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View              rootView;

    /**
     * phoneBindButton's label is kept in step with phoneDesc by showPhone: it reads as bind when
     * no phone is shown and as change-bind otherwise.
     */
    private TextView          phoneDesc,// 手机号
            weixinDesc,// 微信昵称
            phoneBindButton,// 绑定摁钮
            qqDesc;

    /**
     * Each switch mirrors state kept elsewhere, the Account bindings or ConfigMgr's
     * mEnableAppLock, and code updates them only through setSwitchSilently.
     */
    private SwitchCompat      weixinSwitch, qqSwitch, appLockSwitch;

    private View              changePwdRow, appLockChangeRow, safeCenterRow, switchUserRow;

    /**
     * 从AppLock登录返回时置位
     */
    private boolean           appLockReturned;

    /**
     * The constant already carries a '?' query, which is why openSafetyCenter can append
     * '&pk=client_secCenter' after URL.appendURLParam.
     */
    private final static String SAFE_CENTER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_SecureCenter.Index";

    @Override
    public void assembleToolbar() {

        mToolbar.setTitle(R.string.setting_account_and_safe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All view lookups and listener hookups happen here, before onResume fills the views; a
        // missing id in fragment_account_safe gives a null view and the following listener call
        // throws.
        rootView = inflater.inflate(R.layout.fragment_account_safe, container, false);

        phoneDesc = (TextView) rootView.findViewById(R.id.tv_phone_desc);
        weixinDesc = (TextView) rootView.findViewById(R.id.tv_weixin_desc);
        phoneBindButton = (TextView) rootView.findViewById(R.id.tv_phone_bind);
        qqDesc = (TextView) rootView.findViewById(R.id.tv_qq_desc);

        weixinSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_weixin);
        weixinSwitch.setOnCheckedChangeListener(this);
        qqSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_qq);
        qqSwitch.setOnCheckedChangeListener(this);

        appLockSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_app_lock);
        appLockSwitch.setOnCheckedChangeListener(this);
        changePwdRow = rootView.findViewById(R.id.ll_change_pwd);
        appLockChangeRow = rootView.findViewById(R.id.ll_app_lock_change);
        safeCenterRow = rootView.findViewById(R.id.ll_safe_center);
        switchUserRow = rootView.findViewById(R.id.ll_switch_user);
        changePwdRow.setOnClickListener(this);
        appLockChangeRow.setOnClickListener(this);
        safeCenterRow.setOnClickListener(this);
        switchUserRow.setOnClickListener(this);

        phoneBindButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every return to the screen, so changes made by the login, bind or app-lock
        // activities appear without extra callbacks; true also asks the server for fresh bind
        // info.
        refreshBindState(true);
        // The app-lock switch follows the stored config, not the user's last tap: toggling only
        // starts an activity, and if that activity leaves mEnableAppLock unchanged the switch
        // snaps back here. The silent set keeps this from calling toggleAppLock again.
        setSwitchSilently(appLockSwitch, ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock);
    }

    private void onSafetyCenterResult() {

    };

    @Override
    public void setPresenter(Object presenter) {

    }

    /**
     * 判断是否登录，未登录时弹出登录提示
     *
     * @return 已登录返回true
     */
    public boolean ensureLoggedIn(final LauncherByType launcherByType) {

        // Returns true at once when logged in. Otherwise it shows a prompt and returns false;
        // login opens later only if the dialog reports event 11, and it carries launcherByType so
        // the caller's step can be identified from the login result.
        boolean logined = Account.getInstance().isLogined();
        if (!logined) {
            // 弹详情对话框
            AlertDialogController dialog = new AlertDialogController();
            String dialogTitle = getActivity().getString(R.string.login_tip);
            String dialogMsg = getActivity().getString(R.string.app_lock_bind_phone_msg);
            dialog.setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int which, Object obj) {

                    // Any other footer event closes the prompt without opening login.
                    if (which != 11) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("LauncherBy", launcherByType);
                    getActivity().startActivityForResult(intent, 28672);
                    Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
                }
            });
            dialog.showDialog(getActivity(), dialogMsg, dialogTitle, R.array.alert_cloud_login);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 开启/关闭 密码锁功能
     */
    private void toggleAppLock(boolean state) {

        // Both branches report an 'encrypt' event with tg 1 or 0 and leave the real change to an
        // app-lock activity; the config flag is not touched here, which is why onResume reads it
        // again.
        if (state) {// 开启
            // 上报埋点
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", "1");
            BEvent.event("encrypt", params);
            // 开启悦读锁
            Intent intent = new Intent(getActivity(), AppLockSetPasswordActivity.class);
            intent.putExtra("open_app_lock", true);
            getActivity().startActivity(intent);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        } else {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", "0");
            BEvent.event("encrypt", params);
            // 关闭悦读锁
            Intent intent = new Intent(getActivity(), AppLockActivity.class);
            intent.putExtra("close_app_lock", true);
            getActivity().startActivity(intent);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 修改密码锁密码
     */
    private void changeAppLockPassword() {

        // In multi-window mode only a toast is shown and nothing else happens.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }

        // Acts only when the lock is already on; with it off a tap on the row is ignored. A
        // logged-out user gets the login prompt tagged RESETSOFTPSW, and a login result carrying
        // that tag calls this method again.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock) {
            if (ensureLoggedIn(LauncherByType.RESETSOFTPSW)) {
                // 上报埋点
                BEvent.event("change_password");

                Intent intent = new Intent(getActivity(), AppLockActivity.class);
                intent.putExtra("setting_in", true);
                getActivity().startActivity(intent);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * 开启账号安全中心
     */
    private void openSafetyCenter() {

        // Logged out, it opens login tagged ACCOUNTSAFE, so a successful result runs this method
        // again and takes the second branch. Logged in, it opens the web page in ActivityOnline
        // under request code 8450.
        boolean logined = Account.getInstance().isLogined();
        if (!logined) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LauncherBy", LauncherByType.ACCOUNTSAFE);
            startActivityForResult(intent, 28672);
            Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
        } else {
            Intent intent = new Intent(getActivity(), ActivityOnline.class);
            String url = URL.appendURLParam(SAFE_CENTER_URL) + "&pk=client_secCenter";
            intent.putExtra("url", url);
            intent.putExtra("hideRightIcon", true);
            startActivityForResult(intent, 8450);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    /**
     * 切换账号，打开登录界面
     */
    private void launchSwitchUser() {

        // The result returns under 28672; SwitchUser matches none of the tagged branches in
        // onActivityResult, so it only refreshes the bind state.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.SwitchUser);
        startActivityForResult(intent, 28672);
        Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * 获取绑定信息
     */
    private void fetchBindInfo() {

        // No request is made when the net type reads -1; the screen then keeps the cached values
        // that refreshBindState showed.
        int netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        if (netType == -1) {
            return;
        }

        ReadPopupController readPopupController = new ReadPopupController();
        readPopupController.setBindInfoListener(new BindInfoListener() {
            @Override
            public void onBindInfo(final boolean success, final Bundle info) {
                // The result is applied on the UI thread through the application's runOnUiThread;
                // when success is false the views stay as they were.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        if (success) {
                            String bindPhone = info.getString("bindPhone");
                            // An empty or missing bindWechat or bindQQ value counts as unbound;
                            // the "" default keeps a missing key from giving null.
                            setSwitchSilently(weixinSwitch, !TextUtils.isEmpty(info.getString("bindWechat", "")));
                            setSwitchSilently(qqSwitch, !TextUtils.isEmpty(info.getString("bindQQ", "")));

                            showBindText(weixinDesc, info.getString("bindWechat", ""));
                            showBindText(qqDesc, info.getString("bindQQ", ""));

                            // With no phone the tip string is passed, which showPhone treats as no
                            // phone and so labels the button for binding.
                            boolean hasBindPhone = !TextUtils.isEmpty(bindPhone) ? true : false;
                            if (hasBindPhone) {
                                showPhone(bindPhone);
                            } else {
                                showPhone(APP.getString(R.string.setting_bind_phone_tip));
                            }
                        }
                    }
                });

            }

            @Override
            public void onStart() {
            }
        });
        readPopupController.requestBindInfo();
    }

    /**
     * Both the cached and the fetched names go through Util.getMaxLengthStr with a limit of 11
     * before display.
     */
    private void showBindText(TextView descFiled, String text) {

        descFiled.setText(Util.getMaxLengthStr(text, 11));
    }

    /**
     * 刷新绑定状态
     *
     * @param refreshNow
     *            是否走接口
     */
    private void refreshBindState(boolean refreshNow) {

        // Cached bindings are shown only when all three Account checks pass; if any fails every
        // field is reset to the unbound look and both switches are cleared silently. With
        // refreshNow the cached view is then replaced by fetchBindInfo's server data; the unbind
        // path passes false because it has just edited the cache itself.
        boolean hasNickName = Account.getInstance().hasNickName();
        boolean loginSuccess = Account.getInstance().isLoginSuccess();
        boolean logined = Account.getInstance().isLogined();
        if (hasNickName && loginSuccess && logined) {
            showPhone(Account.getInstance().getBindPhone());
            showBindText(weixinDesc, Account.getInstance().getBindWeixin());
            showBindText(qqDesc, Account.getInstance().getBindQQ());
            setSwitchSilently(weixinSwitch, !TextUtils.isEmpty(Account.getInstance().getBindWeixin()));
            setSwitchSilently(qqSwitch, !TextUtils.isEmpty(Account.getInstance().getBindQQ()) ? true : false);

            if (refreshNow) {
                fetchBindInfo();
            }
        } else {
            showUnboundState();
            setSwitchSilently(weixinSwitch, false);
            setSwitchSilently(qqSwitch, false);
        }
    }

    /**
     * 显示初始未绑定状态
     */
    private void showUnboundState() {

        // Uses the same tip string that showPhone treats as no phone, so the button reads as bind.
        showPhone(APP.getString(R.string.setting_bind_phone_tip));
        weixinDesc.setText("");
        qqDesc.setText("");
    }

    /** 设置手机号 */
    private void showPhone(String phone) {

        // The tip string counts as no phone because refreshBindState, showUnboundState and
        // fetchBindInfo pass it in place of a number.
        boolean noPhone = TextUtils.isEmpty(phone) || phone.equals(APP.getString(R.string.setting_bind_phone_tip));
        phoneDesc.setText(Util.getEncryPhone(phone));
        // An empty phone or the tip string shows the bind label. Any other text shows the
        // change-bind label.
        phoneBindButton.setText(noPhone ? APP.getString(R.string.login_phone_bind_btn) : APP.getString(R.string.login_phone_change_bind));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 28672 is the request code of every login launch from this fragment, and 8450 that of the
        // security center page.
        switch (requestCode) {
            case 28672:
                // 登录界面回调
                if (resultCode == -1) {
                    if (data != null) {
                        LauncherByType launcherByType = (LauncherByType) data.getSerializableExtra("LauncherBy");
                        if (launcherByType == LauncherByType.ACCOUNTSAFE) {
                            openSafetyCenter();
                        } else if (launcherByType == LauncherByType.AppLock) {
                            appLockReturned = true;
                        } else if (launcherByType == LauncherByType.RESETSOFTPSW) {
                            changeAppLockPassword();
                        }
                        // Runs for every returned launcher type, including phone bind, password
                        // change and switch user, so the current account's bindings are shown.
                        refreshBindState(true);
                    }
                }
                break;
            case 8450:
                onSafetyCenterResult();
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // The launcher is always tagged JSBindPhone. The purpose is LOGIN when not logged in;
        // otherwise it is BIND_PHONE when Account has no phone and CHANGE_PHONE_ORIGIN when it has
        // one. A logged-in user with an empty bind phone gets BIND_PHONE.
        if (v == phoneBindButton) {// 绑定手机
            LauncherForType launcherFor = null;
            LauncherByType launcherBy = LauncherByType.JSBindPhone;
            if (PluginRely.isLoginSuccess()) {
                launcherFor = TextUtils.isEmpty(Account.getInstance().getBindPhone()) ? LauncherForType.BIND_PHONE : LauncherForType.CHANGE_PHONE_ORIGIN;
            } else {
                launcherFor = LauncherForType.LOGIN;
            }
            Intent mIntent = new Intent(getActivity(), LoginActivity.class);
            mIntent.putExtra("LauncherBy", launcherBy);
            mIntent.putExtra("LauncherFor", launcherFor);
            startActivityForResult(mIntent, 28672);
            Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
        } else if (v == changePwdRow && ensureLoggedIn(LauncherByType.Person)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LauncherFor", LauncherForType.CHANGE_PWD);
            startActivityForResult(intent, 28672);
        } else if (v == appLockChangeRow) {
            changeAppLockPassword();
        } else if (v == safeCenterRow) {
            openSafetyCenter();
        } else if (v == switchUserRow) {
            launchSwitchUser();
        }
    }

    /**
     * Detaches the listener around setChecked so updates made by code never reach onCheckedChanged
     * and never start a bind, unbind or app-lock flow; the fragment is then attached again as
     * listener.
     */
    private void setSwitchSilently(SwitchCompat switchView, boolean checked) {

        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(this);
    }

    /**
     * 绑定/解绑之三方
     *
     * @param isbind
     * @param type
     *            weixin 或 qq
     */
    private void bindOrUnbindThirdParty(boolean isbind, final String type) {

        // Logged in, ThirdBinder binds the account with request type 1 and reports through
        // ThirdBindListener. Not logged in, the tap starts a third-party login through LoginModel
        // instead of a bind.
        if (isbind) {// 绑定
            if (PluginRely.isLoginSuccess()) {
                ThirdBinder thirdPartyNotifier = new ThirdBinder(null);
                thirdPartyNotifier.setRequestType(1);
                thirdPartyNotifier.setListener(new ThirdBindListener() {
                    @Override
                    public void onStart() {
                        APP.showProgressDialog(APP.getString(R.string.login_third_binding));
                    }

                    @Override
                    public void onCancel() {
                        APP.hideProgressDialog();
                    }

                    @Override
                    public void onComplete(boolean success, String msg) {
                        APP.hideProgressDialog();
                        // Success refreshes from the server so the new name appears; failure shows
                        // the message and silently unchecks the switch the user just turned on.
                        // Any type other than "weixin" maps to qqSwitch.
                        if (success) {
                            APP.showToast(APP.getString(R.string.login_third_bind_succ));
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    refreshBindState(true);
                                }
                            });
                        } else {
                            APP.showToast(msg);
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    setSwitchSilently("weixin".equals(type) ? weixinSwitch : qqSwitch, false);
                                }
                            });
                        }
                    }
                });
                thirdPartyNotifier.bind(getActivity(), type);
            } else {
                LoginModel mLoginManager = new LoginModel(getActivity());
                mLoginManager.setThirdLoginListener(new ThirdLoginListener() {
                    @Override
                    public void onStart() {
                        APP.showProgressDialog(APP.getString(R.string.progressing));
                    }

                    @Override
                    public void onCancel() {
                        APP.hideProgressDialog();
                    }

                    @Override
                    public void onComplete(boolean success, int resultCode, String msg) {
                        APP.hideProgressDialog();
                        if (!success) {
                            APP.showToast(msg);
                        }
                    }
                });
                mLoginManager.loginByThird(type);
            }
        } else {
            // Unbinding is blocked when it would leave the account with no phone and no other
            // binding. Unbinding weixin with an empty bind phone and an empty bind QQ gives
            // unbindable true, so only a notice dialog shows and no request is sent.
            boolean noPhone = TextUtils.isEmpty(Account.getInstance().getBindPhone());
            boolean otherThirdNull = "weixin".equals(type) ? TextUtils.isEmpty(Account.getInstance().getBindQQ()) : TextUtils.isEmpty(Account.getInstance().getBindWeixin());
            boolean unbindable = noPhone && otherThirdNull;
            if (unbindable) {
                APP.showDialog(APP.getString(R.string.login_phone_unbind), APP.getString(R.string.login_phone_bind_onlyone), R.array.shelf_sync_tip, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int event, Object obj) {
                        // Event 11 checks again the switch the user turned off.
                        boolean restore = event == 11;
                        if (restore) {
                            setSwitchSilently("weixin".equals(type) ? weixinSwitch : qqSwitch, true);
                        }
                    }
                }, null);
            } else {
                APP.showDialog(APP.getString(R.string.login_phone_unbind), APP.getString(R.string.login_phone_unbind_sure), R.array.safe_account_unbind_btn,
                        new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int event, Object obj) {
                                // Only event 11 starts the unbind; any other event turns the
                                // switch back on because the user backed out.
                                boolean ok = event == 11;
                                if (ok) {
                                    APP.showProgressDialog(APP.getString(R.string.login_phone_unbinding));
                                    ThirdUnbinder unbinder = new ThirdUnbinder();
                                    unbinder.setListener(new ThirdUnbinder.UnbindListener() {
                                        @Override
                                        public void onUnbindResult(boolean success, String errMsg) {
                                            APP.hideProgressDialog();
                                            if (success) {
                                                APP.showToast(APP.getString(R.string.login_phone_unbind_succ));
                                                if ("weixin".equals(type)) {
                                                    // The cache is cleared before
                                                    // refreshBindState(false), so the refresh reads the
                                                    // cleared value without a server round trip.
                                                    Account.getInstance().setBindWeixin("");
                                                } else {
                                                    Account.getInstance().setBindQQ("");
                                                }
                                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        refreshBindState(false);
                                                    };
                                                });

                                            } else {
                                                APP.showToast(errMsg);
                                                // 解绑失败，摁钮状态还原
                                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        setSwitchSilently("weixin".equals(type) ? weixinSwitch
                                                                : qqSwitch, true);
                                                    }
                                                });

                                            }
                                        }
                                    });
                                    unbinder.unbind(type);
                                } else {
                                    setSwitchSilently("weixin".equals(type) ? weixinSwitch : qqSwitch, true);
                                }
                            }
                        }, null);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Reached only by user taps, since code changes go through setSwitchSilently; the new
        // checked state is the requested action, true to bind or enable and false to unbind or
        // disable.
        if (buttonView == weixinSwitch) {
            bindOrUnbindThirdParty(isChecked, "weixin");
        } else if (buttonView == qqSwitch) {
            bindOrUnbindThirdParty(isChecked, "qq");
        } else if (buttonView == appLockSwitch) {
            toggleAppLock(isChecked);
        }
    }
}

/*
 * Drives the mine page. On each resume it syncs the night-mode switch and the message red point
 * from stored state. It then shows the logged-out state, or reloads account info when the
 * logged-in user or avatar differs from what is on screen. Account info is first shown from the
 * locally cached nick and avatar, then replaced by the server reply posted through the view's
 * handler. mLoadedUser and mShownAvatar record what is displayed so that resumes skip needless
 * reloads. The remaining methods route taps to web pages, activities or the night-mode config.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.listener.NightModeListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import mine.MineInfo;

/**
 * “我的”页：账户信息、夜间模式和各入口
 */
public class MinePresenter extends FragmentPresenter<MineFragment> {

    /**
     * Request code passed with the login screen started from the header.
     */
    private static final int REQUEST_LOGIN = 28672;

    /**
     * User name whose server info is on screen. It is set only after a successful reply and is
     * null when logged out or not yet loaded.
     */
    private String mLoadedUser;
    /**
     * Avatar last shown from local data. It is compared with the account's avatar on resume so an
     * avatar change triggers a reload.
     */
    private String mShownAvatar;

    public MinePresenter(MineFragment view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read from the config on every resume, so a change made on another page shows here.
        mView.setNightModeChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableNight, false);
        mView.updateMsgRedPoint(PushManager.getInstance().getNewMsgCount("community") > 0);
        if (!Account.getInstance().isLoggedIn()) {
            // A previously loaded user means a logout happened since, so resetState clears that
            // user's display. A page that never loaded a user only needs the logged-out layout.
            if (mLoadedUser != null) {
                mView.resetState();
            } else {
                mView.showLoggedOutState();
            }
            mLoadedUser = null;
        } else if (!TextUtils.equals(Account.getInstance().getUserName(), mLoadedUser)
                || !TextUtils.equals(Account.getInstance().getUserAvatar(), mShownAvatar)) {
            // Either difference triggers a reload. For example, right after a login mLoadedUser is
            // null and differs from the new user name.
            loadAccountInfo();
        }
    }

    private void loadAccountInfo() {
        final String userName = Account.getInstance().getUserName();
        // Local values are shown at once, so the header is not blank while the request runs.
        MineInfo local = new MineInfo();
        local.userInfo.nick = Account.getInstance().getNickName();
        local.userInfo.avatar = Account.getInstance().getUserAvatar();
        // Recorded before the request. mLoadedUser is only set on success, so after a failed reply
        // the user-name check reloads again on the next resume.
        mShownAvatar = local.userInfo.avatar;
        mView.showAccountInfo(local);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object result) {
                if (eventType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    // Any code other than 0, or a missing body, ends the handling and leaves the
                    // local info on screen.
                    JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                    if (body == null) {
                        return;
                    }
                    final MineInfo info = MineInfo.parse(body);
                    // Posted to the view's handler so the view is touched on its own thread. The
                    // attached check drops replies that arrive after the view is gone.
                    mView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                // userName was captured when the request started. A reply for an
                                // earlier account is therefore recorded under that account, and
                                // the next resume reloads for the current one.
                                mLoadedUser = userName;
                                mView.showAccountInfo(info);
                                mView.updateHeadTime(1);
                                mView.startHeadAnimation();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        // The reply arrives on the channel's thread, which is why the listener above posts to the
        // handler.
        channel.getUrlString(URL.appendURLParam(URL.URL_USER_INFOR));
    }

    public void onHeadLogin() {
        Activity activity = mView.getActivity();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.Person);
        // Started for a result with REQUEST_LOGIN. The header itself updates on the next resume
        // through the user-name check.
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.options_panel_out);
    }

    public void onHeadAvatar() {
        // The user name is appended to the account page url, and open then adds the common url
        // parameters.
        open(URL.URL_ONLINE_ACCOUNT_PAGE + Account.getInstance().getUserName());
    }

    public void onHeadRefresh() {
        // Ignored when logged out, since there is no account to load.
        if (Account.getInstance().isLoggedIn()) {
            loadAccountInfo();
        }
    }

    public void onNightModeChanged(boolean night) {
        // The stored config changes first, then global observers are told, then the shadow of the
        // page on screen.
        new ConfigChanger().enableNightMode(night, false);
        GlobalObserver.getInstance().notifyNightChange();
        // The page on screen fades its night layer now; the others redraw theirs when they resume.
        NightModeListener shadow = ((ActivityBase) mView.getActivity()).getNightShadowView();
        if (shadow != null) {
            shadow.onNightModeChanged(night);
        }
    }

    public void toggleNightMode() {
        // Inverts the stored setting rather than reading the switch. The switch is updated with
        // true as its second argument, where onResume passes false.
        boolean night = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        mView.setNightModeChecked(night, true);
        onNightModeChanged(night);
    }

    public void openMessage() {
        DynamicPluginLauncher.startFragment(mView.getActivity(), DynamicPluginLauncher.getFragmentPath("MessageListFragment"), null);
    }

    public void openAccount() {
        open(URL.URL_ONLINE_ACCOUNT);
    }

    public void onRechargeClick() {
        open(URL.URL_ONLINE_ACCOUNT + "&to=recharge");
    }

    public void openVouchers() {
        open(URL.URL_ONLINE_ACCOUNT + "&to=vouchers");
    }

    public void openVip() {
        open(URL.URL_ONLINE_ACCOUNT + "&to=vip");
    }

    public void openMyBooks() {
        startActivity(new Intent(mView.getActivity(), ActivityMyBookList.class));
    }

    public void openLike() {
        Intent intent = new Intent(mView.getActivity(), ActivityMyBookList.class);
        intent.putExtra(ActivityMyBookList.EXTRA_TYPE, ActivityMyBookList.TYPE_FAVORITE);
        startActivity(intent);
    }

    public void openSetting() {
        startActivity(new Intent(mView.getActivity(), ActivityMySetting.class));
    }

    public void openHelp() {
        open(URL.URL_FEEDBACK);
    }

    public void openSatisfaction() {
        open(URL.URL_SATISFATION);
    }

    private void open(String url) {
        // Every web entry goes through here, so the common parameters are appended in one place.
        UrlRouter.openUrl(mView.getActivity(), URL.appendURLParam(url));
    }

    private void startActivity(Intent intent) {
        Activity activity = mView.getActivity();
        activity.startActivity(intent);
        // Same enter animation as the login screen, but with a different exit animation.
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}

/*
 * Gathers static entry points for the "mine" page, each forwarding to an app service: the account
 * singleton, push message counts, task upload, avatar upload, the mine activity helper, guides,
 * hotfix updates, app messages, the ad proxy and main tab state. Most methods are single
 * delegating calls; buildSignMap is the one that builds data, adding identity fields and a
 * signature to a caller's request map. The nested RequestJson and ResponseJson classes only hold
 * key name constants.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.uploadicon.AvatarUploadData;
import com.torbedor.iReader.uploadicon.AvatarUploadManager;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.core.softUpdate.HotfixManager;

import mineactivity.MineActivityHelper;

import java.util.Map;

public class MineRely {

    public MineRely() {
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
     * Key names that buildSignMap writes into the request map; only the static constants are read,
     * so no instance is created in this code.
     */
    @VersionCode(730)
    public class RequestJson {
        public static final String USER_NAME = "user_name";
        public static final String USER_SSID = "session_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String SIGN = "sign";

        public RequestJson() {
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
    }

    /**
     * Key names for fields of a response body.
     */
    @VersionCode(730)
    public class ResponseJson {
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String BODY = "body";
        public static final String PHONE = "phone";
        public static final String AVATAR = "avatar";
        public static final String SEX = "SEX";
        public static final String NICK = "nick";

        public ResponseJson() {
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
    }

    /**
     * Callback handed to AvatarUploadManager through setAvatarRequestListener to signal that a
     * load finished.
     */
    @VersionCode(730)
    public interface IRequestListener {
        void onLoadComplete();
    }

    @VersionCode(730)
    public static void updateAccountExtInfo(String response) {
        Account.getInstance().updateExtInfo(response);
    }

    @VersionCode(730)
    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().addAccountChangeCallback(callback);
    }

    @VersionCode(730)
    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().removeAccountChangeCallback(callback);
    }

    @VersionCode(730)
    public static void requestNewMsgNum() {
        PushManager.getInstance().requestNewMsgNum();
    }

    @VersionCode(730)
    public static void uploadTasks() {
        TaskMgr.getInstance().uploadTasks();
    }

    @VersionCode(730)
    public static boolean isShowMsgRedPoint() {
        return PushManager.getInstance().isShowRedPoint();
    }

    /**
     * Asks PushManager for the count under the "community" key only; other message kinds are not
     * added in.
     */
    @VersionCode(7100000)
    public static int getCommunityNewMsgCount() {
        return PushManager.getInstance().getNewMsgCount("community");
    }

    /**
     * Stores the given time text as-is under the "me_red_point" key; no format check is made here.
     */
    @VersionCode(730)
    public static void setRedPointLastUpdateTime(String timeStr) {
        SPHelper.getInstance().setString("me_red_point", timeStr);
    }

    @VersionCode(730)
    public static void saveMsgNum(int msgNum) {
        PushManager.getInstance().saveMsgNum(msgNum);
    }

    @VersionCode(730)
    public static void setAvatarRequestListener(IRequestListener listener) {
        AvatarUploadManager.getInstance().setRequestListener(listener);
    }

    /**
     * Fills the caller's map in place and returns nothing; existing entries under any of the four
     * keys are overwritten. For example, a map holding {book_id=7} ends with five entries:
     * book_id, user_name, session_id, timestamp and sign.
     */
    @VersionCode(730)
    public static void buildSignMap(Map map) {
        map.put(RequestJson.USER_NAME, Account.getInstance().getUserName());
        map.put(RequestJson.USER_SSID, Account.getInstance().getUserSessionId());
        map.put(RequestJson.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // Built after the three identity puts and before SIGN is added, so the signed text covers
        // every caller entry plus user name, session id and the millisecond timestamp, but never
        // the signature itself.
        String urlString = Util.getSortedParamStr(map);
        String sign = Account.getInstance().sign(urlString);
        map.put(RequestJson.SIGN, sign);
    }

    @VersionCode(730)
    public static Bundle getMineActivityData() {
        return MineActivityHelper.getActivityData();
    }

    @VersionCode(730)
    public static void fetchMineActivity(PluginRely.IPluginHttpListener listener, Object... object) {
        MineActivityHelper.fetchActivity(listener, object);
    }

    @VersionCode(730)
    public static void clearMineActNew() {
        MineActivityHelper.clearNew();
    }

    @VersionCode(730)
    public static String getUserAvatar() {
        return Account.getInstance().getUserAvatar();
    }

    /**
     * Returns null both when no avatar data exists and when its frame is not valid, so callers
     * cannot tell these cases apart.
     */
    @VersionCode(730)
    public static String getAvatarFrameUrl() {
        AvatarUploadData data = AvatarUploadManager.getInstance().getAvatarData();
        return (data != null && data.isFrameValid()) ? data.frameUrl : null;
    }

    @VersionCode(730)
    public static void logout() {
        Account.getInstance().logout();
    }

    @VersionCode(730)
    public static void startMyBookList(Activity activity) {
        Intent intent = new Intent(activity, ActivityMyBookList.class);
        activity.startActivity(intent);
        // The slide transition is applied to APP.getCurrActivity(), not to the activity passed in.
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    @VersionCode(730)
    public static boolean needShowGuideForOldUser(String id) {
        // The two guide checks differ only in the code passed to GuideHelper2: 1002 here, 1001 for
        // new users.
        return GuideHelper2.needShowGuide(id, 1002);
    }

    @VersionCode(730)
    public static boolean needShowGuideForNewUser(String id) {
        return GuideHelper2.needShowGuide(id, 1001);
    }

    @VersionCode(730)
    public static String getConversionUrl(String baseUrl) {
        // Unsigned parameters are appended first and the result is then converted, so the
        // conversion works on the full query string.
        String conversionUrl = URL.appendURLParamNoSign(baseUrl);
        conversionUrl = URL.toConversion(conversionUrl);
        return conversionUrl;
    }

    @VersionCode(7100000)
    public static void checkUpdate() {
        HotfixManager.checkUpdate();
    }

    @VersionCode(7100000)
    public static void showUpdate(Activity activity) {
        HotfixManager.showUpdate(activity);
    }

    @VersionCode(7100000)
    public static void sendEmptyMessage(int what) {
        APP.sendEmptyMessage(what);
    }

    /**
     * Same as the one-argument form but passes the delay through to APP.
     */
    @VersionCode(7100000)
    public static void sendEmptyMessage(int what, long delay) {
        APP.sendEmptyMessage(what, delay);
    }

    @VersionCode(7100000)
    public static String getFName() {
        return Account.getInstance().getFName();
    }

    @VersionCode(7100000)
    public static String getFNick() {
        return Account.getInstance().getFNick();
    }

    @VersionCode(7100100)
    public static boolean appHasStarted() {
        // Reads the "HAS_STARTED_APP" flag, defaulting to false when it was never saved.
        return SPHelper.getInstance().getBoolean("HAS_STARTED_APP", false);
    }

    /**
     * Asks the ad proxy whether to show an ad for this position id and origin, then inverts the
     * answer: true means no ad is to be shown.
     */
    @VersionCode(7100200)
    public static boolean isFreeAD(String id, String from) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", id);
        bundle.putString("init", from);
        return !proxy.isShowAd(bundle);
    }

    /**
     * Reads the static MainTabConfig.currentTab directly, so the result is whatever value was last
     * written there.
     */
    @VersionCode(7100200)
    public static int getCurPositionInMainTab() {
        return MainTabConfig.currentTab;
    }

}

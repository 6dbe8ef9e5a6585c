/*
 * Chooses the server environment at startup by rewriting the static base addresses in URL, the
 * analytics topic names and the Device channel and version fields. init runs loadConfig, which
 * seeds urlType and then reads saved values from SharedPreferences. It applies the gray or
 * production address set, plus a host picked from hostMap, and may switch the behavior topics to
 * test names. Finally an optional dg.dg JSON file in storage can override all of that. Every
 * setting lives in static fields, so the last write wins, and a non-empty customHost replaces the
 * chosen PHP base in each path.
 */
package com.torbedor.iReader.app;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;

import org.json.JSONObject;

import topic.BehaviorTopics;

public class EnvConfig {

    /**
     * Preference keys read by loadPreferences and getChannel from the store named PREF_NAME.
     */
    public static final String KEY_URL_TYPE = "com.torbedor.iReader.UrlType";
    public static final String KEY_CONFIGURE = "com.torbedor.iReader.configure";
    public static final String KEY_CHANNEL = "com.torbedor.iReader.channel";
    public static final String KEY_INNER_VERSION = "com.torbedor.iReader.innerversion";
    public static final String KEY_CUSTOM_HOST = "com.torbedor.iReader.custom_host";
    public static final String KEY_TOPIC = "com.torbedor.iReader.topic";
    public static final String PREF_NAME = "com.torbedor.iReader.dg.SP";

    /**
     * Environment selector: 1 applies the gray addresses, 2 production plus a hostMap entry, 3
     * production alone.
     */
    public static int urlType = TypeConstants.TYPE_TWO;
    /**
     * Key into hostMap, used by selectHost when urlType is 2.
     */
    public static int configure = 0;
    /**
     * When non-empty, replaces the PHP and R base addresses in both environment methods, and the
     * PHP base in selectHost.
     */
    public static String customHost = "";
    /**
     * Takes urlType's initial value 2 at class init; only the value 1 switches the behavior topics
     * to test names.
     */
    public static int topicType = urlType;
    public static boolean enabled = false;

    public static final void init() {
        loadConfig();
    }

    private static void loadConfig() {
        // TYPE_THREE lies within 1 to 3, so urlType becomes 3 here, and that is the default used
        // when no KEY_URL_TYPE is stored.
        if(isValidUrlType(TypeConstants.TYPE_THREE)){
            urlType = TypeConstants.TYPE_THREE;
        }
        // Preferences must load before the switch, because the switch branches on the stored
        // urlType and the environment methods read the stored customHost.
        loadPreferences();
        switch (urlType) {
            case TypeConstants.TYPE_ONE:
                useGrayEnvironment();
                break;
            case TypeConstants.TYPE_TWO:
                useFreeEnvironment();
                // Only type 2 applies a numbered host, for example configure 5 gives hostMap entry
                // 5, and an unknown key such as 40 falls back to entry 2.
                selectHost(configure);
                break;
            case TypeConstants.TYPE_THREE:
                useFreeEnvironment();
                break;
            default:
                break;
        }

        // topicType was read with the updated urlType as its default, so a saved urlType of 1 with
        // no saved topic also gives test topics.
        switch (topicType) {
            case TypeConstants.TYPE_ONE:
                applyBehaviorTopics();
                break;
            default:
                break;
        }

        // Runs last, so a dg.dg file that exists overrides everything chosen above.
        loadDgFile();
    }

    public static class TypeConstants {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
    }

    /**
     * Filled once by the static initializer below with keys 0 to 25 and no gaps; selectHost falls
     * back to key 2 for any other key.
     */
    public static SparseArray<String> hostMap = new SparseArray<String>();
    static {
        initHostMap();
    }

    private static void initHostMap() {
        hostMap.put(0, "http://preparetest.example");
        hostMap.put(1, "http://203.0.113.10:12345");
        hostMap.put(2, "http://preparetest.example");
        hostMap.put(3, "http://203.0.113.10:8810");
        hostMap.put(4, "http://203.0.113.10:8811");
        hostMap.put(5, "http://203.0.113.10:8812");
        hostMap.put(6, "http://203.0.113.10:8813");
        hostMap.put(7, "http://203.0.113.10:8814");
        hostMap.put(8, "http://203.0.113.10:8815");
        hostMap.put(9, "http://203.0.113.10:8816");
        hostMap.put(10, "http://203.0.113.10:8817");
        hostMap.put(11, "http://203.0.113.10:8818");
        hostMap.put(12, "http://203.0.113.10:8819");
        hostMap.put(13, "http://203.0.113.10:8820");
        hostMap.put(14, "http://203.0.113.10:8821");
        hostMap.put(15, "http://203.0.113.10:8822");
        hostMap.put(16, "http://203.0.113.10:8823");
        hostMap.put(17, "http://203.0.113.10:8824");
        hostMap.put(18, "http://203.0.113.10:8825");
        hostMap.put(19, "http://203.0.113.10:8826");
        hostMap.put(20, "http://203.0.113.10:8827");
        hostMap.put(21, "http://203.0.113.10:8828");
        hostMap.put(22, "http://203.0.113.10:8829");
        hostMap.put(23, "http://203.0.113.10:8830");
        hostMap.put(24, "http://203.0.113.11:12311");
        hostMap.put(25, "http://203.0.113.11:18801");
    }

    /**
     * 灰度环境地址
     */
    private static void useGrayEnvironment() {
        URL.URL_BASE_PHP = "http://graytest.example";
        URL.URL_BASE_R = "http://grayuc.example";

        URL.URL_MSG_BASE = "http://graytest.example";
        URL.URL_SYS_BASE = "http://grayuc.example:22000";
        URL.URL_BASE_CLOUD = "http://203.0.113.12:28000";
        URL.URL_BASE_PUSH = "http://grayuc.example:8080";
        URL.URL_BASE_EXP = "http://grayuc.example:24000";
        URL.URL_UC_BASE = "http://grayuc.example:8080";
        URL.URL_UC_HTTPS_BASE = "https://grayuc.example";
        URL.URL_BASE_CPS = "http://graytest.example";
        URL.URL_LOG_BASE = "http://203.0.113.13:7779";
        URL.URL_AD_API_BASE = "http://mtest.ad.example";
        URL.URL_CHAP_BASE = "http://graytest.example";
        URL.URL_SHARE_BASE = "http://store-test.example";
        BID.TOPIC_REALTIME = "test.android.ireader.user.readtime";
        URL.URL_UC_REPORT = "https://grayuc.example";
        URL.URL_DOWN_NOTEBOOK_BASE = "http://203.0.113.14:8980";

        // The PHP and R bases assigned above are replaced here, by customHost when it is set and
        // otherwise by fixed gray hosts.
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "http://gray.test.example:12345";
            URL.URL_BASE_R = "http://grayuc.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_R = customHost;
        }
    }

    /**
     * 正式环境地址
     */
    private static void useFreeEnvironment() {
        URL.URL_BASE_PHP = "https://free.bookapp.example";
        URL.URL_BASE_R = "https://free.bookapp.example";

        URL.URL_MSG_BASE = "http://msg.bookapp.example";
        URL.URL_SYS_BASE = "http://sys.bookapp.example";
        URL.URL_BASE_CLOUD = "https://icloud.bookapp.example";
        URL.URL_BASE_PUSH = "http://push.bookapp.example";
        URL.URL_BASE_EXP = "http://exp.bookapp.example";
        URL.URL_UC_BASE = "https://free.bookapp.example";
        URL.URL_UC_HTTPS_BASE = "https://free.bookapp.example";
        URL.URL_BASE_CPS = "https://free.bookapp.example";
        URL.URL_LOG_BASE = "http://log.ebookhub.example";
        URL.URL_AD_API_BASE = "http://mad.ebookhub.example";
        URL.URL_SHARE_BASE = "http://m.bookapp.example";

        // Same override rule as the gray set; when customHost is empty this assigns again the
        // values set just above.
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "https://free.bookapp.example";
            URL.URL_BASE_R = "https://free.bookapp.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_R = customHost;
        }
    }

    /**
     * Accepts 1 to 3 inclusive, so a stored 0 or 4 is ignored and the current value is kept.
     */
    private static boolean isValidUrlType(int type) {
        return type >= TypeConstants.TYPE_ONE && type <= TypeConstants.TYPE_THREE;
    }

    /**
     * 加载存储在SharedPreferences中的配置
     */
    private static void loadPreferences() {
        IreaderApplication app = IreaderApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
        int type = sp.getInt(KEY_URL_TYPE, urlType);
        if (isValidUrlType(type)) {
            urlType = type;
        }
        // The default is the urlType just updated above, not the previous topicType.
        int topic = sp.getInt(KEY_TOPIC, urlType);
        if (isValidUrlType(topic)) {
            topicType = topic;
        }
        // configure and customHost are taken as stored with no range check; an unknown configure
        // is handled later by selectHost's fallback to entry 2.
        configure = sp.getInt(KEY_CONFIGURE, configure);
        customHost = sp.getString(KEY_CUSTOM_HOST, customHost);
        // Device channel and update version keep their current values when no preference is
        // stored.
        Device.channel = sp.getString(KEY_CHANNEL, Device.channel);
        Device.APP_UPDATE_VERSION = sp.getString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
    }

    /**
     * Reads the store on each call instead of using the value loaded at init, so a channel written
     * after init is returned; with none stored it falls back to Device.channel.
     */
    public static String getChannel(){
        IreaderApplication app = IreaderApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
        return sp.getString(KEY_CHANNEL, Device.channel);
    }

    private static void loadDgFile() {
        File dgFile = new File(StorageUtil.getStorageDir() + "dg.dg");
        if (dgFile.exists()) {
            String str = Util.readJson(StorageUtil.getStorageDir() + "dg.dg");
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject temp = new JSONObject(str.toString());
                    // Channel and version are applied before the huidu check, so they take effect
                    // whatever huidu says.
                    applyJsonDevice(temp);
                    String temp1 = temp.optString("huidu", "");
                    // This local hides the static configure, so the file's value steers only this
                    // selection and is not kept.
                    int configure = temp.optInt("configure", -1);
                    // huidu must equal the string "true" to take the branch below; anything else,
                    // including absence, applies production addresses only.
                    if ("true".equals(temp1)) {
                        // configure -1, meaning the key was absent, applies the gray addresses and
                        // any other value the production ones. Either way selectHost then sets the
                        // PHP base: -1 is no hostMap key, so without customHost entry 2 is used.
                        if (configure == -1) {
                            useGrayEnvironment();
                        } else {
                            useFreeEnvironment();
                        }
                        selectHost(configure);
                        // A non-empty base field wins over both customHost and the hostMap choice.
                        String host = temp.optString("base", "");
                        if (!TextUtils.isEmpty(host)) {
                            URL.URL_BASE_PHP = host;
                        }
                        // This branch switches to test topics whatever topicType holds.
                        applyBehaviorTopics();
                    } else {
                        //正式环境
                        useFreeEnvironment();
                    }
                } catch (Exception e) {
                    // A malformed file is logged and ignored, and settings applied before the
                    // failure stay in place.
                    LOG.E("DgConfig", e.toString());
                }
            }

        }
    }

    /**
     * Empty or missing fields leave the current Device values untouched.
     */
    private static void applyJsonDevice(JSONObject temp) {
        String channel = temp.optString("channelId", "");
        String versionId = temp.optString("versionId", "");
        if (!TextUtils.isEmpty(channel)) {
            Device.channel = channel;
        }
        if (!TextUtils.isEmpty(versionId)) {
            Device.APP_UPDATE_VERSION = versionId;
        }
    }

    /**
     * indexOfKey keeps an absent key from giving null (SparseArray.get returns null then); when
     * customHost is set the map is not used at all.
     */
    private static void selectHost(int configure) {
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = hostMap.indexOfKey(configure) >= 0 ? hostMap.get(configure)
                    : hostMap.get(2);
        } else {
            URL.URL_BASE_PHP = customHost;
        }
    }

    /**
     * Points every analytics topic at its test-prefixed name; nothing in this class points them
     * back.
     */
    private static void applyBehaviorTopics() {
        BehaviorTopics.TOPIC_USER_STATIC = "test.android.ireader.user.static";
        BehaviorTopics.TOPIC_USER_BEHAVIOR = "test.android.ireader.user.behavior";
        BehaviorTopics.TOPIC_USER_BEHAVIOR_V2 = "test.android.ireader.user.behaviorv2";
        BehaviorTopics.TOPIC_EXCEPTION = "test.android.ireader.exception";
        BehaviorTopics.TOPIC_FEEDBACK = "test.android.ireader.user.feedback";
        BehaviorTopics.TOPIC_NETWORK_EXCEPTION = "test.android.ireader.networking.exception";
        BehaviorTopics.TOPIC_TREADER_BEHAVIOR = "test.android.treader.user.behavior";
        BehaviorTopics.TOPIC_TREADER_EXCEPTION = "test.android.treader.exception";
        BehaviorTopics.TOPIC_CLICK_LOG = "test.android.ireader.clicklog";
        BehaviorTopics.TOPIC_LOCAL_TXT_UPLOAD = "test.android.ireader.localtxt.upload";
        BehaviorTopics.TOPIC_REALTIME_EVENT = "test.android.ireader.realtime.event";
        BehaviorTopics.TOPIC_CLIENT_DATA = "test.android.ireader.user.clientdata";
        BehaviorTopics.TOPIC_EXPERIENCE = "test.android.ireader.user.experience";
        BehaviorTopics.TOPIC_FAILED = "test.android.ireader.failed";
        BehaviorTopics.TOPIC_USER_CLICK = "test.ireader.user.click";
        BehaviorTopics.TOPIC_USER_SHOWN_RT = "test.ireader.user.shown.rt";
        BehaviorTopics.TOPIC_USER_SHOWN = "test.ireader.user.shown";
        BehaviorTopics.TOPIC_ALL_APPS = "test.ireader.user.allapps";
        BehaviorTopics.TOPIC_READING_PARTY_PLAY = "test.app.reading_party.play";
    }

}

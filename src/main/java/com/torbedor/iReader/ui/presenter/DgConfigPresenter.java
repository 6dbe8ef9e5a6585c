/*
 * Backs a developer settings page whose public fields start from the current URL, Device and
 * EnvConfig values, for the page to show and change. saveConfig writes urlType, topicType and the
 * non-empty text arguments to the EnvConfig preferences, commits them, then calls EnvConfig.init.
 * resetConfig clears the whole preference file, zeroes two EnvConfig statics and calls
 * EnvConfig.init.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.EnvConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;

/**
 * 开发者环境配置：读写EnvConfig的设置，保存后立即按新设置重新加载
 */
public class DgConfigPresenter extends FragmentPresenter<DgConfigFragment> {

    public String phpBase = URL.URL_BASE_PHP;
    public String channel = Device.channel;
    public String innerVersion = Device.APP_UPDATE_VERSION;
    public int urlType = EnvConfig.urlType;
    public int topicType = EnvConfig.topicType;
    public int simulateChannel = EnvConfig.configure;
    /**
     * Display labels for the three TypeConstants environment types.
     */
    public SparseArray<String> urlTypeNames = new SparseArray<String>();

    public DgConfigPresenter(DgConfigFragment view) {
        super(view);
        urlTypeNames.put(EnvConfig.TypeConstants.TYPE_ONE, "灰度环境");
        urlTypeNames.put(EnvConfig.TypeConstants.TYPE_TWO, "模拟环境");
        urlTypeNames.put(EnvConfig.TypeConstants.TYPE_THREE, "正式环境");
    }

    private SharedPreferences prefs() {
        return IreaderApplication.getInstance().getSharedPreferences(EnvConfig.PREF_NAME, APP.getPreferenceMode());
    }

    /**
     * Empty fields keep their stored values; the simulate channel counts only for the simulate
     * environment.
     */
    public void saveConfig(String simulate, String channel, String innerVersion, String customHost) {
        SharedPreferences.Editor editor = prefs().edit();
        // urlType and topicType come from the fields as they stand, not from the arguments; the
        // channel and innerVersion parameters shadow the fields of the same name, which are not
        // written here.
        editor.putInt(EnvConfig.KEY_URL_TYPE, urlType);
        editor.putInt(EnvConfig.KEY_TOPIC, topicType);
        if (!TextUtils.isEmpty(customHost)) {
            editor.putString(EnvConfig.KEY_CUSTOM_HOST, customHost.trim());
        }
        // isDigitsOnly is true for an empty string, hence the isEmpty check; a digit string past
        // int range makes parseInt throw before commit, so nothing is stored.
        if (urlType == EnvConfig.TypeConstants.TYPE_TWO && TextUtils.isDigitsOnly(simulate) && !TextUtils.isEmpty(simulate)) {
            editor.putInt(EnvConfig.KEY_CONFIGURE, Integer.parseInt(simulate));
        }
        if (!TextUtils.isEmpty(channel)) {
            editor.putString(EnvConfig.KEY_CHANNEL, channel.trim());
        }
        if (!TextUtils.isEmpty(innerVersion)) {
            editor.putString(EnvConfig.KEY_INNER_VERSION, innerVersion.trim());
        }
        // commit writes synchronously, so the values are stored before EnvConfig.init runs.
        editor.commit();
        EnvConfig.init();
    }

    /**
     * Drops every stored setting: the formal environment again.
     */
    public void resetConfig() {
        prefs().edit().clear().commit();
        EnvConfig.customHost = "";
        EnvConfig.configure = 0;
        EnvConfig.init();
    }
}

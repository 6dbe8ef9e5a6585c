package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server which plugin versions it offers ({"code":0,"body":[{"id":..,"version":..}]})
 * and keeps the newest version of each for PluginUtil.getPluginNewestVersion.
 */
public class DyncPluginManager {

    private static final DyncPluginManager sInstance = new DyncPluginManager();

    public static DyncPluginManager getInstance() {
        return sInstance;
    }

    public void init() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) msg);
                    JSONArray plugins = json.optInt("code", -1) == 0 ? json.optJSONArray("body") : null;
                    for (int i = 0; plugins != null && i < plugins.length(); i++) {
                        JSONObject plugin = plugins.getJSONObject(i);
                        SPHelper.getInstance().setString("plugin_newest_version_" + plugin.getString("id"), plugin.optString("version", "0"));
                    }
                } catch (Exception e) {
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CLIENT_PLUGIN));
    }
}

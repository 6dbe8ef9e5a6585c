/*
 * Fetches the server's plugin list on each init call. For each plugin id, it stores the highest
 * version offered under "plugin_newest_version_<id>" in SPHelper, where
 * PluginUtil.getPluginNewestVersion reads it. The request goes out at the end of init, and the
 * listener does the work when the answer arrives.
 */
package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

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
                // Only event 5, the answer's body, is handled; a failure leaves the stored
                // versions as they were.
                if (what != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) msg);
                    // A code other than 0, or a missing body array, leaves plugins null, so
                    // nothing is stored.
                    JSONArray plugins = json.optInt("code", -1) == 0 ? json.optJSONArray("body") : null;
                    Map<String, String> newest = new HashMap<String, String>();
                    for (int i = 0; plugins != null && i < plugins.length(); i++) {
                        JSONObject plugin = plugins.getJSONObject(i);
                        String id = plugin.getString("id");
                        String version = plugin.optString("version", "0");
                        String known = newest.get(id);
                        // For duplicate ids the numerically largest version wins: "1.10" parses to
                        // 1.1 and loses to "1.2". A version that does not parse counts as 0.
                        if (known == null || versionOf(version) > versionOf(known)) {
                            newest.put(id, version);
                        }
                    }
                    // Saving happens only after the whole list is parsed, so a malformed entry
                    // throws into the catch and nothing from that answer is kept.
                    for (Map.Entry<String, String> entry : newest.entrySet()) {
                        SPHelper.getInstance().setString("plugin_newest_version_" + entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CLIENT_PLUGIN));
    }

    private static double versionOf(String version) {
        try {
            return Double.parseDouble(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

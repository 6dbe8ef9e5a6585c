/*
 * Maps a plugin id to the plugin type that handles it, and opens the search plugin's page through
 * DynamicPluginLauncher.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

public class PluginFactory {

    /**
     * Exact ids are checked before the "pluginweb" prefix, and any other id, null included, gets a
     * plain PluginInstaller, so the result is never null.
     */
    public static AbsPlugin createPlugin(String pluginId) {
        if ("plugin_dict2".equals(pluginId)) {
            return new DictPlugin2(pluginId);
        } else if ("plugin_dict".equals(pluginId)) {
            return new DictPlugin(pluginId);
        } else if ("plugin_tts".equals(pluginId)) {
            return new PluginTTs(pluginId);
        } else if (pluginId != null && pluginId.startsWith("pluginweb")) {
            return new DexPlugin(pluginId);
        }
        return new PluginInstaller(pluginId);
    }

    public static void launchSearchPlugin(Activity activity, int from) {
        launchSearchPlugin(activity, from, null);
    }

    /** Opens the search plugin's page; from tells where it was opened, hint fills the input. */
    public static void launchSearchPlugin(Activity activity, int from, String hint) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("hint", hint);
        DynamicPluginLauncher.startFragment(activity, DynamicPluginLauncher.getPluginPath("pluginwebdiff_search") + "/SearchFragment", args);
    }
}

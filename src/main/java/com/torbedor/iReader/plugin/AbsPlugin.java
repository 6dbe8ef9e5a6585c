/*
 * Base for plugins keyed by a string id: subclasses report version, name, install state, updates
 * and uninstall, while the base lazily looks up and caches the plugin's path through PluginUtil
 * and maps the id to a numeric type code.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

public abstract class AbsPlugin {

    public static final  double NO_CHECK_VERSION = 0;
    protected String pluginId;
    /**
     * Starts empty so that getPathInfo treats the path as not yet loaded.
     */
    protected String pathInfo = "";


    protected abstract boolean isAvailable();

    public AbsPlugin(String id){
        pluginId = id;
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
    public abstract double getCurrVersion();

    public abstract String getPluginName() ;

    public abstract boolean isInstall(double checkVersion, boolean check);

    public abstract boolean hasUpdate(double checkVer);

    public abstract boolean uninstall();

    /**
     * Caches only a non-empty result, so an empty or null lookup is tried again on the next call.
     */
    public String getPathInfo() {
        if (!TextUtils.isEmpty(pathInfo)){
            return pathInfo;
        }
        pathInfo = PluginUtil.getPathInfo(pluginId);
        return pathInfo;
    }

    /**
     * Exact ids are tested before the prefix, so "pluginwebdiff_pdf" yields 1, not 5; other ids
     * starting with "pluginweb" yield 5, and null or unknown ids yield -1.
     */
    public int getType() {
        int result = -1;
        if ("pluginwebdiff_pdf".equals(pluginId)) {
            result = 1;
        } else if ("plugin_tts".equals(pluginId)) {
            result = 2;
        } else if ("plugin_dict2".equals(pluginId)) {
            result = 3;
        } else if ("plugin_office".equals(pluginId)) {
            result = 4;
        } else if (!TextUtils.isEmpty(pluginId) && pluginId.startsWith("pluginweb")) {
            result = 5;
        }
        return result;
    }

}

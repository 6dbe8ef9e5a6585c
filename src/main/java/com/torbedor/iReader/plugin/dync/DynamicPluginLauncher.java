package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.EnvConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Opens pages by url: "plugin://<plugin id>/<fragment class>" is a page of a plugin, anything else
 * a web page shown by ActivityOnline.
 */
public class DynamicPluginLauncher {

    public static final String PLUGIN_SCHEME = "plugin://";
    /** Where the app's own pages ("page://<fragment class>") are looked for. */
    private static final String[] PAGE_PACKAGES = {"com.torbedor.iReader.ui.fragment.", "com.torbedor.iReader.cloud3.ui.", "com.torbedor.iReader.setting.ui.", "com.torbedor.iReader.bookshelf.ui.", "com.torbedor.iReader.batch.ui."};

    public static String getFragmentPath(String fragmentName) {
        return CONSTANT.KEY_LINK_PREFIX_PAGE + fragmentName;
    }

    public static String getPluginPath(String pluginId) {
        return PLUGIN_SCHEME + pluginId;
    }

    public static String getDiffKey(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String getPluginUrl(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String getTargetClassName(String className) {
        return className;
    }

    /** No activity of the app is a plugin's, so nothing is started here. */
    public static boolean startPluginActivity(Activity activity, String className, Bundle extras, int requestCode, boolean anim) {
        return false;
    }

    /** The plugin's fragment for url, null when url is no plugin page or the plugin is not installed. */
    public static BaseFragment createFragment(String url, Bundle args) {
        if (url != null && url.startsWith(CONSTANT.KEY_LINK_PREFIX_PAGE)) {
            String name = url.substring(CONSTANT.KEY_LINK_PREFIX_PAGE.length());
            // the developer pages open once the quick taps on the diagnosis page enabled them
            if (name.startsWith("Dg") && !EnvConfig.enabled) {
                return null;
            }
            for (String pkg : PAGE_PACKAGES) {
                try {
                    Class<?> type = Class.forName(pkg + name);
                    BaseFragment fragment;
                    // a page's own factory sets its presenter
                    try {
                        fragment = (BaseFragment) type.getMethod("newInstance", Bundle.class).invoke(null, args);
                    } catch (NoSuchMethodException e) {
                        try {
                            fragment = (BaseFragment) type.getMethod("newInstance").invoke(null);
                        } catch (NoSuchMethodException e2) {
                            fragment = (BaseFragment) type.newInstance();
                        }
                    }
                    fragment.setArguments(args);
                    return fragment;
                } catch (Exception e) {
                }
            }
            return null;
        }
        if (url == null || !url.startsWith(PLUGIN_SCHEME)) {
            return null;
        }
        String path = url.substring(PLUGIN_SCHEME.length());
        int slash = path.indexOf('/');
        String pluginId = slash < 0 ? path : path.substring(0, slash);
        Plug_Manifest manifest = PluginManager.getManifest(pluginId);
        if (manifest == null || !PluginManager.loadDiffPlugin(pluginId)) {
            return null;
        }
        String className = slash < 0 ? manifest.mainClass : manifest.packageName + "." + path.substring(slash + 1);
        try {
            BaseFragment fragment = (BaseFragment) PluginManager.getClassLoader(pluginId).loadClass(className).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            return null;
        }
    }

    public static BaseFragment loadFragment(String url, Bundle args) {
        return createFragment(url, args);
    }

    public static void startFragment(Activity activity, String url, Bundle args) {
        launch(false, activity, url, args, -1, true);
    }

    public static void startFragment(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        launch(newActivity, activity, url, args, requestCode, anim);
    }

    /** The page opens in a new activity, so its result comes to activity's onActivityResult. */
    public static void startForResult(Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        launch(true, activity, url, args, requestCode, anim);
    }

    public static void openUrl(Activity activity, String url, Bundle args) {
        launch(activity, url, args);
    }

    public static void startOnlineActivity(Activity activity, String url, Bundle args) {
        launch(true, activity, url, args, -1, true);
    }

    public static void launch(Activity activity, String url, Bundle args) {
        launch(false, activity, url, args, -1, true);
    }

    public static void launch(Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        launch(false, activity, url, args, requestCode, anim);
    }

    /**
     * A plugin page goes onto the activity's fragment stack unless newActivity; web pages and new
     * activities go to ActivityOnline. A plugin that is not installed is reported by a toast.
     */
    public static void launch(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        BaseFragment fragment = createFragment(url, args);
        if (fragment == null && url.startsWith(PLUGIN_SCHEME)) {
            APP.showToast(R.string.svc_plugin_not_installed);
            return;
        }
        if (fragment != null && !newActivity && activity instanceof ActivityBase
                && ((ActivityBase) activity).getCoverFragmentManager() != null) {
            ((ActivityBase) activity).getCoverFragmentManager().startFragment(fragment);
            return;
        }
        Intent intent = new Intent(activity, ActivityOnline.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
        if (anim) {
            Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}

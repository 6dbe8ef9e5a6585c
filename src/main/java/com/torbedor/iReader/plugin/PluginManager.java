package com.torbedor.iReader.plugin;

import android.content.Context;

import com.torbedor.iReader.hotfix.PluginPathUtil;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugins are installed as directories under PluginPathUtil.getPluginPath(), each holding
 * plugin.meta (see Plug_Manifest) and plugin.apk. A plugin without them is not installed and
 * nothing of it can be loaded.
 */
public class PluginManager {

    private static final ConcurrentHashMap<String, PluginClassLoader> sLoaders = new ConcurrentHashMap<String, PluginClassLoader>();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /** This build bundles no plugin to install at first start. */
    public static void installInitPlugins() {
    }

    /** The ad plugin is not bundled either. */
    public static void installAdPlugin() {
    }

    public static boolean isInstall(String pluginId) {
        return FILE.isExist(PluginUtil.getPlugDir(pluginId) + "plugin.meta") && FILE.isExist(PluginUtil.getPlugDir(pluginId) + "plugin.apk");
    }

    public static Plug_Manifest getManifest(String pluginId) {
        String meta = FILE.read(PluginUtil.getPlugDir(pluginId) + "plugin.meta");
        return meta == null ? null : Plug_Manifest.parse(meta);
    }

    public static ConcurrentHashMap<String, Plug_Manifest> getInstalledPlugin() {
        ConcurrentHashMap<String, Plug_Manifest> plugins = new ConcurrentHashMap<String, Plug_Manifest>();
        File[] dirs = new File(PluginPathUtil.getPluginPath()).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                Plug_Manifest manifest = isInstall(dir.getName()) ? getManifest(dir.getName()) : null;
                if (manifest != null) {
                    plugins.put(dir.getName(), manifest);
                }
            }
        }
        return plugins;
    }

    /** Loads the dex of every installed plugin ahead of use. */
    public static void preLoadDexFile() {
        for (String pluginId : getInstalledPlugin().keySet()) {
            loadDiffPlugin(pluginId);
        }
    }

    public static boolean isLoaded(String pluginId) {
        return sLoaders.containsKey(pluginId);
    }

    /** False when the plugin is not installed. */
    public static synchronized boolean loadDiffPlugin(String pluginId) {
        if (isLoaded(pluginId)) {
            return true;
        }
        if (!isInstall(pluginId) || sContext == null) {
            return false;
        }
        String dexDir = PluginPathUtil.getDexCacheParentPath() + pluginId + "/";
        FILE.createDir(dexDir);
        sLoaders.put(pluginId, new PluginClassLoader(PluginUtil.getPlugDir(pluginId) + "plugin.apk", dexDir, sContext.getClassLoader()));
        return true;
    }

    public static boolean loadLastVersionDiffPlugin(String pluginId) {
        return loadDiffPlugin(pluginId);
    }

    public static ClassLoader getClassLoader(String pluginId) {
        return sLoaders.get(pluginId);
    }

    public static void unloadPlugin(String pluginId) {
        sLoaders.remove(pluginId);
    }
}

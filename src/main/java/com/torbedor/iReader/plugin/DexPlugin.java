package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * A plugin whose code is loaded into the app.
 */
public class DexPlugin extends PluginInstaller {

    public DexPlugin(String id) {
        super(id);
    }

    public boolean load() {
        return PluginManager.loadDiffPlugin(pluginId);
    }

    public void release() {
        PluginManager.unloadPlugin(pluginId);
    }

    /** A new instance of the plugin's main class, null when it cannot be loaded. */
    protected Object newMainInstance() {
        Plug_Manifest manifest = PluginManager.getManifest(pluginId);
        if (!load() || manifest == null || manifest.mainClass.length() == 0) {
            return null;
        }
        try {
            return PluginManager.getClassLoader(pluginId).loadClass(manifest.mainClass).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}

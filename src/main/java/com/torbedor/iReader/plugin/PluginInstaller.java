/*
 * Answers the AbsPlugin questions from what PluginManager finds on disk. Installed means both
 * plugin files exist, and the version and name come from the manifest, which is read again on
 * every call. Uninstalling drops the loaded class loader before deleting the directory.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * A plugin as installed under its directory (see PluginManager).
 */
public class PluginInstaller extends AbsPlugin {

    public PluginInstaller(String id) {
        super(id);
    }

    @Override
    protected boolean isAvailable() {
        return isInstall(NO_CHECK_VERSION, false);
    }

    @Override
    public double getCurrVersion() {
        Plug_Manifest manifest = PluginManager.isInstall(pluginId) ? PluginManager.getManifest(pluginId) : null;
        // A plugin that is not installed, or whose manifest cannot be read, counts as version 0,
        // so hasUpdate is true for any offered version above 0.
        return manifest == null ? 0 : manifest.version;
    }

    @Override
    public String getPluginName() {
        Plug_Manifest manifest = PluginManager.getManifest(pluginId);
        return manifest == null || manifest.name.length() == 0 ? pluginId : manifest.name;
    }

    /** Installed, and at least checkVersion when that is not NO_CHECK_VERSION. */
    @Override
    public boolean isInstall(double checkVersion, boolean check) {
        return PluginManager.isInstall(pluginId) && (checkVersion == NO_CHECK_VERSION || getCurrVersion() >= checkVersion);
    }

    @Override
    public boolean hasUpdate(double checkVer) {
        return checkVer > getCurrVersion();
    }

    @Override
    public boolean uninstall() {
        PluginManager.unloadPlugin(pluginId);
        FILE.deleteDirectory(new File(PluginUtil.getPlugDir(pluginId)));
        // True only when the files are gone afterwards, since isInstall checks the disk again.
        return !PluginManager.isInstall(pluginId);
    }
}

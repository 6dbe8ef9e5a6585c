package com.torbedor.iReader.plugin;

import dalvik.system.DexClassLoader;

/**
 * Loads the classes of one plugin's apk.
 */
public class PluginClassLoader extends DexClassLoader {

    public PluginClassLoader(String apkPath, String optimizedDirectory, ClassLoader parent) {
        super(apkPath, optimizedDirectory, null, parent);
    }
}

/*
 * A Resources built over a plugin's AssetManager with the given display metrics and configuration;
 * it adds nothing of its own.
 */
package com.torbedor.iReader.plugin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Resources of a plugin's apk.
 */
public class PluginResources extends Resources {

    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}

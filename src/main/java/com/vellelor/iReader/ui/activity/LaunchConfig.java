package com.vellelor.iReader.ui.activity;

/**
 * Switches for what the application starts before the welcome screen.
 */
public class LaunchConfig {
    /**
     * The DRM helper runs from the application's start, not only once the data is loaded.
     */
    public static boolean isDrmEnabled() {
        return true;
    }
}

package com.torbedor.iReader.plugin;

/**
 * The text-to-speech voices plugin.
 */
public class PluginTTs extends PluginInstaller {

    public PluginTTs(String id) {
        super(id);
    }
}

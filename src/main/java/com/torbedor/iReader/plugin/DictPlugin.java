package com.torbedor.iReader.plugin;

/**
 * The older dictionary plugin; its dictionary files are read by DictWrapper from the plugin
 * directory.
 */
public class DictPlugin extends DexPlugin {

    public DictPlugin(String id) {
        super(id);
    }
}

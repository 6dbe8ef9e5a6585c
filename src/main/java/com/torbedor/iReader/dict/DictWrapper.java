package com.torbedor.iReader.dict;

import android.net.Uri;

import com.torbedor.iReader.tools.FILE;

/** Looks words up: in the dictionary plugin when it is installed, else on the web. */
public class DictWrapper {

    /** Returns whether the plugin's dictionary is there; without it lookups go to the web. */
    public static boolean initDict(String pluginDir, boolean reload) {
        return FILE.isDirExist(pluginDir);
    }

    public static String generateBaikeSearchUrl(String word) {
        return "https://baike.baidu.com/item/" + Uri.encode(word);
    }

    public static String generateIcibaSearchUrl(String word) {
        return "https://www.iciba.com/word?w=" + Uri.encode(word);
    }
}

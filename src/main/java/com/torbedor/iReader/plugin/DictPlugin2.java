package com.torbedor.iReader.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The dictionary plugin; its main class is the dictionary.
 */
public class DictPlugin2 extends DexPlugin {

    private Object mDictionary;

    public DictPlugin2(String id) {
        super(id);
    }

    public void loadDict() {
        mDictionary = newMainInstance();
    }

    /** Null until loadDict has loaded it. */
    public Object getDictionary() {
        return mDictionary;
    }

    public static String getSearchUrl(String word) {
        try {
            return "https://dict.youdao.com/m/search?q=" + URLEncoder.encode(word == null ? "" : word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}

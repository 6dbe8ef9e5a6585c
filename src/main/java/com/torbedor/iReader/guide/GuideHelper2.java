package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Each guide is shown once: its key is set in SPHelperTemp when it has been shown. The group
 * tells new users (1001) from old ones (1002); every user gets each guide once.
 */
public class GuideHelper2 {
    public static boolean needShowGuide(String key, int group) {
        return !SPHelperTemp.getInstance().getBoolean(key, false);
    }

    public static boolean needShow(String key, int group) {
        return needShowGuide(key, group);
    }

    public static boolean shouldShow(String key, int group) {
        return needShowGuide(key, group);
    }

    public static boolean shouldShowGuide(String key, int group) {
        return needShowGuide(key, group);
    }

    public static boolean shouldShowGuide(String key) {
        return needShowGuide(key, 1002);
    }
}

/*
 * Both methods pass the key and group straight to GuideHelper2.needShowGuide and return its
 * answer.
 */
package com.torbedor.iReader.guide;

public class GuideUtil {
    public static boolean needShowGuide(String key, int group) {
        return GuideHelper2.needShowGuide(key, group);
    }

    public static boolean needShow(String key, int group) {
        return GuideHelper2.needShowGuide(key, group);
    }
}

/*
 * Asks whether a guide key still needs showing, using group 1002.
 */
package com.torbedor.iReader.guide;

public class GuideStatus {
    public static boolean isNeedShow(String key) {
        return GuideHelper2.needShowGuide(key, 1002);
    }
}

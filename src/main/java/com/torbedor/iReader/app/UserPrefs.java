/*
 * Holds the user's preference list, parsed from the comma-separated "preferences" field of a JSON
 * object. The stored array is replaced only when its length or its sorted contents differ.
 */
package com.torbedor.iReader.app;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 用户参数
 */
public class UserPrefs {
    public final static String PREFS_NAME = "iReader_user_prefs";
    public final static String PREFS_CHANGE_ACTION = "iReader_user_prefs_change";
    public static String[] preferences;

    public static void updatePreferences(JSONObject recommended) {
        try {
            // A missing field gives "", which splits into one empty string.
            String[] newPreferences = recommended.optString("preferences", "").split(",");
            if (preferences == null || (newPreferences != null && preferences.length != newPreferences.length)) {
                preferences = newPreferences;
            } else {
                // Both arrays are sorted in place, so the stored array ends up sorted even when it
                // is kept.
                Arrays.sort(newPreferences);
                Arrays.sort(preferences);
                if (!Arrays.equals(newPreferences, preferences)) { //偏好改变则更新
                    preferences = newPreferences;
                }
            }
        } catch (Throwable e) {
        }
    }
}

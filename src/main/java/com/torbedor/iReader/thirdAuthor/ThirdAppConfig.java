/*
 * Both getters share one lookup that reads the package's meta-data bundle on every call; nothing
 * is cached between calls.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Ids and keys of the third-party platforms ("weixin", "weibo"...), from the manifest's
 * meta-data "<platform>_app_id" and "<platform>_app_key"; "" when not set.
 */
public class ThirdAppConfig {

    public static String getAppId(Context context, String platform) {
        return getMetaData(context, platform + "_app_id");
    }

    public static String getAppKey(Context context, String platform) {
        return getMetaData(context, platform + "_app_key");
    }

    private static String getMetaData(Context context, String name) {
        try {
            // Without GET_META_DATA, info.metaData is not filled. A missing bundle, a missing key
            // or an unknown package all yield "", and non-string values such as a numeric id are
            // turned into text by String.valueOf.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Gathers device and distribution details: a fixed app id and update version, and a channel id
 * plus extra channel data read from the installed package through Walle. Network type and URL
 * lookups are handed to DeviceInfor. The channel fields are filled when the class is first loaded,
 * and only the channel string can be refreshed later, through reloadChannel.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.util.Map;

/**
 * Description: 设备信息
 */
public class Device {

    public static final String appId = "501654";

    /**
     * Both fields are set during class initialization, so IreaderApplication.getInstance() must
     * already return the application the first time Device is touched.
     */
    public static String channel = loadChannel();
    public static Map<String,String> channelInfo = loadChannelInfo();

    public static String APP_UPDATE_VERSION = "17100254";

    public Device() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static void reloadChannel() {
        // The package metadata lookup only gates the reload, and channelInfo is not reloaded here.
        // If any Throwable is thrown, its stack trace is printed and the old channel stays in
        // place.
        DeviceInfor.init(APP.getAppContext());
        try {
            ApplicationInfo appInfo = APP.getAppContext().getPackageManager()
                    .getApplicationInfo(APP.getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                channel = loadChannel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getUrl() {
        return DeviceInfor.getURL(APP.getAppContext());
    }

    public static String getUrl(Context context) {
        return DeviceInfor.getURL(context);
    }

    public static String getApkPackageName() {
        return DeviceInfor.getApkPackageName();
    }

    public static int getNetType(Context context) {
        return DeviceInfor.getNetTypeImmediately(context);
    }

    public static int getNetType() {
        return DeviceInfor.getNetTypeImmediately(IreaderApplication.getInstance());
    }

    /** The net type is read when asked, so nothing is kept to refresh. */
    public static void updateNetType() {
    }

    public static String getAppUpdateVersion() {
        return APP_UPDATE_VERSION;
    }

    public static String getChannel() {
        return channel;
    }

    public static String loadChannel() {
        String channel = WalleChannelReader.getChannel(IreaderApplication.getInstance());
        // TextUtils.isEmpty is true for both null and an empty string, so a package without a
        // channel gets the default value.
        if (TextUtils.isEmpty(channel))
            channel = "116913";
        return channel;
    }

    public static Map<String,String> loadChannelInfo() {
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(IreaderApplication.getInstance());
        // Returns null, not an empty map, when the package has no channel info, so callers must
        // check for null.
        return channelInfo != null ? channelInfo.getExtraInfo() : null;
    }
}

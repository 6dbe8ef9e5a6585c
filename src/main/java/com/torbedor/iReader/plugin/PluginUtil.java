package com.torbedor.iReader.plugin;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.hotfix.PluginPathUtil;
import com.torbedor.iReader.tools.FILE;

public class PluginUtil {

    private static final String[] ABIS = {"armeabi", "armeabi-v7a", "arm64-v8a", "x86", "x86_64"};

    public static String getPlugDir(String pluginId) {
        return PluginPathUtil.getPluginPath() + pluginId + "/";
    }

    /** The "pathinfo" of the installed version, "" when none. */
    public static String getPathInfo(String pluginId) {
        String info = FILE.read(getPlugDir(pluginId) + "pathinfo");
        return info == null ? "" : info.trim();
    }

    /** The newest version the server offers (see DyncPluginManager), 0 when unknown. */
    public static double getPluginNewestVersion(String pluginId) {
        try {
            return Double.parseDouble(SPHelper.getInstance().getString("plugin_newest_version_" + pluginId, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Index into the ABI list of the device's preferred ABI (armeabi when unknown). */
    public static int getCpuArchitecture() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        for (int i = 0; i < ABIS.length; i++) {
            if (ABIS[i].equals(abi)) {
                return i;
            }
        }
        return 0;
    }

    /** Prefix of the native libraries for that ABI inside an apk. */
    public static String getLibFile(int cpuIndex) {
        return "lib/" + ABIS[cpuIndex < 0 || cpuIndex >= ABIS.length ? 0 : cpuIndex] + "/";
    }

    /** A library of a plugin version carries the version's pathinfo in its name: libx_<info>.so. */
    public static String getFinalSoName(String path, String pathInfo) {
        if (TextUtils.isEmpty(pathInfo) || !path.endsWith(".so")) {
            return path;
        }
        return path.substring(0, path.length() - 3) + "_" + pathInfo + ".so";
    }
}

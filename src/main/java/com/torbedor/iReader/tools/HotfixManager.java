/*
 * Installs an APK-format hotfix into app-private storage and wipes installed hotfixes when the app
 * keeps restarting from one. installHotfix reads metadata from the candidate archive and from the
 * running package. It accepts the archive only if the hotfix version matches, the versionCode is
 * equal or newer, and the first signing certificate is the same. It then copies the archive into a
 * new timestamp-named directory, extracts native libraries, writes a JSON meta file, loads the
 * dex, and records the directory name in a pathinfo file last; a failing step deletes the new
 * directory. Metadata and signatures come from PackageManager, with reflective PackageParser
 * fallbacks when it returns nothing. checkCrashLoop acts only when the running code path lies
 * inside the internal hotfix directory, and compares the current time with a timestamp kept in
 * external cache.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热更新管理类
 */
public class HotfixManager {

    /**
     * File name the accepted archive is copied to inside each install directory; extractLibs also
     * unzips libraries from this copy.
     */
    private static final String HOTFIX_JAR_NAME = "hotfix.jar";
    /**
     * Manifest meta-data keys read from both the candidate archive and the installed package; a
     * HOTFIX_VERSION mismatch rejects the install.
     */
    private static final String HOTFIX_VERSION_KEY = "HOTFIX_VERSION";
    private static final String APP_CHANNEL_KEY = "APP_CHANNEL";

    /**
     * pathinfo sits directly under the internal hotfix root and holds only the name of the latest
     * install directory. The crash-time file lives in external cache, so deleting the internal
     * hotfix root leaves it in place.
     */
    private static final String PATH_INFO_FILE_NAME = "pathinfo";
    private static final String CRASH_TIME_FILE_NAME = "hotfix_crash_time1";

    @SuppressLint("SdCardPath")
    private static String getHotfixCacheDir(Context context) {
        String path;
        // If getExternalCacheDir returns null, getAbsolutePath throws a NullPointerException, and
        // the catch builds the conventional external cache path by hand instead.
        try {
            File container = context.getExternalCacheDir();
            path = container.getAbsolutePath() + File.separator + "hotfix/";
        } catch (Throwable e) {
            path = "/sdcard/Android/data/" + context.getPackageName() + "/cache/" + "hotfix/";
        }
        return path;
    }

    /**
     * Per-install directory under the external cache, e.g. ".../cache/hotfix/1700000000000/";
     * install failures delete it together with the internal one.
     */
    private static String getHotfixPathDir(Context context, String pathInfo) {
        return getHotfixCacheDir(context) + pathInfo + "/";
    }

    private static String getHotfixJarPath(Context context, String pathInfo) {
        return getInstalledHotfixDir(context, pathInfo) + HOTFIX_JAR_NAME;
    }

    /**
     * Internal install directory for one install, e.g. filesDir + "/hotfix/1700000000000/"; it
     * holds hotfix.jar, installed.meta, the extracted libraries and the dex output.
     */
    private static String getInstalledHotfixDir(Context context, String pathInfo) {
        return getInternalHotfixDir(context) + pathInfo + File.separator;
    }

    private static String getInternalHotfixDir(Context context) {
        return context.getFilesDir() + "/hotfix/";
    }

    private static String getInstalledMetaPath(Context context, String pathInfo) {
        return getInstalledHotfixDir(context, pathInfo) + "installed.meta";
    }

    /**
     * Returns true only after every step has succeeded, including deleting the source archive.
     * Synchronized, so two calls cannot interleave the copy, meta and pathinfo writes.
     */
    public static synchronized boolean installHotfix(Context context, String hotfixPath) {
        if (!FILE.isExist(hotfixPath)) {
            return false;
        }
        HotfixMeta updateMeta = readHotfixMeta(context, hotfixPath);
        HotfixMeta currentMeta = readCurrentMeta(context);
        // Example: the running package has version 3 and versionCode 100. An update with version 3
        // and versionCode 100 or 101 passes, 99 fails, and version 4 fails whatever its code. A
        // version or versionCode of 0, the default when the archive could not be parsed, always
        // fails.
        if (updateMeta == null || currentMeta == null
                || updateMeta.getVersion() < 1 || updateMeta.getVersionCode() < 1
                || updateMeta.getVersion() != currentMeta.getVersion()
                || currentMeta.getVersionCode() > updateMeta.getVersionCode()) {
            return false;
        }

        try {
            // Only the first certificate of each chain is compared. Any exception, such as a parse
            // failure, rejects the install instead of propagating.
            Signature[] updateSignatures = getArchiveSignatures(hotfixPath, context);
            Signature[] currentSignatures = getPackageSignatures(context.getPackageName(), context);
            if (!updateSignatures[0].equals(currentSignatures[0])) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The current time in milliseconds names the new install directory, so each install gets a
        // fresh directory and never overwrites the one in use.
        String pathInfo = String.valueOf(System.currentTimeMillis());
        // A copy result of -1 counts as failure. Libraries are extracted for the CPU architecture
        // index reported by PluginUtil.
        if (FILE.copy(hotfixPath, getHotfixJarPath(context, pathInfo)) == -1
                || !extractLibs(context, pathInfo, PluginUtil.getCpuArchitecture())) {
            // Cleanup removes both the internal directory and its external-cache counterpart; the
            // same pair of deletions follows each later failure.
            FILE.deleteDirectory(new File(getInternalHotfixDir(context) + pathInfo + File.separator));
            FILE.deleteDirectory(new File(getHotfixPathDir(context, pathInfo)));
            return false;
        }
        if (!writeHotfixMeta(context, pathInfo, updateMeta)) {
            FILE.deleteDirectory(new File(getInternalHotfixDir(context) + pathInfo + File.separator));
            FILE.deleteDirectory(new File(getHotfixPathDir(context, pathInfo)));
            return false;
        }

        // The loader is built and then dropped. Building it reads the copied jar, with the install
        // directory as the optimized-dex output and the application loader's parent as the parent.
        // Its effect is work done before pathinfo points at the new directory.
        new DexClassLoader(getHotfixJarPath(context, pathInfo), getInstalledHotfixDir(context, pathInfo), "", IreaderApplication.getInstance().getClassLoader().getParent());

        // Written last, so pathinfo names only directories whose jar, libraries and meta file are
        // already in place.
        if (!saveCurrentPathInfo(context, pathInfo)) {
            FILE.deleteDirectory(new File(getInternalHotfixDir(context) + pathInfo + File.separator));
            FILE.deleteDirectory(new File(getHotfixPathDir(context, pathInfo)));
            return false;
        }

        // The source archive is deleted only after pathinfo is saved; on any earlier failure it
        // stays where it was.
        FILE.delete(hotfixPath);
        return true;
    }

    /**
     * FileOutputStream truncates the file, so it ends up holding only the new directory name.
     */
    private static boolean saveCurrentPathInfo(Context context, String pathInfo) {
        String filePath = getInternalHotfixDir(context) + PATH_INFO_FILE_NAME;
        File pathInfoFile = new File(filePath);

        FileOutputStream fo = null;
        try {
            if (!pathInfoFile.exists()) {
                pathInfoFile.createNewFile();
            }
            fo = new FileOutputStream(pathInfoFile);
            fo.write(pathInfo.getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    // A return in finally overrides the try's true, so a failed close reports the
                    // save as failed.
                    return false;
                }
            }
        }
    }

    /**
     * Writes the accepted metadata as JSON into installed.meta. If toJsonString returned null,
     * getBytes throws and the catch returns false, which makes installHotfix roll back.
     */
    private static boolean writeHotfixMeta(Context context, String pathInfo, HotfixMeta updateMeta) {
        String metaPath = getInstalledMetaPath(context, pathInfo);
        File f = new File(metaPath);

        FileOutputStream fo = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            fo = new FileOutputStream(f);
            fo.write(updateMeta.toJsonString().getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the install directory and unzips into it the library entries that PluginUtil names
     * for the given CPU index, reading from the copied hotfix.jar.
     */
    private static boolean extractLibs(Context context, String pathInfo, int cpuIndex) {
        String destDir = getInternalHotfixDir(context) + pathInfo + File.separator;
        FILE.createDir(destDir);
        String unZipName4Plugin = PluginUtil.getLibFile(cpuIndex);
        return ZipUtil.unzipPluginEntries(getHotfixJarPath(context, pathInfo), destDir, unZipName4Plugin, null);
    }

    /**
     * Returns null only when the file is missing. If PackageManager cannot parse the archive, it
     * returns a meta with all fields zero or null, which installHotfix then rejects.
     */
    private static HotfixMeta readHotfixMeta(Context context, String hotfixPath) {
        if (!FILE.isExist(hotfixPath)) {
            return null;
        }
        HotfixMeta meta = new HotfixMeta();
        PackageInfo packageinfo = context.getPackageManager().getPackageArchiveInfo(hotfixPath, PackageManager.GET_META_DATA);
        if (packageinfo != null) {
            meta.setVersionCode(packageinfo.versionCode);
            meta.setVersionName(packageinfo.versionName);
            if (packageinfo.applicationInfo != null && packageinfo.applicationInfo.metaData != null) {
                meta.setVersion(packageinfo.applicationInfo.metaData.getInt(HOTFIX_VERSION_KEY, 0));
                // 108044 is the default channel used when the key is absent.
                meta.setAppChannel(packageinfo.applicationInfo.metaData.getInt(APP_CHANNEL_KEY, 108044));
            } else {
                // Reached when the archive parses but its meta-data bundle is missing. The
                // reflective parse fills in only the version; a Throwable here is swallowed,
                // leaving the version at 0.
                try {
                    Object pkg = null;
                    Object pkgParser = null;
                    Method parse = null;
                    // Tries parsePackage(File, int) with a no-arg parser first, then
                    // parsePackage(File, String, DisplayMetrics, int) with a parser built from an
                    // empty string.
                    Class PackageParser = Class.forName("android.content.pm.PackageParser");
                    try {
                        parse = PackageParser.getMethod("parsePackage", new Class[]{File.class, int.class});
                        pkgParser = PackageParser.newInstance();
                        pkg = parse.invoke(pkgParser, new File(hotfixPath), PackageManager.GET_META_DATA);
                    } catch (Throwable e) {
                        parse = PackageParser.getMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
                        pkgParser = PackageParser.getConstructor(new Class[]{String.class}).newInstance("");
                        DisplayMetrics metrics = new DisplayMetrics();
                        metrics.setToDefaults();
                        pkg = parse.invoke(pkgParser, new File(hotfixPath), null, metrics, PackageManager.GET_META_DATA);
                    }
                    if (pkg != null) {
                        Bundle mAppMetaData = (Bundle) Util.getField(pkg, "mAppMetaData");
                        if (mAppMetaData != null) {
                            meta.setVersion(mAppMetaData.getInt(HOTFIX_VERSION_KEY, 0));
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }
        return meta;
    }

    /**
     * Returns null if the running package has no meta-data bundle or is not found, and
     * installHotfix then refuses every update.
     */
    private static HotfixMeta readCurrentMeta(Context context) {
        HotfixMeta meta = null;
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageinfo != null && packageinfo.applicationInfo != null && packageinfo.applicationInfo.metaData != null) {
                meta = new HotfixMeta();
                meta.setVersion(packageinfo.applicationInfo.metaData.getInt(HOTFIX_VERSION_KEY, 0));
                meta.setAppChannel(packageinfo.applicationInfo.metaData.getInt(APP_CHANNEL_KEY, 108044));
                meta.setVersionCode(packageinfo.versionCode);
                meta.setVersionName(packageinfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * Carries the four values compared or stored during install; installHotfix compares only
     * version and versionCode.
     */
    static class HotfixMeta {
        private int version;
        private int versionCode;
        private String versionName;
        private int appChannel;

        public int getVersion() {
            return version;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(int appChannel) {
            this.appChannel = appChannel;
        }

        HotfixMeta() {
        }

        /**
         * Returns null if a put throws JSONException, after logging it.
         */
        public String toJsonString() {
            String jStr = null;
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("version", version);
                jObject.put("versionCode", versionCode);
                jObject.put("versionName", versionName);
                jObject.put("appChannel", appChannel);
                jStr = jObject.toString();
            } catch (JSONException e) {
                LOG.e(e);
            }

            return jStr;
        }
    }

    /**
     * Falls back to parsing the running package's own archive at its code path when PackageManager
     * returns no signatures.
     */
    private static Signature[] getPackageSignatures(String packageName, Context context) throws Exception {
        PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

        if (packageinfo != null && packageinfo.signatures != null) {
            return packageinfo.signatures;
        }
        return getArchiveSignatures(context.getPackageCodePath(), context);
    }

    /**
     * Tries parsing in the opposite order from readHotfixMeta, with the four-argument form first.
     * Certificates are then collected onto the parsed package and read from its public mSignatures
     * field.
     */
    private static Signature[] getArchiveSignatures(String apkPath, Context context) throws Exception {
        PackageInfo packageinfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (packageinfo != null && packageinfo.signatures != null) {
            return packageinfo.signatures;
        }
        Object pkg = null;
        Object pkgParser = null;
        Method parse = null;
        Class PackageParser = Class.forName("android.content.pm.PackageParser");
        try {
            parse = PackageParser.getMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
            pkgParser = PackageParser.getConstructor(new Class[]{String.class}).newInstance("");
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            pkg = parse.invoke(pkgParser, new File(apkPath), null, metrics, PackageManager.GET_SIGNATURES);
        } catch (Throwable e) {
            parse = PackageParser.getMethod("parsePackage", new Class[]{File.class, int.class});
            pkgParser = PackageParser.newInstance();
            pkg = parse.invoke(pkgParser, new File(apkPath), PackageManager.GET_SIGNATURES);
        }

        // This step loads the signatures into the parsed package object; mSignatures is read only
        // after it.
        Method collectCertificates = PackageParser.getMethod("collectCertificates", new Class[]{Class.forName("android.content.pm.PackageParser$Package"), int.class});
        collectCertificates.invoke(pkgParser, pkg, PackageManager.GET_SIGNATURES);
        Field signatures = pkg.getClass().getField("mSignatures");

        return (Signature[]) signatures.get(pkg);
    }

    /**
     * Kept in external cache, so it survives the deletion of the internal hotfix root in
     * checkCrashLoop.
     */
    @SuppressLint("SdCardPath")
    private static String getCrashTimeFilePath(Context context) {
        String path;
        try {
            File container = context.getExternalCacheDir();
            path = container.getAbsolutePath() + File.separator + CRASH_TIME_FILE_NAME;
        } catch (Throwable e) {
            path = "/sdcard/Android/data/" + context.getPackageName() + "/cache/" + CRASH_TIME_FILE_NAME;
        }
        return path;
    }

    /**
     * Records the time of each qualifying start and deletes all hotfixes when the previous record
     * is under two minutes old. A start outside the hotfix directory does nothing, not even write
     * the timestamp.
     */
    @SuppressLint("SdCardPath")
    public static void checkCrashLoop(Context context) {
        String path = getInternalHotfixDir(context);
        String sourceDir = context.getPackageCodePath();
        //只有从热更新目录中的热更新包启动时才需要进行crash loop检查
        if (!sourceDir.startsWith(path)) {
            return;
        }

        long now = System.currentTimeMillis();

        String crashTime = Util.readString(getCrashTimeFilePath(context));
        if (!TextUtils.isEmpty(crashTime)) {
            // Example: the stored time is 1,000,000 and now is 1,060,000, so del is 60,000, below
            // 120,000, and both hotfix roots are deleted. The timestamp is not rewritten then.
            long lastCrash = Long.valueOf(crashTime);
            //两分钟内有crash则重置
            long del = now - lastCrash;
            // A del of zero or less, for example after the clock moved back, counts as no crash
            // and refreshes the stored time.
            if (del > 0 && del < 2 * 60 * 1000) {
                FILE.deleteDirectory(new File(getInternalHotfixDir(context)));
                FILE.deleteDirectory(new File(getHotfixCacheDir(context)));
            } else {
                Util.writeString(getCrashTimeFilePath(context), String.valueOf(now));
            }
        } else {
            // A first start from a hotfix has no stored time, so it only records now.
            Util.writeString(getCrashTimeFilePath(context), String.valueOf(now));
        }
    }
}

/*
 * Asks the PackageManager about other packages and starts activities that launch an app, install
 * an apk or open a browser. The lookups catch every exception and report "not found", so an
 * unknown package gives false, null or 0 instead of an error. getAppStatus adds a check for a
 * downloaded apk, whose path is keyed by the MD5 of its download URL.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.torbedor.iReader.app.PATH;

import java.io.File;

public class AppInstallChecker {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws for a package that is not installed, and the catch turns that
			// into false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 已安装版本不低于versionCode
	 */
	public static boolean isVersionInstalled(Context context, String packageName, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// For example, installed versionCode 120 with required 120 gives true, and with
			// required 121 gives false.
			return info != null && info.versionCode >= versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 1已安装，2安装包已下载未安装，0都没有
	 */
	public static int getAppStatus(Context context, String packageName, String appUrl) {
		// Installed takes priority, so status 1 comes back even when the apk file also exists. A
		// null url skips the file check and gives 0.
		if (isAppInstalled(context, packageName)) return 1;
		if (appUrl != null && FILE.isExist(PATH.getMillionApk(MD5.getMD5(appUrl)))) return 2;
		return 0;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 启动已安装的应用
	 */
	public static void launchApp(Context context, String packageName) {
		// getLaunchIntentForPackage returns null for a package with no launcher activity, and then
		// nothing is started.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * 打开系统安装界面安装apk
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 是否设置了默认浏览器
	 */
	public static boolean hasDefaultBrowser(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// With no default browser set, the resolved activity is the system chooser in package
		// "android", so that answer counts as no default.
		return info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName);
	}
}

package com.torbedor.iReader.hotfix;

import com.torbedor.iReader.app.PATH;

public class PluginPathUtil {

	/** Root of the installed plugins, one directory per plugin id. */
	public static String getPluginPath() {
		return PATH.getDataDataRoot() + "plugins/";
	}

	public static String getDexCacheParentPath() {
		return PATH.getDataDataRoot() + "plugin_dex/";
	}
}

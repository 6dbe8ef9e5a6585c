/*
 * Process-wide singleton for the web view cache directory. init creates the directory, and release
 * deletes only the .tmp files at its top level.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * 在线页面的缓存目录：启动时建立，退出时清掉未下载完的临时文件
 */
public class OnlineCache {

    private static final OnlineCache sInstance = new OnlineCache();

    public static OnlineCache getInstance() {
        return sInstance;
    }

    public void init() {
        FILE.createDir(PATH.getWebViewCacheDir());
    }

    public void release() {
        // listFiles returns null when the directory is missing, and release then does nothing; a
        // failed delete is ignored.
        File[] files = new File(PATH.getWebViewCacheDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".tmp")) {
                    file.delete();
                }
            }
        }
    }
}

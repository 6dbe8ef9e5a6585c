/*
 * Keeps small text backups as files in the app's private files directory, one fixed file name per
 * type constant. Every public method first maps the type through getFilePath. An unknown type
 * gives a null path, so exists, writeBackup and delete return false and readBackup returns null.
 * Reads and writes also need storage to be available, but exists and delete do not check it.
 */
package com.torbedor.iReader.app;

import android.support.annotation.Nullable;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;

public class LocalFileStore {
    public static final int TYPE_TOKEN = 1;
    public static final int TYPE_GUIDE = 2;

    private static final String TOKEN_FILE_NAME = "token.db";
    private static final String GUIDE_FILE_NAME = "guide.db";

    private LocalFileStore() {
        throw new AssertionError();
    }

    public static boolean exists(int type) {
        String fileName = getFilePath(type);
        return fileName != null && FILE.isExist(fileName);
    }

    public static boolean writeBackup(int type, String content) {
        boolean result = false;
        // Empty or null content is refused with false instead of writing an empty file.
        if (StringUtil.isEmpty(content) || !StorageUtil.isStorageAvailable()) {
            return false;
        }

        String fileName = getFilePath(type);
        if (fileName != null) {
            try {
                // Content is stored as UTF-8 bytes. An encoding or write exception is only logged,
                // and result stays false.
                byte[] buffer = content.getBytes("utf-8");
                result = FILE.writeFile(buffer, fileName);
            } catch (Exception e) {
                LOG.E("backUpToFile", "getBytes error");
            }
        }
        return result;
    }

    public static String readBackup(int type) {
        String result = null;
        if (StorageUtil.isStorageAvailable()) {
            String accountTokenPathName = getFilePath(type);
            if (accountTokenPathName != null) {
                result = FILE.read(accountTokenPathName);
            }
        }
        return result;
    }

    public static boolean delete(int type) {
        String fileName = getFilePath(type);
        return fileName != null && FILE.delete(fileName);
    }

    @Nullable
    private static String getFilePath(int type) {
        String fileName = null;
        switch (type) {
            case TYPE_TOKEN:
                fileName = TOKEN_FILE_NAME;
                break;
            case TYPE_GUIDE:
                fileName = GUIDE_FILE_NAME;
                break;
        }
        // For TYPE_TOKEN this gives the files directory, a separator, then "token.db".
        return fileName == null ? null : APP.getAppContext().getFilesDir() + File.separator + fileName;
    }

}

package com.torbedor.iReader.local.filelocal;

import android.os.Environment;

import java.io.File;

/**
 * Paths of the local folder list.
 */
public class PathUtil {

    /** The storage roots; the external storage directory here. */
    public static String[] getRootPaths() {
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }

    /** A folder that exists and can be listed. */
    public static boolean isLegal(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isDirectory() && file.canRead();
    }

    /** The path below the root, starting with "/". */
    public static String getShowPath(String rootPath, String path) {
        if (rootPath != null && path.startsWith(rootPath)) {
            String rest = path.substring(rootPath.length());
            return rest.startsWith(File.separator) ? rest : File.separator + rest;
        }
        return path;
    }
}

/*
 * Deletes plain files in the cache directory that were last modified more than 30 days ago;
 * subdirectories are left.
 */
package offline;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * 删除缓存目录里30天未修改的文件
 */
public class OfflineCleaner {

    /**
     * 30 days = 2,592,000,000 ms, more than an int holds, hence the long literal.
     */
    private static final long EXPIRE = 30L * 24 * 60 * 60 * 1000;

    public static void clean() {
        File[] files = new File(PATH.getCacheDir()).listFiles();
        // listFiles gives null when the directory is missing or unreadable.
        if (files == null) return;
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.isFile() && now - f.lastModified() > EXPIRE) {
                f.delete();
            }
        }
    }
}

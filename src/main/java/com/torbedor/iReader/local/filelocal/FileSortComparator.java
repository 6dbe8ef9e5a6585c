/*
 * Builds comparators for the local folder list: folders come before files, and entries of the same
 * kind are then ordered by modification time (1, newest first), by size (3, largest first), or
 * otherwise by the pinyin of the name.
 */
package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.Comparator;

/**
 * Orders of the local folder list: 1 newest first, 2 by name, 3 largest first. Folders come
 * before files.
 */
public class FileSortComparator {

    public static Comparator<FileItem> getComparator(final int sort, final boolean reverse) {
        return new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int result;
                if (sort == 1) {
                    result = Long.compare(b.mFile.lastModified(), a.mFile.lastModified());
                } else if (sort == 3) {
                    result = Long.compare(b.mFile.length(), a.mFile.length());
                } else {
                    result = core.getPinYinStr(a.mFileName).compareTo(core.getPinYinStr(b.mFileName));
                }
                // Reversing negates only the inner order, so folders still come first; the folder
                // check returns before this line.
                return reverse ? -result : result;
            }
        };
    }
}

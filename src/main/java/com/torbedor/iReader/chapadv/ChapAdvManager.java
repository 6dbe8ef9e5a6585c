package com.torbedor.iReader.chapadv;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * Ad pages between the chapters of a book. Ads show none here: no page is inserted and nothing is
 * cached.
 */
public class ChapAdvManager {

    public ChapAdvManager(LayoutCore core, int bookId) {
    }

    public void insert() {
    }

    public static void clearCache(String bookId) {
    }
}

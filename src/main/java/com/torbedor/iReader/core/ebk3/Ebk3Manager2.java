package com.torbedor.iReader.core.ebk3;

import java.util.HashSet;

/** The books whose chapter keys are still being fetched. */
public class Ebk3Manager2 {

    private static final Ebk3Manager2 sInstance = new Ebk3Manager2();
    private final HashSet<String> mKeys = new HashSet<String>();

    public static Ebk3Manager2 getInstance() {
        return sInstance;
    }

    /** Keys are fetched with the chapters here, so there is no separate arrival to report. */
    public void setCallback(Ebk3Callback callback) {
    }

    public synchronized boolean hasDownloadKey(String bookPath) {
        return mKeys.contains(bookPath);
    }

    public synchronized void removeKey(String bookPath) {
        mKeys.remove(bookPath);
    }
}

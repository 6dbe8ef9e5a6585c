package com.torbedor.iReader.core.ebk3;

/** The chapter tasks of one book file, as the reader asks about them on leaving. */
public class Ebk3TaskManager {

    private static final Ebk3TaskManager sInstance = new Ebk3TaskManager();

    public static Ebk3TaskManager getInstance() {
        return sInstance;
    }

    public boolean hasTask(String bookPath) {
        return Ebk3Manager.getInstance().isDownloading(bookPath);
    }

    public void cancelTask(String bookPath) {
        Ebk3Manager.getInstance().cancelDownload(bookPath);
    }
}

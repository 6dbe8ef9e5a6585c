package com.torbedor.iReader.core.ebk3;

/** Whether a whole-book download holds the reader back; the reader clears it when it closes. */
public class Ebk3DownloadManager {

    private static final Ebk3DownloadManager sInstance = new Ebk3DownloadManager();
    private boolean mBlocking;

    public static Ebk3DownloadManager getInstance() {
        return sInstance;
    }

    public boolean isBlocking() {
        return mBlocking;
    }

    public void setBlocking(boolean blocking) {
        mBlocking = blocking;
    }

    public void cancelDownload(String path) {
        Ebk3Manager.getInstance().cancelDownload(path);
    }
}

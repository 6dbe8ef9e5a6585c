package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.tools.FILE;

/**
 * Ends comic chapter downloads as the online pages report them (messages 910003 and 910004).
 */
public class CartoonDownloadManager {
    private static final CartoonDownloadManager sInstance = new CartoonDownloadManager();

    public static CartoonDownloadManager getInstance() {
        return sInstance;
    }

    /** The chapter file is in place; nothing more to do. */
    public void onDownloadFinish(CartoonDownloadResult result) {
    }

    /** A failed chapter leaves no partial file to be taken for a downloaded one. */
    public void onDownloadError(CartoonDownloadResult result) {
        FILE.delete(result.filePath);
    }
}

package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

/** Asks the store which shelf books have new chapters; a manual check is one the reader started. */
public class ChapterUpdateManager {

    private static final ChapterUpdateManager sInstance = new ChapterUpdateManager();
    private boolean mManualCheck;

    public static ChapterUpdateManager getInstance() {
        return sInstance;
    }

    public void setManualCheck(boolean manual) {
        mManualCheck = manual;
    }

    public void checkUpdate() {
        new HttpChannel().getUrlString(URL.appendURLParam(URL.URL_CHAPTER_UPDATE + "?manual=" + (mManualCheck ? 1 : 0)));
        mManualCheck = false;
    }
}

package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

/**
 * Shows the limited-free notice the store gave for a book, kept under "limit_free_" + book id.
 */
public class LimitFreeManager {

    private static LimitFreeManager sInstance;

    public static synchronized LimitFreeManager getInstance() {
        if (sInstance == null) {
            sInstance = new LimitFreeManager();
        }
        return sInstance;
    }

    /** @return whether a notice was shown */
    public boolean showLimitFreeToast(String bookId) {
        String tip = SPHelperTemp.getInstance().getString("limit_free_" + bookId, "");
        if (TextUtils.isEmpty(tip)) {
            return false;
        }
        APP.showToast(tip);
        return true;
    }
}

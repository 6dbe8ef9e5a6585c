/*
 * Fetches the shelf recommendation answer and stores the text and the fetch time in the
 * preferences. refresh skips the request while the stored time is under a day old, unless forced.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

/**
 * Keeps the shelf recommendation answer of the server in the preferences, fetched at most once a
 * day unless forced.
 */
public class ShelfRecommendManager {

    private static final String KEY_DATA = "shelf_recommend_data";
    private static final String KEY_TIME = "shelf_recommend_time";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long MAX_AGE = 24 * 3600 * 1000L;

    private static ShelfRecommendManager sInstance;

    public static synchronized ShelfRecommendManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfRecommendManager();
        }
        return sInstance;
    }

    public void refresh(boolean force) {
        // Never fetched means a stored time of 0, so the age is huge and the fetch goes ahead. A
        // fetch 10 hours ago gives 36,000,000, which is below the limit, so the request is
        // skipped.
        if (!force && System.currentTimeMillis() - SPHelperTemp.getInstance().getLong(KEY_TIME, 0L) < MAX_AGE) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what == 5 && msg != null) {
                    SPHelperTemp.getInstance().setString(KEY_DATA, msg.toString());
                    // The time is stored only with successful data, so a failed request leaves the
                    // next call free to try again.
                    SPHelperTemp.getInstance().setLong(KEY_TIME, System.currentTimeMillis());
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_RECOMMEND));
    }
}

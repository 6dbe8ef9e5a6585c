/*
 * Reports the shelf's book count as an event at most once per UTC day, keeping the last reported
 * day number in the temporary preferences.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Logs the number of books on the shelf, once a day.
 */
public class ShelfReportHelper {

    private static final String KEY_DAY = "shelf_report_day";

    public static void report(Activity activity) {
        // Whole days since the epoch in UTC, e.g. 90,000,000 ms gives day 1; the same day number
        // on a later call returns early.
        int day = (int) (System.currentTimeMillis() / (24 * 3600 * 1000L));
        if (activity == null || SPHelperTemp.getInstance().getInt(KEY_DAY, 0) == day) {
            return;
        }
        SPHelperTemp.getInstance().setInt(KEY_DAY, day);
        BEvent.event("shelf_book_num", BookShelfManager.getInstance().getBookCount());
    }
}

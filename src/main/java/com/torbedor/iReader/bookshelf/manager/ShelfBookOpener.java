package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.view.WindowManager;

/**
 * What the shelf does when a book it opened has been closed again.
 */
public class ShelfBookOpener {

    /**
     * @param isOverStatus the reader covered the status bar, which the shelf shows again.
     */
    public static void openBook(Activity activity, boolean isOverStatus) {
        if (activity != null && isOverStatus) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.OpenBookView;

/**
 * Small helpers of the shelf screens.
 */
public class BookSHUtil {

    /** Preference key of the local-book search index state, read when the app starts. */
    public static final String KEY_SEARCH_STATE = "key_search_state";

    /** Sort mode 3 orders the shelf by last reading time. */
    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }

    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void releaseOpenBookView(OpenBookView view) {
        if (view != null) {
            view.clearCache();
            removeView(view);
        }
    }
}

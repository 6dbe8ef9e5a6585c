package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.SPHelper;

public class CartoonHelper {

    /** Whether the reader asked to hear of new chapters of the book, kept for offline use. */
    public static void saveUpdateNotifyState(String bookId, boolean notify) {
        SPHelper.getInstance().setBoolean("cartoon_update_notify_" + bookId, notify);
    }
}

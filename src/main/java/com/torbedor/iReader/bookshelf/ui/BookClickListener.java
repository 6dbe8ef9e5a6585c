package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

public interface BookClickListener {
    /** actionID 0 opens the item, any other value is a secondary action on it. */
    void onBookClick(View v, int actionID);
}

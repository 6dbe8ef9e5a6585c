/*
 * Opens a BookItem in the TXT reader activity on top of the current activity, passing the item's
 * type and file to LocalFileOperator.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/** Opens a book of the shelf's database in the reader. */
public class BookEntrance {

    public static void open(BookItem item) {
        Activity activity = APP.getCurrActivity();
        // Does nothing when there is no current activity or no item.
        if (activity != null && item != null) {
            LocalFileOperator.getInstance().openBook(activity, item.mType, item.mFile, Activity_BookBrowser_TXT.class);
        }
    }
}

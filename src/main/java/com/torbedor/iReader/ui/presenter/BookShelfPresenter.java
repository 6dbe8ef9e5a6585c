/*
 * Connects the bookshelf page to the shelf mode singleton and the download manager. Any shelf mode
 * other than Normal counts as editing, and leaving editing sets Normal on the fragment.
 */
package com.torbedor.iReader.ui.presenter;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfModeManager;

import download.DownloadTaskManager;

public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment> {

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    public boolean isEditing() {
        return BookShelfModeManager.getInstance().getShelfMode() != BookShelfFragment.ShelfMode.Normal;
    }

    public void exitEditing() {
        mView.setShelfMode(BookShelfFragment.ShelfMode.Normal, null, null);
    }

    /** A book whose file is gone is fetched again from where it came from. */
    public void restoreBook(BookShelfItem item) {
        // Both the download url and the file path must be non-empty, else nothing is downloaded.
        if (item != null && !TextUtils.isEmpty(item.downloadUrl) && !TextUtils.isEmpty(item.filePath)) {
            DownloadTaskManager.getInstance().download(item.downloadUrl, item.filePath);
        }
    }
}

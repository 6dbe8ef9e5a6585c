/*
 * Shares a shelf book through Share.shareBook. It also carries the flag that decides whether the
 * share panel hides its text edit box; Share.shareWeb reads that flag when this object is the
 * status callback.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * 书架上的书籍分享
 */
public class BookShareHelper extends ShareStatus {

    private boolean mHideEdit = true;

    public void share(BookItem item, Activity activity, String pos) {
        Share.getInstance().shareBook(activity, String.valueOf(item.mBookID), item.mName, ShareUtil.getBookType(item), pos, null);
    }

    public void setBookShelfMoreBookHideEdit(boolean hide) {
        mHideEdit = hide;
    }

    public boolean isHideEdit() {
        return mHideEdit;
    }
}

package com.torbedor.iReader.idea;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;

/** Tells the cloud about the reader's idea changes of one book. */
public class IdeaUploader {

    private final BookItem mBookItem;

    public IdeaUploader(BookItem bookItem) {
        mBookItem = bookItem;
    }

    public void uploadDeletion(LocalIdeaBean idea, Object callback) {
        new HttpChannel().getUrlString(URL.appendURLParam(URL.URL_CLOUD_DEL + "?bookId=" + mBookItem.mBookID
                + "&unique=" + android.net.Uri.encode(idea.unique)));
    }
}

package com.torbedor.iReader.read.Book;

/** A PDF book, opened by the PDF plugin. */
public abstract class Book_PDF extends ReadBook {

    protected Book_PDF(BookItem item) {
        super(item);
    }

    public String getBookPath() {
        return mBookItem.mFile;
    }

    public String getBookName() {
        return mBookItem.mName;
    }
}

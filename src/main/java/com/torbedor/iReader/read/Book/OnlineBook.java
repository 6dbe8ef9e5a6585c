package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/** A book read chapter by chapter from the store; its chapters are files beside the book file. */
public abstract class OnlineBook extends ReadBook {

    protected OnlineBook(BookItem item) {
        super(item);
    }

    public static boolean isChapterDownloaded(String bookFile, int chapterId) {
        return new File(PATH.getChapDir() + new File(bookFile).getName() + File.separator + chapterId).exists();
    }
}

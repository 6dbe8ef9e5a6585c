package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.ui.JNIEventCallback;

/** An EPUB book; the plain-text engine opens none, so only its contract stands here. */
public abstract class EpubBook extends ReadBook {

    protected EpubBook(BookItem item) {
        super(item);
    }

    public abstract void setEventCallback(JNIEventCallback callback);

    public abstract void initEpubConfig();

    public abstract void applyLayoutConfig();

    public abstract void onPageChanged();

    public abstract boolean isGiftEnabled();

    public abstract void recordAdId(String adId);

    public abstract void likeChapter(int chapterId);

    public abstract void cancelImageDownload();

    public abstract void stopChapterDownload();
}

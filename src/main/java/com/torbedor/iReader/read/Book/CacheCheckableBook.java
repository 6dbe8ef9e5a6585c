package com.torbedor.iReader.read.Book;

/** A book whose catalog and chapters arrive from the store piece by piece. */
public interface CacheCheckableBook {
    boolean isCatalogComplete();

    boolean isChapterMissing(int chapIndex);

    boolean isChapterCached(int chapIndex);

    boolean isChapterNeedDownload(int chapIndex);

    boolean isFeeChapter(int chapIndex);
}

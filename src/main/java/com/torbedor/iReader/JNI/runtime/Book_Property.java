/*
 * A read-only view of book header values. The protected fields are never assigned in this class,
 * so they keep their defaults (0, false) unless they are set elsewhere.
 */
package com.torbedor.iReader.JNI.runtime;

/** What the engine reads from a book file's header. */
public class Book_Property {
    protected int mBookId;
    protected int mMagazineId;
    protected boolean mMagazine;
    protected boolean mEpubTrial;

    public int getBookId() {
        return mBookId;
    }

    public boolean isZYMagazine() {
        return mMagazine;
    }

    public int getBookMagazineId() {
        return mMagazineId;
    }

    public boolean isZYEpubTrail() {
        return mEpubTrial;
    }
}

package com.torbedor.iReader.read.Book;

/** A book as the database keeps it; mID is the row, mBookID the store's id (0 for local files). */
public class BookItem {
    public long mID;
    public int mBookID;
    public String mName;
    public String mAuthor;
    public String mFile;
    public String mCoverPath;
    public int mType;
    public String mClass;
    public int mResourceType;
    public int mResourceId;
    public String mResourceName;
    public String mReadPosition;
    public float mReadPercent;
    public long mReadTime;
    public int mAutoOrder;
    public int mBookOverStatus;
    public int mNewChapCount;
    public boolean mShelfHide;
    public String mBookSrc;
    public String mDownUrl;
    public int mDownStatus;
    /** New chapters found by the shelf's update check since the book was last opened. */
    public boolean mUpdated;

    /** Magazines are resource type 1. */
    public boolean isMagazine() {
        return mResourceType == 1;
    }

    public BookItem() {
    }

    public BookItem(String file) {
        setFileName(file);
    }

    public void setFileName(String file) {
        mFile = file;
        String name = new java.io.File(file).getName();
        int dot = name.lastIndexOf('.');
        mName = dot > 0 ? name.substring(0, dot) : name;
    }
}

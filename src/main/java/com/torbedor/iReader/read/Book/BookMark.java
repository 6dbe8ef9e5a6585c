package com.torbedor.iReader.read.Book;

/** A bookmark: where it is, when it was set, how far into the book and the text it starts. */
public class BookMark {
    public long mID;
    public long mBookID;
    public String mPositon;
    public String mSummary;
    public float mPercent;
    public long mDate;
}

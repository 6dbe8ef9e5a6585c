package com.torbedor.iReader.voice.entity;

/** One chapter of an audio book; mType is the book type (26 audio book, 27 album). */
public class ChapterBean {
    public int mBookId;
    public int mChapterId;
    public int mType;
    public String mFilePath;
}

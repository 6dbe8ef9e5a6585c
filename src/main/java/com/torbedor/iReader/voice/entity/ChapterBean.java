package com.torbedor.iReader.voice.entity;

import com.torbedor.iReader.batch.model.DownloadData;

import java.io.File;

/** One chapter of an audio book; mType is the book type (26 audio book, 27 album). */
public class ChapterBean extends DownloadData {
    public int mBookId;
    public int mChapterId;
    public int mType;
    public String mFilePath;
    public String mChapterName;
    /** Length in milliseconds; bytes of the file as text. */
    public long mDuration;
    public String mSize;
    /** 1 when bought, 1 when free. */
    public int isBuy;
    public int isFree;
    /** While it downloads: DOWNLOAD_INFO's status and the percent done. */
    public int mStatus;
    public int mProgress;

    public boolean isDownloaded() {
        return mFilePath != null && new File(mFilePath).exists();
    }
}

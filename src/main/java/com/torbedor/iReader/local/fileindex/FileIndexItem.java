package com.torbedor.iReader.local.fileindex;

import com.torbedor.iReader.bookshelf.item.ShelfItem;

import java.io.File;

/**
 * A row of the device scan: a book file, or the title of a group (no path).
 */
public class FileIndexItem extends ShelfItem {

    public String mFileName;
    public String mFilePath;
    /** Upper-case search key of the name: its pinyin, then the pinyin's initials. */
    public String mPY;
    public long mSize;
    public long mTime;
    public boolean mIsImport;
    public boolean mSelect;
    /** Wi-Fi sending: 0 not sent, 1 queued, 2 sending, 4 failed, 5 sent. */
    public int mUploadStatus;
    /** Wi-Fi sending: bytes sent so far and the bytes to send. */
    public long mUploadSize;
    public long mTotalSize;

    public FileIndexItem(File file) {
        mFileName = file.getName();
        mFilePath = file.getAbsolutePath();
        mSize = file.length();
        mTime = file.lastModified();
    }

    /** A group title row. */
    public FileIndexItem(String title) {
        mFileName = title;
    }

    public boolean isTitle() {
        return mFilePath == null;
    }

    public boolean isImport() {
        return mIsImport;
    }

    @Override
    public String getFullPath() {
        return mFilePath;
    }
}

package com.torbedor.iReader.batch.model;

import android.text.TextUtils;

/** A book with downloaded chapters: an album (27), an audio book (26) or a comic (28). */
public class VoiceAlbumInfo extends DownloadData {
    public String mAlbumId;
    public String mAlbumName;
    /** The book type as text. */
    public String mAlbumType;
    public String mCoverPic;
    public String mAuthor;
    /** Downloaded chapters and their bytes. */
    public int count;
    public long storageSpace;

    public int getType() {
        return TextUtils.isEmpty(mAlbumType) ? 0 : Integer.parseInt(mAlbumType);
    }

    public String getAlbumSpeakerDesc() {
        return mAuthor;
    }

    public String getTingAuthor() {
        return mAuthor;
    }
}

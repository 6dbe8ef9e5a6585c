package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

/**
 * A book with notes in the user's cloud: mNotenums highlight notes, mScaleNotenums page ideas.
 */
public class NoteBook implements Serializable {
    public String mUnique;
    public String mBookId;
    public String mBookName;
    public String mAuthor;
    public int mNotenums;
    public int mScaleNotenums;
    public int mTotalNoteNum;
}

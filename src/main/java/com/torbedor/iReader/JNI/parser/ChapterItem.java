/*
 * A table of contents entry holding a name, a nesting level, a missing flag and an id. The id is
 * set by the constructor and read through getId.
 */
package com.torbedor.iReader.JNI.parser;

public class ChapterItem {
    public String mName;
    public int mLevel;
    public boolean mMissing;
    protected int mId;

    public ChapterItem(int id, String name, int level) {
        mId = id;
        mName = name;
        mLevel = level;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}

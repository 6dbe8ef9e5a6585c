/*
 * A ChapterItem with a word count, an edit version and a deleted flag. getChapIndex returns the
 * same id as getId.
 */
package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem extends ChapterItem {
    public int mWordCount;
    protected int mEditVersion;
    protected boolean mDeleted;

    public EBK3ChapterItem(int id, String name, int level) {
        super(id, name, level);
    }

    public int getChapIndex() {
        return mId;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}

package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

/** A highlighted passage; with a remark it is also an idea, described by mIdea. */
public class BookHighLight extends LocalIdeaBean {

    /** Where the idea sits; noteType is 1 for private and 2 for public. */
    public static class Idea {
        public int noteType = 1;
        public int chapterId;
        public String chapterName;
        public int paragraphId;
        public int paragraphOffset;
        public long notesId;
    }

    public long id;
    public int bookId;
    public int color;
    public boolean hasRemark;
    public Idea mIdea = new Idea();

    public int getType() {
        return color;
    }

    @Override
    public long getGroupId() {
        return mIdea.paragraphId;
    }

    @Override
    public boolean isPrivate() {
        return mIdea.noteType == 1;
    }
}

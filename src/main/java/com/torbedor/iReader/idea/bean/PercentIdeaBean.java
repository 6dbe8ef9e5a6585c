package com.torbedor.iReader.idea.bean;

/** An idea on a whole page, placed by its percent in the chapter. noteType is 1 for private. */
public class PercentIdeaBean extends LocalIdeaBean {
    public long bookId;
    public int chapterId;
    public String chapterName;
    public int noteType;
    public float percent;

    @Override
    public boolean isPrivate() {
        return noteType == 1;
    }

    @Override
    public boolean isPercent() {
        return true;
    }
}

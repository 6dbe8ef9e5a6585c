/*
 * Keeps a bookmark list and a LayoutCore reference, and answers whether the core's current page
 * contains any bookmark. The constructor, setIdeaManager and the layout and appearance setters
 * keep no state. recycle drops the core, so currPageIsHasBookMark returns false until setCore is
 * called again.
 */
package com.torbedor.iReader.JNI.runtime;

import android.os.Handler;

import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * Tracks the book's bookmarks against the engine's current page. Selection and highlight overlays
 * are drawn by the engine, so their settings stop here.
 */
public class HighLighter {

    public enum SelectMode {
        line, paragraph
    }

    private LayoutCore mCore;
    private ArrayList<BookMark> mBookMarks = new ArrayList<BookMark>();
    private boolean mBookMarkAniming;

    public HighLighter(Handler handler) {
    }

    public void setCore(LayoutCore core) {
        mCore = core;
    }

    public void setIdeaManager(IdeaManager ideaManager) {
    }

    public void setBookMarks(ArrayList<BookMark> marks) {
        // A null list is replaced by an empty one, so the check loop never meets null. A non-null
        // list is kept by reference, so the caller's later changes show up here.
        mBookMarks = marks == null ? new ArrayList<BookMark>() : marks;
    }

    public ArrayList<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public boolean currPageIsHasBookMark() {
        if (mCore == null) return false;
        // A linear scan that returns true at the first bookmark whose position the core reports as
        // being on the current page.
        for (BookMark mark : mBookMarks) {
            if (mCore.isPositionInCurPage(mark.mPositon)) return true;
        }
        return false;
    }

    public boolean getBookMarkAniming() {
        return mBookMarkAniming;
    }

    public void setBookMarkAniming(boolean animing) {
        mBookMarkAniming = animing;
    }

    public void setIsVertical(boolean vertical) {
    }

    public void setCurrentWidth(int width, int height) {
    }

    public void setNightMode(boolean night) {
    }

    public void setSelectColor(int color) {
    }

    /**
     * Only resets the animation flag; the bookmarks and the core stay.
     */
    public void clearPicture() {
        mBookMarkAniming = false;
    }

    public void recycle() {
        mCore = null;
        // A fresh list rather than clearing the old one, so a list the caller passed in is not
        // emptied.
        mBookMarks = new ArrayList<BookMark>();
    }
}

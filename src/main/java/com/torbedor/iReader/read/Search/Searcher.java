/*
 * Keyword search over the open book. search() reads each chapter's text from LayoutCore and
 * records every non-overlapping match as a SearchItem. Each item holds start and end positions
 * made by core.createPosition and a short one-line summary, up to MAX_ITEMS. mSelect tracks the
 * current item; stepping moves it and sends the page to that match's start, with the listener told
 * at start, completion and each change.
 */
package com.torbedor.iReader.read.Search;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;

/**
 * Finds keywords in the open book, chapter by chapter, and walks the reader through the places
 * found. The search window lists getItems() and calls search(); the page goes to the chosen one.
 */
public class Searcher {

    public interface OnSearchListener {
        void onSearchStart();

        void onSearchComplete(boolean end, boolean hasNext);

        void onSearchChange();
    }

    /**
     * When reached, the search ends across all chapters and onSearchComplete is told there are
     * more.
     */
    private static final int MAX_ITEMS = 500;
    private static final int SUMMARY = 20;

    private final LayoutCore mCore;
    private OnSearchListener mListener;
    private String mKeywords;
    private final ArrayList<SearchItem> mItems = new ArrayList<SearchItem>();
    private int mSelect = -1;

    public Searcher(LayoutCore core) {
        mCore = core;
    }

    public void setListener(OnSearchListener listener) {
        mListener = listener;
    }

    /**
     * Runs synchronously on the caller's thread. Earlier results are cleared first, and null or
     * empty keywords skip the loop, reporting completion with an empty list.
     */
    public void search(String keywords) {
        reset();
        mKeywords = keywords;
        if (mListener != null) mListener.onSearchStart();
        boolean full = false;
        ArrayList<ChapterItem> chapters = mCore.getChapterList();
        for (int c = 0; c < chapters.size() && !full && keywords != null && keywords.length() > 0; c++) {
            String text = mCore.getChapterText(c);
            // Each search resumes after the whole match, so "aa" in "aaa" is found once, at 0.
            for (int i = text.indexOf(keywords); i >= 0; i = text.indexOf(keywords, i + keywords.length())) {
                SearchItem item = new SearchItem();
                item.mSearchPositionS = core.createPosition(c, i, false);
                item.mSearchPositionE = core.createPosition(c, i + keywords.length(), false);
                item.mChapterName = chapters.get(c).mName;
                // Up to SUMMARY characters on each side, clipped to the text: a 2-character match
                // at index 5 gives substring(0, 27). Newlines become spaces so the summary stays
                // on one line.
                item.mSummary = text.substring(Math.max(0, i - SUMMARY), Math.min(text.length(), i + keywords.length() + SUMMARY))
                        .replace('\n', ' ');
                mItems.add(item);
                // The assignment sets full and leaves this chapter; the outer loop's !full test
                // then ends the rest.
                if (full = mItems.size() >= MAX_ITEMS) break;
            }
        }
        if (mListener != null) mListener.onSearchComplete(true, full);
    }

    public ArrayList<SearchItem> getItems() {
        return mItems;
    }

    public String getSearchKeywords() {
        return mKeywords;
    }

    /**
     * Records the index without moving the page, so the next gotoNextPage or gotoPrevPage steps
     * from here.
     */
    public void setSelectPosition(int position) {
        mSelect = position;
    }

    private void select(int position) {
        // Out-of-range steps are ignored, so stepping past either end does nothing. Starting from
        // -1, gotoNextPage goes to item 0.
        if (position < 0 || position >= mItems.size()) return;
        mSelect = position;
        mCore.onGotoPosition(mItems.get(position).mSearchPositionS);
        if (mListener != null) mListener.onSearchChange();
    }

    public void gotoNextPage() {
        select(mSelect + 1);
    }

    public void gotoPrevPage() {
        select(mSelect - 1);
    }

    public void reset() {
        mItems.clear();
        mSelect = -1;
        mKeywords = null;
    }

    /** Ends searching; the places found and the keywords stay for stepping through them. */
    public void exit() {
    }
}

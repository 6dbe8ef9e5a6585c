package com.torbedor.iReader.read.Search;

/** One place the keywords were found: its range, chapter and the text around it. */
public class SearchItem {
    public String mSearchPositionS;
    public String mSearchPositionE;
    public String mChapterName;
    public String mSummary;
}

/*
 * Supplies chapter extras: fee and page patch HTML items, footer items, and an idea count string
 * for a range given as a start and end chapter index with percents.
 */
package com.torbedor.iReader.JNI.ui;

import java.util.List;

public interface JNIChapterPatchLoadCallback {
    JNIHtmlItem onLoadFeeHtml(int chapterIndex);

    JNIHtmlItem onLoadPagePatchHtml(int chapIndex, int drawIndex, boolean isLastPage, boolean isGotoRef);

    List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex);

    String onLoadInformationIdeaCountEvent(int startChapterIndex, float startPercent, int endChapterIndex, float endPercent);
}

/*
 * Mutable span of spoken text: string start and end positions, float offsets, and flags for
 * crossing pages and turning the page.
 */
package com.torbedor.iReader.read.Tts;

public class TtsRange {
    public String startPos;
    public String endPos;
    public float startOffset;
    public float endOffset;
    public boolean isAcrossPage;
    public boolean isPageTurn;

    public TtsRange(String startPos, String endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public void setAcrossPage(boolean acrossPage) {
        isAcrossPage = acrossPage;
    }
}

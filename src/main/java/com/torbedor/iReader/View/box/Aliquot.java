package com.torbedor.iReader.View.box;

import com.torbedor.iReader.app.APP;

/**
 * One part of a split control (a step button or a tab): its text, background, text color and
 * value.
 */
public class Aliquot {
    public String mContent;
    public int mBackgroundId;
    public int mAliquotColor;
    public int mAliquotValue;

    public Aliquot(int contentId, int backgroundId, int value) {
        mContent = contentId == 0 ? null : APP.getString(contentId);
        mBackgroundId = backgroundId;
        mAliquotValue = value;
    }
}

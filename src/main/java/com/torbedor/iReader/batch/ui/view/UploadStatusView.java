/*
 * A round dot whose fill colour follows a status code. setStatus checks for 4, 5 and 2 in turn,
 * and any other value, including the initial 0, gets grey.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The state dot of a sending row: grey waiting, blue sending, red failed (4), green sent (5).
 */
public class UploadStatusView extends View {

    private final GradientDrawable mDot = new GradientDrawable();

    public UploadStatusView(Context context) {
        this(context, null);
    }

    public UploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDot.setShape(GradientDrawable.OVAL);
        // The oval is the view's background, so it fills the view's bounds, and setColor on it
        // changes the shown dot.
        setBackgroundDrawable(mDot);
        setStatus(0);
    }

    public void setStatus(int status) {
        mDot.setColor(status == 4 ? 0xFFE8554D : status == 5 ? 0xFF2EAB65 : status == 2 ? 0xFF3D9BE9 : 0xFFCCCCCC);
    }
}

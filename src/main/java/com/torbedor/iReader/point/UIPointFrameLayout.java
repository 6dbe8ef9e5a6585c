/*
 * Builds its single badge child in code, and setPoint changes only that child's text and
 * visibility.
 */
package com.torbedor.iReader.point;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

/**
 * A red dot with a count on it; a count of 0 shows no dot.
 */
public class UIPointFrameLayout extends FrameLayout {
    private final TextView mText;

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(10);
        mText.setGravity(Gravity.CENTER);
        mText.setMinWidth(Util.dipToPixel2(16));
        mText.setBackgroundResource(R.drawable.w2c_red_point);
        // The height is fixed at 16dp and the width wraps the text but never drops below 16dp, so
        // a single digit fills a 16dp square and longer counts widen it.
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(16)));
    }

    public void setPoint(int count) {
        mText.setText(String.valueOf(count));
        // Negative counts hide the dot as well.
        mText.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}

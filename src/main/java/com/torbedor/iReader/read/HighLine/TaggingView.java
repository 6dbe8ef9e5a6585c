package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/** The text of a tag, measured at once for the width it may take: mWidth and mHeight. */
public class TaggingView extends TextView {

    public int mWidth;
    public int mHeight;

    public TaggingView(Context context, CharSequence text, int maxWidth) {
        super(context);
        setTextColor(Color.WHITE);
        setText(text);
        measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }
}

package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;

/**
 * Spinning ring drawn in a chosen size.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    public MaterialProgressDrawable(Context context) {
        super(context);
    }

    /** width and height are set through setBounds; the ring is sized by radius and stroke. */
    public void setSizeParameters(int width, int height, float centerRadius, float strokeWidth, float arrowWidth, float arrowHeight) {
        setCenterRadius(centerRadius);
        setStrokeWidth(strokeWidth);
        setArrowDimensions(arrowWidth, arrowHeight);
    }
}

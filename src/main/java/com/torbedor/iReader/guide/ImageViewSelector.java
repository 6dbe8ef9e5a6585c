/*
 * Darkens the image while it is pressed by drawing a translucent black filter over its pixels, and
 * removes the color filter on release.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens its image while pressed.
 */
public class ImageViewSelector extends ImageView {

    public ImageViewSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            // This clears every color filter on the view, including one set elsewhere.
            clearColorFilter();
        }
    }
}

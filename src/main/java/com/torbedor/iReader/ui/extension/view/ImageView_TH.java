/*
 * Adds nothing to ImageView; the constructor only passes the context and XML attributes through,
 * so the class can be named in layouts.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of a reading-menu item.
 */
public class ImageView_TH extends ImageView {
    public ImageView_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

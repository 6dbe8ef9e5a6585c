package com.torbedor.iReader.ui.view;

import android.graphics.drawable.GradientDrawable;

/**
 * The theme's window background: a top-to-bottom gradient through three colors.
 */
public class GradientBackground extends GradientDrawable {

    public GradientBackground(int startColor, int centerColor, int endColor) {
        super(Orientation.TOP_BOTTOM, new int[]{startColor, centerColor, endColor});
    }
}

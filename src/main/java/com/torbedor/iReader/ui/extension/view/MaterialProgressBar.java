/*
 * Extends ProgressBar with a tint for its spinning drawable and a way to stop on a full bar.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning loading indicator in a chosen color.
 */
public class MaterialProgressBar extends ProgressBar {
    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressColor(int color) {
        if (getIndeterminateDrawable() != null) {
            // mutate gives this bar its own drawable state, so the filter does not tint other bars
            // that share the drawable. SRC_IN keeps the shape and replaces the color.
            getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Stops spinning and stays full.
     */
    public void stopProgressAnimFillAfter() {
        setIndeterminate(false);
        // Setting progress to max after leaving indeterminate mode shows the bar full.
        setProgress(getMax());
    }
}

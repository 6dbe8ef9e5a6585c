/*
 * Wraps ProgressBar so callers start and stop the loading animation by switching indeterminate
 * mode on or off; no other state is kept.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading indicator.
 */
public class BallProgressBar extends ProgressBar {
    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBallAnimation() {
        setIndeterminate(true);
    }

    public void stopBallAnimation() {
        setIndeterminate(false);
    }
}

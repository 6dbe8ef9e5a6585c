/*
 * Animates the view's rotation to 90 degrees or back to 0 over 200 ms; a call made mid-animation
 * continues from the current angle.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Arrow that turns a quarter forward and back again.
 */
public class RotateMagazineImageView extends ImageView {

    public RotateMagazineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateForward() {
        animate().rotation(90).setDuration(200).start();
    }

    public void rotateBackward() {
        animate().rotation(0).setDuration(200).start();
    }
}

package com.torbedor.iReader.ui.fragment.base;

/**
 * Told when a fragment animation starts and ends, so that views may skip redraws meanwhile.
 */
public interface AnimationStateListener {
    void onAnimationStateChanged(boolean animating);
}

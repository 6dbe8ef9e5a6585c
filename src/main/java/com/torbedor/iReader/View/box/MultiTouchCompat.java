/*
 * Static pass-throughs to MotionEvent's pointer methods. getPointerId and findPointerIndex convert
 * between a pointer's index, which can shift as fingers lift, and its stable id.
 */
package com.torbedor.iReader.View.box;

import android.view.MotionEvent;

public class MultiTouchCompat {
    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }
}

package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * The picture gallery a page can hold. While one is shown, touches inside its area belong to it
 * (two fingers go to its zoom detector); a tap outside it or the back key close it, and a page
 * turn drops it.
 */
public class GalleryManager {
    private final LayoutCore mCore;
    private final ScaleGestureDetector mScaleDetector;
    private Rect mRect;

    public GalleryManager(Activity activity, LayoutCore core) {
        mCore = core;
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener());
    }

    /** Shows the gallery in rect (type 1 opens it, 2 turns its picture); the page is redrawn. */
    public void showGallery(Rect rect, int type, int index, int galleryId, boolean animate) {
        if (rect == null) {
            return;
        }
        mRect = new Rect(rect);
        mCore.onRefreshPage(animate);
    }

    /** Zoom of the shown gallery; null while none is shown. */
    public ScaleGestureDetector getMultiTouchDetector() {
        return mRect == null ? null : mScaleDetector;
    }

    public boolean canHandle(MotionEvent event) {
        return mRect != null && mRect.contains((int) event.getX(), (int) event.getY());
    }

    public boolean onSingleTouch(MotionEvent event) {
        if (mRect == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !canHandle(event)) {
            refresh();
            mCore.onRefreshPage(false);
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mRect != null && keyCode == KeyEvent.KEYCODE_BACK) {
            refresh();
            mCore.onRefreshPage(false);
            return true;
        }
        return false;
    }

    /** Drops the shown gallery. */
    public void refresh() {
        mRect = null;
    }
}

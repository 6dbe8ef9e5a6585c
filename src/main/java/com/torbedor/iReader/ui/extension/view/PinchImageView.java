/*
 * The picture is drawn through one Matrix. It is fitted to the view on show, pinches scale it
 * around the fingers' focus, drags move it, and a confirmed single tap dismisses it. Showing and
 * dismissing can run as a scale to or from the start position the caller gives, and the listener
 * hears both events. The caller sets the rect, start point, initial scale and animation flag
 * before the bitmap, so the show animation can use them.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Full-screen picture of a book page: it opens from the picture's place on the page, two fingers
 * zoom it, a tap closes it.
 */
public class PinchImageView extends ImageView {
    private onImageViewStateChangeListener mListener;
    private Rect mImageRect;
    /**
     * The picture's scale on the page. show compares it with the fit scale to start the animation
     * at that size.
     */
    private float mInitalScale = 1;
    private int mStartX;
    private int mStartY;
    private boolean mAnimationOnShow;
    private boolean mFirstFix = true;
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public interface onImageViewStateChangeListener {
        void onImageViewShow();

        void onImageViewDismiss();

        void onShareShow();

        void onShareHide();
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView draw with mMatrix, which the gestures change.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale adds to the current zoom, so pinch steps multiply: factors 1.1 then
                // 1.1 give 1.21.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the last position minus the current one, so they are
                // negated to move the picture with the finger.
                mMatrix.postTranslate(-dx, -dy);
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setonImageViewStateChangeListener(onImageViewStateChangeListener listener) {
        mListener = listener;
    }

    public void setImageViewRect(Rect rect) {
        mImageRect = rect;
    }

    public void setImageViewBgNinePath(Bitmap background) {
        // A null bitmap clears the background.
        setBackgroundDrawable(background == null ? null : new BitmapDrawable(getResources(), background));
    }

    public void setStartingPosition(int x, int y) {
        mStartX = x;
        mStartY = y;
    }

    public void setInitalScale(float scale) {
        mInitalScale = scale;
    }

    public void setisNeedAnimationOnShow(boolean animate) {
        mAnimationOnShow = animate;
    }

    /**
     * True: the next picture is fitted to the view and shown; false: it replaces the shown one at
     * the same zoom.
     */
    public void setIsFirstFix(boolean firstFix) {
        mFirstFix = firstFix;
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        if (mFirstFix && bm != null) {
            // Posted rather than run at once, so the fit uses the view's size after any pending
            // layout.
            post(new Runnable() {
                @Override
                public void run() {
                    show(bm);
                }
            });
        }
    }

    private void show(Bitmap bm) {
        // The smaller ratio keeps the whole picture visible. Example: a 1080x1920 view and a
        // 540x1200 bitmap give min(2.0, 1.6) = 1.6, so the picture is drawn at 864x1920 with 108
        // px on each side.
        float scale = Math.min((float) getWidth() / bm.getWidth(), (float) getHeight() / bm.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - bm.getWidth() * scale) / 2, (getHeight() - bm.getHeight() * scale) / 2);
        setImageMatrix(mMatrix);
        if (mAnimationOnShow && mImageRect != null && scale > 0) {
            // The animation starts at the page size relative to the fitted size: initial scale 0.4
            // and fit 1.6 give 0.25, which grows to 1 around the start point. The check scale > 0
            // keeps this division finite.
            float from = mInitalScale / scale;
            ScaleAnimation anim = new ScaleAnimation(from, 1, from, 1, mStartX, mStartY);
            anim.setDuration(250);
            startAnimation(anim);
        }
        if (mListener != null) {
            mListener.onImageViewShow();
        }
    }

    public void dismiss() {
        // Same condition as the show animation, so only an animated open closes with an animation.
        if (mAnimationOnShow && mImageRect != null) {
            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, mStartX, mStartY);
            anim.setDuration(200);
            // Fill-after keeps the picture shrunk to nothing until the listener is called 200 ms
            // later, the same length as the animation.
            anim.setFillAfter(true);
            startAnimation(anim);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDismissed();
                }
            }, 200);
        } else {
            onDismissed();
        }
    }

    private void onDismissed() {
        if (mListener != null) {
            mListener.onImageViewDismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Pan and tap detection are skipped while a pinch is in progress, so two-finger moves do
        // not also drag or count as a tap. Returning true keeps the view receiving the rest of
        // each gesture.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }
}

/*
 * startAnim records the cover bitmap, its size and the start point, then a 300 ms animator moves
 * progress from 0 to 1 and redraws on each step. endAnim runs from 1 back to 0 with the same
 * cover. onDraw maps progress to a rectangle between the cover's shelf rectangle and the whole
 * view, and stretches the bitmap into it. clearCache drops the bitmap, after which nothing is
 * drawn.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The opening book: the cover grows from its place on the shelf to the whole view, and shrinks
 * back when the book is closed.
 */
public class OpenBookView extends View {
    private Point mFirstPoint;
    private Bitmap mCover;
    private int mCoverWidth;
    private int mCoverHeight;
    private float mProgress;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RectF mRect = new RectF();

    public OpenBookView(Context context) {
        super(context);
    }

    public void setFirstPoint(Point point) {
        mFirstPoint = point;
    }

    public boolean isFirstPointSetted() {
        return mFirstPoint != null;
    }

    public void startAnim(Animator.AnimatorListener listener, Bitmap cover, int coverWidth, int coverHeight, int x, int y, String remark) {
        mCover = cover;
        mCoverWidth = coverWidth;
        mCoverHeight = coverHeight;
        // A point set earlier through setFirstPoint or a previous open wins over x and y, and it
        // stays for later opens.
        if (mFirstPoint == null) {
            mFirstPoint = new Point(x, y);
        }
        run(0, 1, listener);
    }

    public void endAnim(Animator.AnimatorListener listener, BookItem item) {
        run(1, 0, listener);
    }

    public void clearCache() {
        mCover = null;
        invalidate();
    }

    private void run(float from, float to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The caller's listener receives the animator's start and end callbacks.
        animator.addListener(listener);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCover == null || mCover.isRecycled() || mFirstPoint == null) {
            return;
        }
        float x = mFirstPoint.x;
        float y = mFirstPoint.y;
        // Each edge moves linearly: left from x to 0, top from y to 0, right from x+coverWidth to
        // the view width, bottom from y+coverHeight to the view height. Example: x 100, cover 60
        // wide, view 400 wide and progress 0.5 give left 50 and right 160 + 240*0.5 = 280.
        mRect.set(x - x * mProgress, y - y * mProgress, x + mCoverWidth + (getWidth() - x - mCoverWidth) * mProgress,
                y + mCoverHeight + (getHeight() - y - mCoverHeight) * mProgress);
        canvas.drawBitmap(mCover, null, mRect, mPaint);
    }
}

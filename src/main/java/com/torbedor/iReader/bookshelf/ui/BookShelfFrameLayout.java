package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import shelfevent.ShelfTapListener;

/**
 * Full-screen frame of an opened folder. A tap on its shadow, outside the folder's own views, goes
 * to the ShelfTapListener.
 */
public class BookShelfFrameLayout extends FrameLayout {

    private ShelfTapListener mTapListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public BookShelfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmIClickShadowAreaListener(ShelfTapListener listener) {
        mTapListener = listener;
    }

    /** While the folder name is edited the frame takes focus on a tap, which ends the edit. */
    public void setEditState(boolean editing) {
        setFocusableInTouchMode(editing);
    }

    /** A finger is down on the frame and has moved. */
    public boolean isDragging() {
        return mDragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !mDragging && mTapListener != null) {
            if (isFocusableInTouchMode()) {
                requestFocus();
            }
            mTapListener.onTap(this);
        }
        return true;
    }
}

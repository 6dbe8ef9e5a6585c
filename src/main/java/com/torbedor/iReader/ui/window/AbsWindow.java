/*
 * Base for full-page layers managed by a WindowControl: close and closeWithoutAnimation forward
 * the window id to the package-private mControl. Subclasses fill in build, onCloseAnimation,
 * getBottomView and the multi-window hook. onOpened and onClosed report the id to an optional
 * status listener. Every touch is consumed, and an ACTION_DOWN outside every visible child closes
 * the window.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Full-page layer shown by WindowControl over the activity. A touch outside its content closes
 * it.
 */
public abstract class AbsWindow extends RelativeLayout {
    public boolean isImmersive;
    public boolean mIsScreenPortrait = true;
    protected LayoutInflater mInflater;
    protected ListenerWindowStatus mListenerWindowStatus;
    /**
     * Null until assigned from within the package; while it is null, close and
     * closeWithoutAnimation do nothing.
     */
    WindowControl mControl;

    public AbsWindow(Context context) {
        this(context, null);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Fills the window; WindowControl calls it before showing the window.
     */
    public void build(int flags) {
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    protected void onOpened() {
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onOpened(getId());
        }
    }

    protected void onClosed() {
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }

    /**
     * Runs end once the window may be taken away.
     */
    protected void onCloseAnimation(Runnable end) {
        // The default has no animation and runs end at once.
        end.run();
    }

    public void close() {
        if (mControl != null) {
            mControl.dissmiss(getId());
        }
    }

    public void closeWithoutAnimation() {
        if (mControl != null) {
            mControl.remove(getId());
        }
    }

    public View getBottomView() {
        return null;
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    /**
     * The hit test uses child bounds in this layout's coordinates, inclusive at left and top and
     * exclusive at right and bottom. Invisible or gone children never count.
     */
    protected boolean contains(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) {
            close();
        }
        // Returning true for every event keeps touches from reaching the views below the window.
        return true;
    }
}

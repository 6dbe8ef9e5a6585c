/*
 * Wraps a single view in a FrameLayout that takes over the view's layout parameters and gives the
 * view match-parent ones. Saving and restoring state stop at this container, so the child
 * subtree's state is neither frozen nor thawed. While onAnimationStateChanged reports an
 * animation, invalidation requests from the child are dropped here. When it reports the end, the
 * child and the container are invalidated on the next animation frame to repaint what was skipped.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 包裹一个子View的容器:
 * 只保存/恢复自身的状态,子View的状态不随之保存和恢复;
 * 动画期间不向上传递子View的重绘请求
 */
public class WrapNoSaveStateFrameLayout extends FrameLayout implements AnimationStateListener {
    private boolean animating = false;

    /**
     * The child's own params object moves to the wrapper, or match-parent on both axes if it had
     * none; addView throws if the child already has a parent.
     */
    public static ViewGroup wrap(View child) {
        WrapNoSaveStateFrameLayout wrap = new WrapNoSaveStateFrameLayout(child.getContext());
        ViewGroup.LayoutParams paramsCopy = child.getLayoutParams();
        if (paramsCopy == null) {
            paramsCopy = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        wrap.setLayoutParams(paramsCopy);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        child.setLayoutParams(params);

        wrap.addView(child);
        return wrap;
    }

    public WrapNoSaveStateFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // A null return stops the dirty region from climbing to ancestors, so nothing above
        // repaints for it.
        return animating ? null : super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void onAnimationStateChanged(boolean animating) {
        this.animating = animating;
        if (!this.animating) {
            // Only the first child is invalidated; wrap adds exactly one.
            if (getChildCount() > 0) {
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}

/*
 * Lets the user reorder channels in a grid. A long press on an editable item turns on delete mode
 * and starts a drag. While dragging, each move over another editable item moves the channel in the
 * adapter, and the drag follows it. Lifting or cancelling ends the drag but leaves delete mode on.
 * While items animate to another grid, touches are intercepted and long presses ignored, and one
 * chosen position can be drawn above the rest.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.adapter.MyChannelAdapter;

/**
 * 我的频道网格：长按进入编辑并拖动排序
 */
public class DraggableGridView extends MoreChannelGridView {

    private boolean mDeleteMode;
    private boolean mDragging;
    private boolean mToOtherGridAnimating;
    /**
     * Adapter position of the dragged item, updated after each move so that the next move starts
     * from it.
     */
    private int mDragPosition = INVALID_POSITION;
    private int mDrawingTopPosition = INVALID_POSITION;
    private OnEditStateChangedListener mEditStateListener;
    private OnDragHappenedListener mDragListener;

    public interface OnEditStateChangedListener {
        void onEditStateChanged(boolean isEditing);
    }

    public interface OnDragHappenedListener {
        void onDragHappened(boolean isHappen);

        void onItemMoved(int position);
    }

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose channel is not editable cannot start a drag, and returning false
                // leaves the long press unconsumed.
                if (mToOtherGridAnimating || !getMyAdapter().getChannel(position).isEditable) {
                    return false;
                }
                setDeleteMode(true);
                mDragging = true;
                mDragPosition = position;
                return true;
            }
        });
    }

    private MyChannelAdapter getMyAdapter() {
        return (MyChannelAdapter) getAdapter();
    }

    public boolean isDeleteMode() {
        return mDeleteMode;
    }

    /**
     * Only a real change notifies the listener, so repeated calls with the same value stay silent.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (mDeleteMode != deleteMode) {
            mDeleteMode = deleteMode;
            if (mEditStateListener != null) {
                mEditStateListener.onEditStateChanged(deleteMode);
            }
        }
    }

    public void refreshEditState() {
        invalidateViews();
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void setDrawingTopPosition(int position) {
        mDrawingTopPosition = position;
    }

    public void setIsToOtherGridAnimating(boolean animating) {
        mToOtherGridAnimating = animating;
        // The top-drawn position is cleared when the animation ends, which returns the grid to
        // normal drawing order.
        if (!animating) {
            mDrawingTopPosition = INVALID_POSITION;
        }
    }

    public void setOnEditStateChangedListener(OnEditStateChangedListener listener) {
        mEditStateListener = listener;
    }

    public void setOnDragHappenedListener(OnDragHappenedListener listener) {
        mDragListener = listener;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Converts the adapter position to a child index, since children exist only for visible
        // rows.
        int top = mDrawingTopPosition - getFirstVisiblePosition();
        // Outside the visible children, the default order is kept. Otherwise, with 5 children and
        // top 2 for example, the order is 0, 1, 3, 4, 2.
        if (top < 0 || top >= childCount) {
            return i;
        }
        // 指定项最后绘制，其余项依次前移
        return i == childCount - 1 ? top : (i >= top ? i + 1 : i);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes touches away from the children while items animate to the other grid.
        return mToOtherGridAnimating || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag started by a long press, the grid handles touches as usual, so scrolling
        // and clicks still work.
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Moves only onto an editable channel at a different position. For example,
                // dragging from 3 over 1 calls moveChannel(3, 1), and the drag then continues from
                // 1.
                if (position != INVALID_POSITION && position != mDragPosition && getMyAdapter().getChannel(position).isEditable) {
                    getMyAdapter().moveChannel(mDragPosition, position);
                    mDragPosition = position;
                    if (mDragListener != null) {
                        mDragListener.onDragHappened(true);
                        mDragListener.onItemMoved(position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag but leaves delete mode on, which stays until setDeleteMode(false).
                mDragging = false;
                mDragPosition = INVALID_POSITION;
                break;
        }
        // Every event is consumed during a drag, so the grid does not scroll while an item is
        // being moved.
        return true;
    }
}

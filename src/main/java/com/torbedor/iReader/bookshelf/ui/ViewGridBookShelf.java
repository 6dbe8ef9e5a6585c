package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;

import shelf.IGridFolderDismissListener;
import shelfevent.LongClickListener;
import shelflistener.INotifyListener;

/**
 * The shelf grid of BookImageViews. A click on a cell goes to the BookClickListener with action 0,
 * a long click to the LongClickListener, and the end of that press to the fragment.
 */
public class ViewGridBookShelf extends GridView implements IGridFolderDismissListener {

    public interface DrawCompleteListener {
        void onDrawComplete();
    }

    /** A folder opened inside the grid, null while none is. */
    public View folderLayout;
    public boolean folderClosing;
    public int mFolderIndex = -1;

    protected BookShelfFragment mFragment;
    private DrawCompleteListener mDrawListener;
    private BookClickListener mClickListener;
    private LongClickListener mLongClickListener;
    private INotifyListener mNotifyListener;
    private ViewShelfHeadParent mHeadParent;
    private int mDefaultPaddingTop;
    /** The cell of the long press while its finger is down. */
    private View mPressedView;

    public ViewGridBookShelf(Context context) {
        this(context, null);
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shelf's title bar lies over the grid's top: at rest the first row starts below it.
        mDefaultPaddingTop = getResources().getDimensionPixelOffset(R.dimen.bookshelf_titlebar_height)
                + getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
        setPadding(getPaddingLeft(), mDefaultPaddingTop, getPaddingRight(), getPaddingBottom());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mClickListener != null) {
                    mClickListener.onBookClick(view, 0);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mLongClickListener == null || !(view instanceof BookImageView)) {
                    return false;
                }
                mLongClickListener.onLongClick((BookImageView) view, position);
                mPressedView = view;
                return true;
            }
        });
    }

    public void setBookShelfFragment(BookShelfFragment fragment) {
        mFragment = fragment;
    }

    public void setIdrawCompleteListener(DrawCompleteListener listener) {
        mDrawListener = listener;
    }

    public void setOnBookItemClickListener(BookClickListener listener) {
        mClickListener = listener;
    }

    public void setmILongClickListener(LongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setiNotifyListener(INotifyListener listener) {
        mNotifyListener = listener;
    }

    public void setHeadParent(ViewShelfHeadParent headParent) {
        mHeadParent = headParent;
    }

    /** Makes this grid the one the fragment tells when its folder is dismissed. */
    public void setIGridFolderDismissListener() {
        if (mFragment != null) {
            mFragment.setFolderDismissListener(this);
        }
    }

    @Override
    public void onDismiss(int type) {
        resetFolderState();
        if (mNotifyListener != null) {
            mNotifyListener.onNotify();
        }
    }

    public void resetFolderState() {
        mFolderIndex = -1;
        folderClosing = false;
    }

    /** The cells read the mode from BookShelfModeManager when they are bound again. */
    public void setEditMode(boolean editMode) {
        invalidateViews();
    }

    /** A folder cell by its name, among the cells on screen. */
    public BookImageView findFolderView(String name) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView && ((BookImageView) child).isFolder
                    && name != null && name.equals(((BookImageView) child).folderName)) {
                return (BookImageView) child;
            }
        }
        return null;
    }

    public void setFolderInfo(BookShelfItem item, BookDragView dragView) {
        folderClosing = true;
    }

    public int getDefaultPaddingTop() {
        return mDefaultPaddingTop;
    }

    public void setPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /** How far the head is pulled open above the grid. */
    public int getHeaderOffset() {
        return mHeadParent == null ? 0 : -mHeadParent.getScrollY();
    }

    public boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    public void scrollToChild(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    public void refreshTheme() {
        invalidateViews();
    }

    /** The finger of a long press lifts: the fragment hears over which other cell, if any. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedView = null;
        } else if (mPressedView != null && mFragment != null
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int position = action == MotionEvent.ACTION_UP ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
            View target = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            boolean other = target instanceof BookImageView && target != mPressedView;
            mPressedView = null;
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            mFragment.onBookDragEnd(other ? (BookImageView) target : null);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDrawListener != null) {
            mDrawListener.onDrawComplete();
        }
    }
}

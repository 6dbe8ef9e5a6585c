package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;

import shelfevent.ClassNameListener;
import shelfevent.DragEndListener;

/**
 * The grid of one folder's books, a page of the folder pager.
 */
public class ViewGridFolder extends ViewGridBookShelf {

    private String mClassName;
    private ClassNameListener mClassNameListener;
    private DragEndListener mDragEndListener;

    public ViewGridFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmClassName(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setiNotifyListener(ClassNameListener listener) {
        mClassNameListener = listener;
    }

    public void setIDismissFolderLitener(DragEndListener listener) {
        mDragEndListener = listener;
    }

    /** Books of this folder that are selected. */
    public int getSelectedCount() {
        int count = 0;
        if (getAdapter() instanceof FolderAdapter) {
            for (BookShelfItem item : ((FolderAdapter) getAdapter()).getBookList()) {
                if (BookShelfModeManager.getInstance().getSelectedMap().containsKey(item.fileSize)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A reused page starts at its top with no folder state. */
    public void resetView() {
        resetFolderState();
        setSelection(0);
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The picture of a book while it is dragged over the shelf.
 */
public class BookDragView extends ImageView {

    /** Set once the book has been dropped into a folder. */
    public boolean isInFolder;

    public BookDragView(Context context) {
        super(context);
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The area above the shelf grid (sign-in and reading time); ViewShelfHeadParent scrolls it in.
 */
public class ViewHeadLayout extends FrameLayout {

    public ViewHeadLayout(Context context) {
        super(context);
    }
}

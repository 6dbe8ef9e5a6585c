package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of ideas in the idea popup of the reader.
 */
public class IdeaListView extends ListView {

    public IdeaListView(Context context) {
        super(context);
    }

    public IdeaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.torbedor.iReader.ui.view.themeDetail;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Stops the gallery with a picture in its middle; attach shows the current position.
 */
public class GallerySnapHelper extends LinearSnapHelper {

    private int mCurrentPosition;

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public void attach(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
        recyclerView.scrollToPosition(mCurrentPosition);
    }
}

package com.torbedor.iReader.View.box.listener;

import android.view.View;

public interface ListenerSeek {
    /**
     * The value was chosen (drag released or step done).
     */
    void onSeek(View seekLine, int value, int max);

    /**
     * The shown value changed, while dragging too.
     */
    void adjust(View seekLine, int value, int max);
}

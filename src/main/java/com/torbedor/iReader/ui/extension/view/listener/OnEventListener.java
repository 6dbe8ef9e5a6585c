package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A button of a button group was clicked; data is the value bound to that button.
 */
public interface OnEventListener {
    void onGroupItemClick(View group, CharSequence text, int index, Object data);
}

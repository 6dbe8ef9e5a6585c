/*
 * Callback reporting a seek change on a view, with a float progress value.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

public interface ListenerChangeSeek {
    void onChangeSeek(View view, float progress);
}

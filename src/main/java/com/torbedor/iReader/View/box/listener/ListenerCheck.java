/*
 * Callback for a view whose checked state changed, given the new state.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

public interface ListenerCheck {
    void onCheck(View view, boolean isChecked);
}

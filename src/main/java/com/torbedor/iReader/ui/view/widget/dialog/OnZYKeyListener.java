/*
 * Key callback that receives the ZYDialog itself; returning true consumes the key.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.KeyEvent;

public interface OnZYKeyListener {
    boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event);
}

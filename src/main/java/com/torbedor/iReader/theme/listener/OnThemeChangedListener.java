/*
 * Implemented by views and activities that reapply their look when the skin changes.
 */
package com.torbedor.iReader.theme.listener;

public interface OnThemeChangedListener {
    void onThemeChanged(boolean isChanged);
}

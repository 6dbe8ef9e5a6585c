/*
 * Callback interface that receives a refresh on or off flag through one method.
 */
package com.torbedor.iReader.online.ui;

public interface RefreshStateListener {
    void onRefreshStateChanged(boolean refresh);
}

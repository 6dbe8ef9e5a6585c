/*
 * Callback for a finished share; Share.shareBook hands it to an ActivityBase host through
 * setOnShareListener.
 */
package com.torbedor.iReader.Platform.Share;

public interface OnShareSuccessListener {
    void onShareSuccesss();
}

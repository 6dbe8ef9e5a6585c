/*
 * Receives an activity result for a pending share; Share stores one in mBase and exposes it
 * through getmBase.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Intent;

/**
 * 需要接收Activity结果的分享
 */
public interface ShareResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

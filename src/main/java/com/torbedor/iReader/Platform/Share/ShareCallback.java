/*
 * ShareStatus for book-list shares: it keeps the failure toast and, on success, records a
 * "share_suc" event for "bklist".
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 书单分享回调
 */
public class ShareCallback extends ShareStatus {

    @Override
    public void onShareStatus(ShareEnum type, int status) {
        super.onShareStatus(type, status);
        if (status == STATUS_SUCCESS) {
            BEvent.event("share_suc", "bklist");
        }
    }
}

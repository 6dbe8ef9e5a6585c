/*
 * Base share-result callback with three outcome codes. Only a failure produces a toast, and
 * ShareCallback and ShareStatusCallback call super to keep it.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

/**
 * 分享结果回调
 */
public class ShareStatus {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_CANCEL = 2;

    public void onShareStatus(ShareEnum type, int status) {
        if (status == STATUS_FAIL) {
            APP.showToast(R.string.online_share_fail);
        }
    }
}

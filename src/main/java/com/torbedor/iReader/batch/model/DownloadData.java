package com.torbedor.iReader.batch.model;

import java.io.Serializable;

/** An entry of the download pages; mCheckStatus is its check box: 0 unchecked, 1 checked, 2 disabled. */
public class DownloadData implements Serializable {
    public int mCheckStatus;

    public int getCheckedStatus() {
        return mCheckStatus;
    }

    public void setCheckStatus(int status) {
        mCheckStatus = status;
    }
}

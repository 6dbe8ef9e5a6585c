package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.text.TextUtils;

/** An image put in the editor: the local file, and the addresses the server gave it. */
public class ImgInsertInfo {
    public String mLocalPath;
    public String mCircleId;
    public String showImgurl;
    public String saveImgurl;
    public int width;
    public int height;

    public boolean isUploaded() {
        return !TextUtils.isEmpty(showImgurl) && !TextUtils.isEmpty(saveImgurl);
    }
}

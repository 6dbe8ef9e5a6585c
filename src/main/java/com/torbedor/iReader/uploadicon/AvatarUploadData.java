package com.torbedor.iReader.uploadicon;

import android.text.TextUtils;

/**
 * 头像与头像框
 */
public class AvatarUploadData {
    public String frameUrl = "";
    /** 头像框到期时间（毫秒），0 为长期有效 */
    public long frameExpire;

    public boolean isFrameValid() {
        return !TextUtils.isEmpty(frameUrl) && (frameExpire == 0 || frameExpire > System.currentTimeMillis());
    }
}

package com.torbedor.iReader.uploadicon;

/**
 * 当前佩戴的头像框，取自AvatarUploadManager
 */
public class AvatarFrameManager {

    private static final AvatarFrameManager sInstance = new AvatarFrameManager();

    public static AvatarFrameManager getInstance() {
        return sInstance;
    }

    public AvatarUploadData getCurrentFrame() {
        return AvatarUploadManager.getInstance().getDefaultAvatar();
    }
}

package com.torbedor.iReader.Platform.Share;

/**
 * 分享卡片编辑监听
 */
public interface ShareEditListener {
}

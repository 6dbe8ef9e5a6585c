/*
 * Share platforms; the ordinal also serves as the share-type index used by UIShare and
 * ShareUtil.getShareType.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 分享方式
 */
public enum ShareEnum {
    WEIXIN, WEIXIN_FRIENDS, WEIBO, QQ, QQ_ZONE, OTHER, NOTE
}

package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * 头像编辑页（系统栏按锁屏页的方式处理）
 */
public class ActivityUploadIconEdit extends ActivityBase {
}

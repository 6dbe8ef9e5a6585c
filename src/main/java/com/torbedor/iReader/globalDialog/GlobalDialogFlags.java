/*
 * Holds one static flag, false until some caller sets it.
 */
package com.torbedor.iReader.globalDialog;

/**
 * 全局弹窗的显示状态
 */
public class GlobalDialogFlags {
    public static boolean isShowingHintGuideInBook;
}

/*
 * Single callback carrying the new width w and height h.
 */
package com.torbedor.iReader.read.ui;

/**
 * 尺寸变化回调
 */
public interface OnSizeChangedListener {

    public void onSizeChanged(int w, int h);

}

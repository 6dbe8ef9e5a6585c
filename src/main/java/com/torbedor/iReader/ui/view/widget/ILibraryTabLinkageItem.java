/*
 * Scrolling content that exposes its offset and reports scrolls to a listener.
 */
package com.torbedor.iReader.ui.view.widget;

/**
 * 书城频道中与头部收起联动的滚动内容
 */
public interface ILibraryTabLinkageItem {
    int getCustomScrollY();

    void setOnScrollChangedListener(OnScrollChangedListener listener);
}

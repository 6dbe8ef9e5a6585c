/*
 * Callback for each scroll step of linked content, carrying the source view and the deltas.
 */
package com.torbedor.iReader.ui.view.widget;

/**
 * dx、dy 都为 -1 表示请求展开头部
 */
public interface OnScrollChangedListener {
    void onScrollChanged(ILibraryTabLinkageItem v, int dx, int dy);
}

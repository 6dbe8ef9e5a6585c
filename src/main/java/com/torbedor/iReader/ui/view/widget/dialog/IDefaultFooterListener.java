package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Dialog button events: 11 right (confirm), 12 left (cancel), 13 middle, 1 closed without a
 * button.
 */
public interface IDefaultFooterListener {
    void onEvent(int which, Object obj);
}

package com.torbedor.iReader.ui.extension.dialog;

/**
 * Older dialog callback: doType 1 a button, 2 closed; yesNo true for confirm; btnType 0 confirm,
 * 1 cancel.
 */
public interface ListenerDialogEvent {
    void onEvent(int doType, boolean yesNo, Object extInfo, int btnType);
}

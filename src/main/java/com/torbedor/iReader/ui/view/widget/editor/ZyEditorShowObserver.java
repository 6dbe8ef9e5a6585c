package com.torbedor.iReader.ui.view.widget.editor;

/**
 * Told when an editor opens.
 */
public class ZyEditorShowObserver {
    public static void onEditorShow() {
        // Nothing in the app waits for an editor to open.
    }
}

package com.torbedor.iReader.ui.view.widget.editor.emot;

import com.torbedor.iReader.plugin.PluginRely;

public class EmotUtil {
    /** The editor takes the screen's width. */
    public static int getEditorWidth() {
        return PluginRely.getDisplayWidth();
    }
}

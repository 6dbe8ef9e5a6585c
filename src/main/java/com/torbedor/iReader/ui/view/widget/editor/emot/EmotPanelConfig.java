package com.torbedor.iReader.ui.view.widget.editor.emot;

import com.torbedor.iReader.tools.Util;

public class EmotPanelConfig {
    /**
     * Height of the emoji panel where the keyboard height does not apply.
     */
    public static int defaultPanelHeight = Util.dipToPixel2(260);
}

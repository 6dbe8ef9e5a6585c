/*
 * Four columns with 10 dp spacing, converted to pixels once when the class loads. The spacing
 * fields are public and can be changed.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 频道网格：4列，行列间距
 */
public class ChannelGridDimens {
    public static final int COLUMNS = 4;
    public static int horizontalSpacing = Util.dipToPixel2(APP.getAppContext(), 10);
    public static int verticalSpacing = Util.dipToPixel2(APP.getAppContext(), 10);
}

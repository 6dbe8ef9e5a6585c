package com.torbedor.iReader.read.Config;

/** Page margins in inches: left and right, top and bottom. */
public class LayoutConfig {
    public static final float defaultLeftPadding = 0.2f;
    public static final float defaultTopPadding = 0.15f;
    static final String USER = "user";

    public float paddingLeft;
    public float paddingTop;

    LayoutConfig(float paddingLeft, float paddingTop) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
    }

    /** Built-in layouts are "layout_1" to "layout_3"; "user" holds the reader's own margins. */
    public static LayoutConfig getById(String id, int pageMode) {
        Config_Read c = ConfigMgr.getInstance().getReadConfig();
        if (USER.equals(id)) return new LayoutConfig(c.mPaddingLR, c.mPaddingTB);
        if ("layout_1".equals(id)) return new LayoutConfig(0.1f, 0.1f);
        if ("layout_3".equals(id)) return new LayoutConfig(0.3f, 0.25f);
        return new LayoutConfig(defaultLeftPadding, defaultTopPadding);
    }
}

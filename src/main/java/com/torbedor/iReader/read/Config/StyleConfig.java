package com.torbedor.iReader.read.Config;

/** Line and paragraph spacing, in parts of the font size. */
public class StyleConfig {
    public static final float defaultLineSpace = 0.2f;
    public static final float defaultSectSpace = 0.5f;
    static final String USER = "user";

    public float lineSpace;
    public float sectSpace;

    StyleConfig(float lineSpace, float sectSpace) {
        this.lineSpace = lineSpace;
        this.sectSpace = sectSpace;
    }

    /** Built-in styles are "style_1" to "style_3"; "user" holds the reader's own spacing. */
    public static StyleConfig getById(String id) {
        Config_Read c = ConfigMgr.getInstance().getReadConfig();
        if (USER.equals(id)) return new StyleConfig(c.mLineSpace, c.mSectSpace);
        if ("style_1".equals(id)) return new StyleConfig(0.1f, 0.3f);
        if ("style_3".equals(id)) return new StyleConfig(0.4f, 0.8f);
        return new StyleConfig(defaultLineSpace, defaultSectSpace);
    }
}

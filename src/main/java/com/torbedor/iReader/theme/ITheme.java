/*
 * Contract of a skin: choosing the skin name, looking up colors and overriding single drawables,
 * which AbsTheme implements.
 */
package com.torbedor.iReader.theme;

import android.graphics.drawable.Drawable;

/**
 * 皮肤
 */
public interface ITheme {
    String DEFAULT_SKIN_NAME = "Default";
    String WHITE_SKIN_NAME = "White";

    void initVersion(String skinName);

    boolean isCurrDefaultSkin(String skinName);

    int loadColor(int resId);

    Drawable theme(int resId);
}

package com.torbedor.iReader.read.Config;

import android.graphics.Color;

/** The custom theme ("theme_user"): the reader's own background and font colour. */
public class UserConfigStore {
    public int bgColor = Color.WHITE;
    public int fontColor = Color.BLACK;
    public String bgImage;
    public boolean useBgImage;
}

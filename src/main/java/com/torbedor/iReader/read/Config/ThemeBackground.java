package com.torbedor.iReader.read.Config;

/** A background picture the reader can choose for the custom theme. */
public class ThemeBackground {
    public String bgImage;

    public ThemeBackground(String bgImage) {
        this.bgImage = bgImage;
    }
}

package com.torbedor.iReader.read.Config;

/** One entry of the theme, style or layout lists; themes also carry their colours. */
public class ThemeSummary {
    public String themeName;
    public int bgColor;
    public int fontColor;

    public ThemeSummary(String themeName, int bgColor, int fontColor) {
        this.themeName = themeName;
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }
}

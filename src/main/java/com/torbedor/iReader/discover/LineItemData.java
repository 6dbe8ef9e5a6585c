package com.torbedor.iReader.discover;

/**
 * A row of the discover tab: title, icon (an image url, else the drawable resId), the page it
 * opens and its focus mark.
 */
public class LineItemData {
    public String title;
    public String icon;
    public int resId;
    public String url;
    public FocusStyle focus;

    /**
     * The mark on a row: "focus_style_3" a red point, "focus_style_4" the text on the right; it
     * goes once the row has been opened.
     */
    public static class FocusStyle {
        public boolean visible = true;
        public String style;
        public String text;
    }
}

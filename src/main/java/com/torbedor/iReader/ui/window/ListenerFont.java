/*
 * Callback for font, font size, layout direction and language changes, and for opening settings.
 */
package com.torbedor.iReader.ui.window;

public interface ListenerFont {
    boolean changeHVLayout(boolean isVertical);

    boolean changeLanguage(boolean isTrad);

    void gotoSettings();

    void onChangeFont(String name);

    void onChangeFontSize(int size);

    void tryLoadFont();
}

/*
 * ThemeManager.setThemeMode calls start first, then either success or fail.
 */
package com.torbedor.iReader.theme.listener;

public interface ThemeChangeListener {
    void onThemeChangeStart();

    void onThemeChangeSuccess();

    void onThemeChangeFail();
}

package com.torbedor.iReader.ui.view.bookCityWindow;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

/**
 * The tip pointing at the book store shows only when there is a store tab.
 */
public class CityWindowConfig {

    public static boolean isEnabled() {
        return MainTabConfig.TAB_COUNT > MainTabConfig.TAB_STORE;
    }
}

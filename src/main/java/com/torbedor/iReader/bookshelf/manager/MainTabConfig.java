/*
 * Defines the four main bottom tabs and builds their fragments. getTabs lazily builds and caches
 * one static list of BookStoreBottomTab entries, and each entry's position and type match the TAB_
 * constants 0 to 3. currentTab records the selected tab for the isXxxTab checks and starts at
 * TAB_NONE. createFragment picks a built-in fragment for a tab type and then prefers a plugin
 * fragment registered for that fragment's class name.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainTabConfig {
    private static List<BookStoreBottomTab> tabs;
    /**
     * Computed during class initialization by building the list, so it is 4. An explicit
     * initializer on tabs placed after this line would overwrite the list built here.
     */
    public static final int TAB_COUNT = getTabs().size();
    /**
     * These indices equal both the order in which getTabs adds entries and each entry's type, so
     * one value serves for the list and for createFragment.
     */
    public static final int TAB_SHELF = 0;
    public static final int TAB_STORE = 1;
    public static final int TAB_DISCOVER = 2;
    public static final int TAB_MINE = 3;

    public static final int TAB_DEFAULT = TAB_SHELF;
    /**
     * TAB_NONE lies outside the list indices, and currentTab starts there, so every isXxxTab check
     * returns false until a caller stores a tab.
     */
    public static final int TAB_NONE = -1;

    /**
     * 当前的主Tab位置
     */
    public static int currentTab = TAB_NONE;

    public MainTabConfig() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Builds the list once and returns the same mutable list on every later call, so any change a
     * caller makes to it is seen everywhere.
     */
    public static List<BookStoreBottomTab> getTabs() {
        if (tabs != null) return tabs;
        tabs = new ArrayList<>();

        BookStoreBottomTab shelf = new BookStoreBottomTab();
        shelf.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        shelf.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        shelf.tabName = R.string.tab_bookshelf;
        // The shelf and store entries share the homepage URL.
        shelf.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        shelf.type = 0;
        tabs.add(shelf);

        BookStoreBottomTab libraryTab = new BookStoreBottomTab();
        libraryTab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        libraryTab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        libraryTab.tabName = R.string.tab_bookstore;
        libraryTab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        libraryTab.type = 1;
        tabs.add(libraryTab);


        BookStoreBottomTab destoryTab = new BookStoreBottomTab();
        destoryTab.tabIconNormal = R.drawable.main_tab_icon_discover_n_new;
        destoryTab.tabIconSelected = R.drawable.main_tab_icon_discover_p_new;
        destoryTab.tabName = R.string.tab_discover;
        // The discover and mine entries set no tabUrl, leaving it null.
        destoryTab.type = 2;
        tabs.add(destoryTab);


        BookStoreBottomTab mineTab = new BookStoreBottomTab();
        mineTab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        mineTab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        mineTab.tabName = R.string.tab_me;
        mineTab.type = 3;
        tabs.add(mineTab);

        return tabs;
    }

    /**
     * These checks only compare currentTab with the constants, so they reflect whatever a caller
     * last stored there.
     */
    public static boolean isShelfTab() {
        return currentTab == TAB_SHELF;
    }

    public static boolean isStoreTab() {
        return currentTab == TAB_STORE;
    }

    public static boolean isDiscoverTab() {
        return currentTab == TAB_DISCOVER;
    }

    public static boolean isMineTab() {
        return currentTab == TAB_MINE;
    }

    /**
     * Any type other than 0, 1 or 2, including TAB_NONE, yields the mine fragment. For type 2 the
     * default is itself a plugin fragment for the rank URL when one is available, with
     * DiscoverFragment as the fallback.
     */
    public static BaseFragment createFragment(int type) {
        BaseFragment baseFragment;
        switch (type) {
            case TAB_SHELF:
                baseFragment = new BookShelfFragment();
                break;
            case TAB_STORE:
                baseFragment = new BookLibraryFragment();
                break;
            case TAB_DISCOVER:
                String url = URL.URL_ONLINE_RANK;
                // channelName receives the literal tag given here.
                Bundle bundle = buildTabBundle(url, "排行");
                baseFragment = DynamicPluginLauncher.createFragment(url, bundle);
                // If no plugin fragment is returned for the rank URL, the discover list is shown.
                if (baseFragment == null) baseFragment = new DiscoverFragment();
                break;
            default:
                baseFragment = new MineFragment();
                break;
        }

        // 尝试获取各个tab的插件fragment
        BaseFragment target = DynamicPluginLauncher.createFragment(DynamicPluginLauncher.getPluginUrl(baseFragment.getClass().getName()), baseFragment.getArguments());
        // The lookup is keyed on the class name of whatever the switch produced, so for type 2 a
        // plugin fragment from the first lookup is looked up again under its own class name.
        return target != null ? target : baseFragment;
    }

    /**
     * 构建fragment bundle
     */
    private static Bundle buildTabBundle(String url, String tag) {
        // Every bundle gets the same fixed set of boolean keys; only channelName and url depend on
        // the arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", true);
        bundle.putBoolean("isShow", true);
        bundle.putBoolean("isShowTitleBar", false);
        bundle.putBoolean("isShowLeftBtn", false);
        bundle.putBoolean("isAddPaddingTop", true);
        bundle.putBoolean("isShowBackground", true);
        bundle.putBoolean("hideRightIcon", true);
        bundle.putBoolean("isHomePage", true);
        bundle.putString("channelName", tag);
        bundle.putBoolean("loadDataOnVisible", true);
        // The channel-visit marker is joined with '&', so the result is well formed only when
        // appendURLParam leaves a query string on the URL.
        bundle.putString("url", URL.appendURLParam(url) + "&pca=channel-visit");

        return bundle;
    }

    /**
     * Serializable description of one bottom tab: drawable ids for the normal and selected icons,
     * a string resource id for the name, an optional URL and the type used as the tab index.
     */
    public static class BookStoreBottomTab implements Serializable {
        public int tabIconNormal;
        public int tabIconSelected;
        public String tabUrl;
        public int tabName;
        public int type;

        public BookStoreBottomTab() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}

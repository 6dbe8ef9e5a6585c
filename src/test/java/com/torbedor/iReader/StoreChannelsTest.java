/*
 * Registers three store channels, two marked true and one false, starts the app, opens the store
 * tab and waits for the channel strip to show two names. It then selects the second channel and
 * looks for its URL among the last loads of every web view in the tree, collected by loadedUrls.
 * Next it opens the category page as the new top cover fragment, checks its URL and closes it.
 * Last it taps the search box, which must raise the toast saying the plugin is not installed.
 */
package com.torbedor.iReader;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apiserver.StoreApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The store's channels come from the server's channel navigation; a channel and the category
 * page load their pages, and the search box takes the search plugin's path.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreChannelsTest {

    @Test
    public void channelsFromServerOpenTheirPages() throws Exception {
        StoreApi store = ApiServer.start().api(StoreApi.class);
        store.addChannel("home", "精选", URL.URL_ONLINE_HOMEPAGE, true);
        store.addChannel("boy", "男生", URL.URL_ONLINE_HOMEPAGE + "&ch=boy", true);
        store.addChannel("comic", "漫画", URL.URL_ONLINE_HOMEPAGE + "&ch=comic", false);

        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_STORE);
        View view = null;
        // view is read again each round because the fragment's view can still be null early on.
        // The loop ends after 50 rounds or once the strip holds two texts.
        for (int i = 0; i < 50 && (view == null || Texts.of(view.findViewById(R.id.channel_strip)).size() < 2); i++) {
            Thread.sleep(50);
            MainScreen.idle(200);
            view = tabs.getCurrentFragment().getView();
        }
        assertEquals(Arrays.asList("精选", "男生"), Texts.of(view.findViewById(R.id.channel_strip)));

        ((BookLibraryFragment) tabs.getCurrentFragment()).selectChannel(1);
        MainScreen.idle(1000);
        assertTrue(loadedUrls(view).toString(), loadedUrls(view).toString().contains("&ch=boy"));

        view.findViewById(R.id.tv_category).performClick();
        MainScreen.idle(1000);
        // The category page must be the new top cover fragment, or the cast fails.
        WebFragment category = (WebFragment) main.getCoverFragmentManager().getTopFragment();
        // Only the first URL found, depth first, is checked.
        assertTrue(loadedUrls(category.getView()).get(0).startsWith(URL.URL_ONLINE_CATEGORY));
        main.getCoverFragmentManager().finishFragmentWithAnimation(category);
        MainScreen.idle(1000);

        view.findViewById(R.id.et_search_input_view).performClick();
        MainScreen.idle(100);
        // The expected text comes from the app's own string resource rather than a literal.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.svc_plugin_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the tree depth first. A web view adds its own last URL if it has one, and each child's
     * list is appended after it, so a parent comes before its children. A view with neither yields
     * an empty list; WebView is itself a ViewGroup, so its children are walked too.
     */
    private static List<String> loadedUrls(View view) {
        List<String> urls = new ArrayList<String>();
        if (view instanceof WebView && Shadows.shadowOf((WebView) view).getLastLoadedUrl() != null) {
            urls.add(Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            urls.addAll(loadedUrls(((ViewGroup) view).getChildAt(i)));
        }
        return urls;
    }
}

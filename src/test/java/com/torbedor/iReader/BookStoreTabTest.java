package com.torbedor.iReader;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The store tab without the company's server: the built-in home channel, whose page shows its
 * failure notice when the web view can't reach the host, and reloads when its tab is tapped again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTabTest {

    @Test
    public void storeShowsHomeChannelAndItsFailurePage() throws Exception {
        MainTabFragment tabs = (MainTabFragment) MainScreen.start().getCoverFragmentManager().getTopFragment();
        WebView web = MainScreen.store(tabs);
        View store = ((BookLibraryFragment) tabs.getCurrentFragment()).getView();
        View strip = store.findViewById(R.id.channel_strip);
        assertTrue(Texts.of(strip).contains("精选"));
        // the store's fixed channel tabs share the strip's whole width
        assertEquals(strip.getWidth(), ((ViewGroup) strip).getChildAt(0).getWidth());

        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains(".example/zybook/u/p/book.php?") && url.contains("key=4B4"));
        String error = RuntimeEnvironment.getApplication().getString(R.string.tip_online_internet_error);
        assertFalse(Texts.of(store).contains(error));

        // What the device's web view reports for a host that can't be reached.
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(web, url);
        MainScreen.idle(100);
        assertTrue(Texts.of(store).contains(error));

        // The Store tab tapped again while its page is at the top reloads the page.
        Views.withText(tabs.getView(), store.getContext().getString(R.string.tab_bookstore)).performClick();
        MainScreen.idle(100);
        assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
    }
}

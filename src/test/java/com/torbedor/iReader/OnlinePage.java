package com.torbedor.iReader;

import android.content.Intent;
import android.webkit.WebView;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/**
 * Opens an online page from an entry of the Me tab, and reaches the page's web view and bridge.
 */
final class OnlinePage {

    private OnlinePage() {
    }

    static ActivityOnline openFromMeTab(ActivityBookShelf main, int entryId) {
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
        tabs.getCurrentFragment().getView().findViewById(entryId).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), next.getComponent().getClassName());
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, next).setup().get();
        MainScreen.idle(500);
        return online;
    }

    static WebView webView(ActivityOnline online) {
        return ((WebFragment) online.getCoverFragmentManager().getTopFragment()).getWebView();
    }

    /** The bridge a page's script calls as TorbeDorJS. */
    static JavascriptAction bridge(ActivityOnline online) {
        return (JavascriptAction) Shadows.shadowOf(webView(online)).getJavascriptInterface("TorbeDorJS");
    }

    /** Waits, as a user would, for what the server's answers bring about. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
    }
}

package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does and follows it to the main screen.
 */
final class MainScreen {

    private MainScreen() {
    }

    static ActivityBookShelf start() throws InterruptedException {
        SPHelper.getInstance().setBoolean(CONSTANT.HAS_STARTED_APP, true); // the guide taken as seen
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            idle(100);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the launcher never opened the main screen");
        }
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().visible().get();
        idle(1000);
        return main;
    }

    /** The page's web view shown under view, whose bridge a test calls as the page would. */
    static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The store tab shown and its channel's web view, which a slow machine may lay out a little later. */
    static WebView store(MainTabFragment tabs) throws InterruptedException {
        tabs.selectTab(MainTabConfig.TAB_STORE);
        idle(1000);
        WebView web = webView(tabs.getCurrentFragment().getView());
        for (int i = 0; i < 300 && web == null; i++) {
            Thread.sleep(50);
            idle(100);
            web = webView(tabs.getCurrentFragment().getView());
        }
        return web;
    }

    /** The main screen back on top, as when a page over it closes. */
    static void resume(Activity main) throws InterruptedException {
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}

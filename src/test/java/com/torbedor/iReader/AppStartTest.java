/*
 * Starts ApiServer and the app up to the main screen. It checks that the top cover fragment is
 * MainTabFragment with the shelf tab current, and that each configured tab's name appears among
 * the visible texts. It then draws the window to a PNG.
 */
package com.torbedor.iReader;

import android.view.View;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the Application from the manifest, the launcher, then the main screen. Prints the
 * main screen's visible texts and draws it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherLeadsToMainScreenWithTabs() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
        assertEquals(MainTabConfig.TAB_SHELF, MainTabConfig.currentTab);

        View root = main.getWindow().getDecorView();
        List<String> texts = Texts.of(root);
        System.out.println("Main screen texts: " + texts);
        for (MainTabConfig.BookStoreBottomTab tab : MainTabConfig.getTabs()) {
            // Each tab name from MainTabConfig must be found, so a configured tab without a
            // visible label fails the test.
            assertTrue(texts.contains(main.getString(tab.tabName)));
        }

        // The class-level qualifiers fix the screen at 360 by 640 dp, xhdpi, for this drawing.
        Views.png(root, "target/main-screen.png");
    }
}

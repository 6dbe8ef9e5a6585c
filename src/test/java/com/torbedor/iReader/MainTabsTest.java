/*
 * Starts the app to its main screen and selects every bottom tab, from the last to the first,
 * checking the index stored in MainTabConfig, the class of the page shown and that it is visible.
 * Going back to the shelf after another tab must give the very same fragment object, so a tab's
 * page is made once and reused.
 */
package com.torbedor.iReader;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The bottom tabs of the main screen: each makes its page once and shows it when chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void eachTabShowsItsPage() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        assertTrue(tabs.getCurrentFragment() instanceof BookShelfFragment);

        // Indexed by tab number, so its four entries must line up with TAB_COUNT and the tab
        // order.
        Class<?>[] pages = {BookShelfFragment.class, BookLibraryFragment.class, DiscoverFragment.class, MineFragment.class};
        // Counting down ends on the shelf at index 0, whose fragment is then kept for the sameness
        // check.
        for (int i = MainTabConfig.TAB_COUNT - 1; i >= 0; i--) {
            tabs.selectTab(i);
            MainScreen.idle(500);
            assertEquals(i, MainTabConfig.currentTab);
            assertTrue(pages[i].isInstance(tabs.getCurrentFragment()));
            assertTrue(tabs.getCurrentFragment().isVisible());
        }
        Object shelf = tabs.getCurrentFragment();
        // Two switches with no idle between them and one idle after; the shelf must still be the
        // same object.
        tabs.selectTab(MainTabConfig.TAB_MINE);
        tabs.selectTab(MainTabConfig.TAB_SHELF);
        MainScreen.idle(500);
        assertSame(shelf, tabs.getCurrentFragment());
    }
}

/*
 * Pushes a WebFragment onto the main screen's cover fragment stack and checks that it sits on top,
 * above MainTabFragment. Back must then pop that page, not close the activity, and leave the tab
 * fragment alone at the bottom.
 */
package com.torbedor.iReader;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The cover fragment stack of the main screen: a page pushed on top, then closed by back.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    @Test
    public void pushedPageSitsOnTopAndBackPopsIt() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        BaseFragment page = WebFragment.newInstance(URL.URL_ONLINE_CATEGORY);
        main.getCoverFragmentManager().startFragment(page);
        MainScreen.idle(1000);
        // Two fragments: the MainTabFragment the screen starts with and the pushed page on top of
        // it.
        assertEquals(2, main.getCoverFragmentManager().getFragmentCount());
        assertSame(page, main.getCoverFragmentManager().getTopFragment());
        assertTrue(page.isAdded());

        // Back pops only the top page; the idle lets the removal finish before the count is read.
        main.onBackPressed();
        MainScreen.idle(1000);
        assertEquals(1, main.getCoverFragmentManager().getFragmentCount());
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
        assertFalse(page.isAdded());
        // With a page still to pop, back does not finish the activity.
        assertFalse(main.isFinishing());
    }
}

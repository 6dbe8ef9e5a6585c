/*
 * Fills the fake server's discover list with two rows, opens the main screen's discover tab, and
 * checks that the tab draws those rows in server order. A click on a row must start
 * ActivityOnline, with the row's address as the url extra.
 */
package com.torbedor.iReader;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import apiserver.StoreApi;

import static org.junit.Assert.assertEquals;

/**
 * The discover tab lists the rows of the server's discover list; a row opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void rowsFromServerOpenTheirPages() throws Exception {
        StoreApi store = ApiServer.start().api(StoreApi.class);
        // The order of these calls sets the row order. Row 0 comes from the first item and row 1
        // from the second.
        store.addDiscoverItem("排行", URL.URL_ONLINE_RANK);
        store.addDiscoverItem("分类", URL.URL_ONLINE_CATEGORY);

        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_DISCOVER);
        MainScreen.idle(1000);
        DiscoverFragment discover = (DiscoverFragment) tabs.getCurrentFragment();
        ViewGroup rows = (ViewGroup) discover.getView().findViewById(R.id.content);
        // a row, then its divider
        assertEquals(4, rows.getChildCount());
        // Child 2 is the second row, because a divider follows each row. Its title is child 1 of
        // the ItemLineView.
        ItemLineView category = (ItemLineView) rows.getChildAt(2);
        assertEquals("分类", ((TextView) category.getChildAt(1)).getText().toString());

        category.performClick();
        // Robolectric records the started intent instead of launching it, so its target and extras
        // can be checked directly.
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), page.getComponent().getClassName());
        assertEquals(URL.URL_ONLINE_CATEGORY, page.getStringExtra("url"));
    }
}

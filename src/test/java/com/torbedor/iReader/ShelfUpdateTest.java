package com.torbedor.iReader;

import android.os.Environment;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import apiserver.ApiServer;
import apiserver.ChapterListApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tapping the Bookshelf tab while the shelf is shown at its top checks the shelf's store books for
 * new chapters against the server; the loading frame shows the result, then leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfUpdateTest {

    @Test
    public void shelfTabTapChecksForNewChapters() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChapterListApi chapters = ApiServer.start().api(ChapterListApi.class);
        chapters.addChapter("601", 1, "Dawn");
        chapters.addChapter("601", 2, "Noon");
        ActivityBookShelf main = MainScreen.start();
        String serial = ShelfBooksTest.writeBook("Serial.txt").getAbsolutePath();
        assertTrue(LocalFileOperator.importBook(serial, 601));
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Local.txt").getAbsolutePath()));
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        ((BookShelfFragment) tabs.getCurrentFragment()).refreshShelf();
        LocalBookImportTest.settle();
        View shelfTab = Views.withText(tabs.getView(), main.getString(R.string.tab_bookshelf));

        shelfTab.performClick();
        waitForText(main, "1" + main.getString(R.string.count_book_update));
        assertEquals(2, DBAdapter.getInstance().initState(serial).count);
        MainScreen.idle(3000);
        assertNull(Views.text(main.getWindow().getDecorView(), "1" + main.getString(R.string.count_book_update)));

        // Nothing new since: the second check says so.
        shelfTab.performClick();
        waitForText(main, main.getString(R.string.book_no_update));
        MainScreen.idle(3000);
        assertNull(Views.withText(main.getWindow().getDecorView(), main.getString(R.string.book_no_update)));
    }

    private static void waitForText(ActivityBookShelf main, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !Texts.of(main.getWindow().getDecorView()).contains(text); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertTrue(text, Texts.of(main.getWindow().getDecorView()).contains(text));
    }
}

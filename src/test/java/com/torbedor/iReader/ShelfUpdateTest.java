package com.torbedor.iReader;

import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.ChapterListApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, and a tap on the Bookshelf tab while the shelf is shown at its top, check the
 * shelf's store books for new chapters against the server; after the tap the loading frame shows
 * the result, then leaves. The covers of the books with new chapters show the mark until they are
 * opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfUpdateTest {

    @Test
    public void theStartMarksAndAShelfTabTapCountsAndMarksBooksWithNewChapters() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChapterListApi chapters = ApiServer.start().api(ChapterListApi.class);
        // A store book on the shelf before the start, its file of one chapter; the server holds two.
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Early.txt").getAbsolutePath(), 600));
        chapters.addChapter("600", 1, "Chapter 1");
        chapters.addChapter("600", 2, "Chapter 2");
        ActivityBookShelf main = MainScreen.start();
        // The start's own check marks it with no tap and no result text.
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        BookShelfFragment shelf = (BookShelfFragment) tabs.getCurrentFragment();
        final AbsListView grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0 && hasNewChapterMark(grid, "Early");
            }
        });
        assertTrue(hasNewChapterMark(grid, "Early"));
        assertFalse(Texts.of(main.getWindow().getDecorView()).contains("1" + main.getString(R.string.count_book_update)));
        JavascriptAction js = OnlineBookDownloadTest.storePage(main);
        // Two store books of three chapters each: the server holds three of Even's and five of Ahead's.
        String[] names = { "Even", "Ahead" };
        for (int i = 0; i < names.length; i++) {
            for (int c = 1; c <= 3 + 2 * i; c++) {
                chapters.addChapter(String.valueOf(601 + i), c, "Chapter " + c);
            }
            OnlineBookDownloadTest.serve(names[i], "Chapter 1\nDawn.\nChapter 2\nNoon.\nChapter 3\nDusk.\n");
            js.do_command(OnlineBookDownloadTest.command("download", names[i], 601 + i));
            OnlineBookDownloadTest.arrived(names[i]);
        }
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Local.txt").getAbsolutePath()));
        tabs.selectTab(MainTabConfig.TAB_SHELF);
        shelf.refreshShelf();
        LocalBookImportTest.settle();
        View shelfTab = Views.withText(tabs.getView(), main.getString(R.string.tab_bookshelf));

        shelfTab.performClick();
        waitForText(main, "1" + main.getString(R.string.count_book_update));
        assertEquals(5, DBAdapter.getInstance().queryBook(PATH.getBookDir() + "Ahead.txt").mNewChapCount);
        assertTrue(hasNewChapterMark(grid, "Ahead"));
        assertFalse(hasNewChapterMark(grid, "Even"));
        // no download icon either: the cover's count is the book's download state
        assertEquals(0, ((BookImageView) ShelfBooksTest.cellOf(grid, "Even")).getCoverDrawable().item.count);
        MainScreen.idle(3000);
        assertNull(Views.text(main.getWindow().getDecorView(), "1" + main.getString(R.string.count_book_update)));
        // The shelf drawn again as the result goes keeps the mark.
        LocalBookImportTest.settle();
        assertTrue(hasNewChapterMark(grid, "Ahead"));
        assertFalse(hasNewChapterMark(grid, "Even"));

        // Nothing new since: the second check says so.
        shelfTab.performClick();
        waitForText(main, main.getString(R.string.book_no_update));
        MainScreen.idle(3000);
        assertNull(Views.withText(main.getWindow().getDecorView(), main.getString(R.string.book_no_update)));
        assertTrue(hasNewChapterMark(grid, "Ahead"));

        // Opened from the shelf, the book shows the mark no more.
        int position = ShelfBooksTest.names(grid).indexOf("Ahead");
        grid.performItemClick(ShelfBooksTest.cellOf(grid, "Ahead"), position, position);
        Robolectric.buildActivity(Activity_BookBrowser_TXT.class, OnlineBookDownloadTest.startedReader(main)).setup().pause().stop().destroy();
        shelf.refreshShelf();
        LocalBookImportTest.settle();
        assertFalse(hasNewChapterMark(grid, "Ahead"));
    }

    private static boolean hasNewChapterMark(AbsListView grid, String name) {
        return ReflectionHelpers.getField(((BookImageView) ShelfBooksTest.cellOf(grid, name)).getCoverDrawable(), "isNews");
    }

    private static void waitForText(ActivityBookShelf main, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !Texts.of(main.getWindow().getDecorView()).contains(text); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertTrue(text, Texts.of(main.getWindow().getDecorView()).contains(text));
    }
}

/*
 * Drives a shelf share from start to finish. It registers two titles with the server's list API
 * under ids 701 and 702, imports local files of the same names, and gives their booklist rows
 * those ids before redrawing the shelf. A long press on the first cell enters edit mode, a tap
 * selects the second, and clicks through the bottom bar and the dialog it opens ask for the share.
 * The checks then read back the list the server recorded and the link held by the dialog shown
 * last.
 */
package com.torbedor.iReader;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Share.MessageReqLink;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import apiserver.ApiServer;
import apiserver.BookListShareApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing several store books from the shelf's edit mode makes a book list on the server and
 * shows the share sheet with its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfShareTest {

    @Test
    public void shareOfTwoStoreBooksMakesListAndShowsShareSheet() throws Exception {
        ApiServer.start();
        BookListShareApi lists = ApiServer.get().api(BookListShareApi.class);
        lists.addBook(701, "Odyssey");
        lists.addBook(702, "Iliad");
        ActivityBookShelf main = MainScreen.start();
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Odyssey.txt").getAbsolutePath()));
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Iliad.txt").getAbsolutePath()));
        // Each row's bookid is set to the server's id, matched by book name; refreshShelf then
        // reloads the grid so it shows the changed rows.
        DBAdapter.getInstance().execSQL("update booklist set bookid = 701 where name = 'Odyssey'");
        DBAdapter.getInstance().execSQL("update booklist set bookid = 702 where name = 'Iliad'");
        // The top cover fragment must be the tab host and its current tab the shelf, or a cast
        // fails.
        BookShelfFragment shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.refreshShelf();
        LocalBookImportTest.settle();
        // gridBookShelf is private, so it is read by reflection.
        AbsListView grid = ReflectionHelpers.getField(shelf, "gridBookShelf");

        View first = grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Both events share one downTime and hit the cell's top-left corner plus 10 pixels. The
        // 1000 ms idled between them makes a long press, not a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getLeft() + 10, first.getTop() + 10, 0));
        MainScreen.idle(1000);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, first.getLeft() + 10, first.getTop() + 10, 0));
        LocalBookImportTest.settle();
        // Position 1 is the second cell; the id argument is also 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        LocalBookImportTest.settle();
        LocalBookImportTest.findTag((View) ReflectionHelpers.getField(shelf, "bottomLayout"), 5).performClick();
        // the shelf drops a tap that comes within 100 ms (real time) of the one before
        LocalBookImportTest.settle();
        // The latest dialog is the one the bottom bar's view tagged 5 opened; its view tagged 4 is
        // clicked.
        LocalBookImportTest.findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 4).performClick();
        LocalBookImportTest.settle();

        // Exactly one list is expected. Its ids come as one comma-joined string such as "702,701",
        // which is sorted here to ["701", "702"], so the selection order cannot fail the check.
        assertEquals(1, lists.lists().size());
        assertEquals(Arrays.asList("701", "702"), Arrays.asList(sorted(lists.lists().get(0).split(","))));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof UIShare && sheet.isShowing());
        MessageReqLink link = ReflectionHelpers.getField(sheet, "mReq");
        // The share's title follows the list's first id: a string starting "701" expects Odyssey,
        // and anything else expects Iliad.
        assertEquals(lists.lists().get(0).startsWith("701") ? "Odyssey" : "Iliad", link.mTitle);
        assertTrue(link.mLinkURL, link.mLinkURL.contains("key=MBS_1&id=multi_1&act=share"));
    }

    /**
     * Sorts the array in place and returns that same array, so the caller's split result is
     * changed.
     */
    private static String[] sorted(String[] ids) {
        Arrays.sort(ids);
        return ids;
    }
}

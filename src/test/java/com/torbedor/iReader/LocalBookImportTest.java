/*
 * Drives the bookshelf activity under Robolectric, with external storage reported as mounted, to
 * check that .txt files written to the storage reach the shelf through the local book page. Each
 * test writes a small book and reaches either the scan list or the Folders tab of
 * LocalBookFragment. It then ticks the book's row, taps the bottom bar's add button, confirms the
 * dialog and checks the database record. The pages' private fields are read by reflection. settle,
 * rowOf, tap, findTag and openFolder are static so that LocalFilesTest can reuse them.
 */
package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.widget.BottomNavigationLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Local books: the shelf's add menu opens the local book page, whose device scan and folder
 * lists put .txt books from the device storage on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookImportTest {

    /**
     * Started fresh before each test; its cover fragment manager holds the stack of pages the
     * tests push and pop.
     */
    private ActivityBookShelf main;

    @Before
    public void startWithStorage() throws Exception {
        // Set before the activity starts, so the pages built during start already see the storage
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = MainScreen.start();
    }

    @Test
    public void scanTabPutsCheckedBookOnShelf() throws Exception {
        // Two lines of UTF-8 text under a Books folder of the external storage, which the device
        // scan then lists.
        File book = writeBook("Books/Alpha.txt");
        BookShelfFragment shelf = shelf();
        shelf.onMenuOpened();
        MainScreen.idle(300);
        // The add menu's entry for local books is found by its view tag 9, not by its text.
        findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 9).performClick();
        settle();
        LocalBookFragment local = (LocalBookFragment) main.getCoverFragmentManager().getTopFragment();

        // The scan list may hold other files and group rows, so the book is looked up by file
        // name; row stays -1 if it never appears, which the assert below turns into a failure.
        ListView scanList = ReflectionHelpers.getField(local, "indexList");
        int row = -1;
        for (int i = 0; i < scanList.getAdapter().getCount(); i++) {
            if ("Alpha.txt".equals(((FileIndexItem) scanList.getAdapter().getItem(i)).mFileName)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        checkRowAndAdd(local, scanList, row);
        // The toast text is the format string filled with the count of added books, here 1.
        assertEquals(String.format(main.getString(R.string.file_tip_add2shelf), 1), ShadowToast.getTextOfLatestToast());
        assertNotNull(DBAdapter.getInstance().queryBook(book.getAbsolutePath()));

        // Back pops the local page, and settle lets the shelf reload before its grid is read.
        main.onBackPressed();
        settle();
        AbsListView grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        // Alpha is the only book on this shelf, so it sits at position 0, named without its .txt
        // extension.
        assertEquals("Alpha", ((BookShelfManager.ShelfEntry) grid.getAdapter().getItem(0)).book.name);
    }

    @Test
    public void folderTabBrowsesDownToBookAndImportsIt() throws Exception {
        File book = writeBook("Novels/Delta.txt");
        LocalBookFragment local = openFolder(main, "Novels");
        ListView folderList = ReflectionHelpers.getField(local, "localList");
        TextView path = ReflectionHelpers.getField(local, "pathView");
        // The path label shows the storage root as "SD", followed by the folders entered.
        assertEquals("SD/Novels", path.getText().toString());

        int row = rowOf(folderList, "Delta.txt");
        checkRowAndAdd(local, folderList, row);
        assertNotNull(DBAdapter.getInstance().queryBook(book.getAbsolutePath()));
        // ListView keeps child views only for visible rows, so the child index is the row minus
        // the first visible position. Child 1 of the row is its checkbox, which is disabled once
        // the book is on the shelf.
        CheckBox check = (CheckBox) ((ViewGroup) folderList.getChildAt(row - folderList.getFirstVisiblePosition())).getChildAt(1);
        assertFalse(check.isEnabled());
    }

    /** Opens the local book page's Folders tab and browses from the storage root into the folder. */
    static LocalBookFragment openFolder(ActivityBookShelf main, String folder) throws Exception {
        // The page is pushed directly rather than through the shelf's add menu.
        LocalBookFragment local = new LocalBookFragment();
        main.getCoverFragmentManager().startFragment(local);
        settle();
        ((TextView) ReflectionHelpers.getField(local, "titleView")).performClick();
        MainScreen.idle(300);
        // The title tap opens a tab menu dialog; child 1 of its content selects the Folders tab.
        ViewGroup tabMenu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        tabMenu.getChildAt(1).performClick();
        settle();

        ListView folderList = ReflectionHelpers.getField(local, "localList");
        View up = ReflectionHelpers.getField(local, "backView");
        // The folder list may open inside a subfolder, so up is tapped, at most 8 times, until the
        // storage root row shows (rowOf with null).
        for (int i = 0; i < 8 && rowOf(folderList, null) < 0; i++) {
            up.performClick();
            settle();
        }
        // Tapping the root enters the storage, then tapping the folder's row enters the folder;
        // tap fails if either row is missing.
        tap(folderList, rowOf(folderList, null));
        tap(folderList, rowOf(folderList, folder));
        return local;
    }

    private BookShelfFragment shelf() {
        return (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
    }

    /** Ticks the row, taps add on the bottom bar and confirms the import dialog. */
    private static void checkRowAndAdd(LocalBookFragment local, ListView list, int row) throws Exception {
        ((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(1).performClick();
        MainScreen.idle(200);
        BottomNavigationLayout bar = ReflectionHelpers.getField(local, "bottomNav");
        assertTrue(bar.getAddButton().isEnabled());
        bar.getAddButton().performClick();
        MainScreen.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import runs off the main thread, so the caller's checks wait for settle.
        settle();
    }

    /** The row of a file or folder by name; the storage root for null. */
    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileItem item = (FileItem) list.getAdapter().getItem(i);
            // Group label rows are skipped; with a null name the storage root's row matches
            // instead of a file name.
            if (!item.isLabel() && (name == null ? item.mIsRoot : name.equals(item.mFileName))) {
                return i;
            }
        }
        return -1;
    }

    static void tap(ListView list, int row) throws Exception {
        assertTrue(row >= 0);
        // No child view is passed, and the row doubles as the item id.
        list.performItemClick(null, row, row);
        settle();
    }

    private static File writeBook(String path) throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), path);
        book.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(book);
        out.write("Chapter 1\nIt was a quiet morning.\n".getBytes("UTF-8"));
        out.close();
        return book;
    }

    static View findTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        // Depth-first search; the first view in tree order whose tag equals the given tag wins,
        // and null means none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTag(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the worker threads (scan, folder listing, import) finish and post back. */
    static void settle() throws InterruptedException {
        // Ten rounds of 200 ms looper idling plus 100 ms of real sleep give worker threads about 3
        // s to finish and post back.
        for (int i = 0; i < 10; i++) {
            MainScreen.idle(200);
            Thread.sleep(100);
        }
    }
}

/*
 * Runs the local book page's scan, add and delete flow. The shelf menu's item tagged 9 opens
 * LocalBookFragment. Its private indexList and bottomNav are read by reflection to check rows and
 * press the add and delete buttons. Each step is confirmed in a dialog and then settled, so the
 * database, the disk and the list can be checked together. rowOf turns a file name into an adapter
 * position, and check clicks that row's child 1.
 */
package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.widget.BottomNavigationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local book page scans, adds and deletes through the file tasks (FileScanTask, AddToShelfTask,
 * DeleteFromShelfTask).
 */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

    @Test
    public void scanListsBooksThenAddsOneAndDeletesTheOther() throws Exception {
        // Marks external storage as mounted before the main screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityBookShelf main = MainScreen.start();
        File kept = ShelfBooksTest.writeBook("Tasks/Kept.txt");
        File gone = ShelfBooksTest.writeBook("Tasks/Gone.txt");
        // A book inside a .hidden folder; the scan must leave it out, which the -1 below checks.
        ShelfBooksTest.writeBook("Tasks/.hidden/Secret.txt");
        BookShelfFragment shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.onMenuOpened();
        MainScreen.idle(300);
        // The menu dialog's view tagged 9 opens the local book page on top of the cover stack.
        // settle waits for the scan.
        LocalBookImportTest.findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 9).performClick();
        LocalBookImportTest.settle();
        LocalBookFragment local = (LocalBookFragment) main.getCoverFragmentManager().getTopFragment();
        ListView scanList = ReflectionHelpers.getField(local, "indexList");
        assertEquals(-1, rowOf(scanList, "Secret.txt"));
        BottomNavigationLayout bar = ReflectionHelpers.getField(local, "bottomNav");

        check(scanList, rowOf(scanList, "Kept.txt"));
        bar.getAddButton().performClick();
        MainScreen.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBookImportTest.settle();
        assertNotNull(DBAdapter.getInstance().queryBook(kept.getAbsolutePath()));
        // The added row stays in the list with mIsImport set, rather than being removed.
        assertTrue(((FileIndexItem) scanList.getAdapter().getItem(rowOf(scanList, "Kept.txt"))).mIsImport);

        check(scanList, rowOf(scanList, "Gone.txt"));
        bar.getDeleteButton().performClick();
        MainScreen.idle(200);
        // Deleting is confirmed with the btn_ok text. It removes the file from disk, from the
        // database and from the scan list, and leaves the other book in place.
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.btn_ok)).performClick();
        LocalBookImportTest.settle();
        assertFalse(gone.exists());
        assertNull(DBAdapter.getInstance().queryBook(gone.getAbsolutePath()));
        assertEquals(-1, rowOf(scanList, "Gone.txt"));
        assertTrue(kept.exists());
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, so
     * the row must be on screen. Child 1 of that row's view is clicked, and the idle lets the
     * selection reach the bottom bar.
     */
    private static void check(ListView list, int row) throws Exception {
        assertTrue(row >= 0);
        ((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(1).performClick();
        MainScreen.idle(200);
    }

    /**
     * Linear search by mFileName. It returns the first match, or -1 when no row has the name.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileIndexItem) list.getAdapter().getItem(i)).mFileName)) {
                return i;
            }
        }
        return -1;
    }
}

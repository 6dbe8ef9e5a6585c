/*
 * Checks file jobs on the local book page over mounted external storage: rename and move from a
 * row's long-press menu, grouping and pinyin search of a Chinese file name, a search on a page
 * whose scan result went elsewhere, and folder ordering by name and by size. Books are written
 * with ShelfBooksTest.writeBook, and most waits use LocalBookImportTest.settle. pickFromMenu puts
 * the book on the shelf, opens the local page through the shelf's add menu, long-presses the
 * book's scan row and clicks the popup item with the given id. Each result is checked on the file
 * system, in the shelf's database rows found by DBAdapter.queryBook, and in the cover files named
 * by PATH.getCoverPathName.
 */
package com.torbedor.iReader;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local book page's file jobs: rename and move from a file's long-press menu, a Chinese name's
 * group and pinyin search, the Folders tab's order by name and by size.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /**
     * Started before each test with storage already mounted.
     */
    private ActivityBookShelf main;

    @Before
    public void startWithStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = MainScreen.start();
    }

    @Test
    public void renameFromScanListRenamesFileAndShelfRecord() throws Exception {
        File book = ShelfBooksTest.writeBook("Old.txt");
        File cover = writeCover(book);
        // Item id 4 opens a dialog whose text field holds the book's name without its extension.
        ListView scanList = pickFromMenu(book, 4);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = Views.find(dialog, EditText.class);
        assertEquals("Old", name.getText().toString());
        name.setText("New");
        Views.withText(dialog, main.getString(R.string.btn_ok)).performClick();
        LocalBookImportTest.settle();

        // The file is renamed in its own folder, and its shelf record moves to the new path with
        // the new name.
        assertMoved(book, new File(book.getParentFile(), "New.txt"), "New");
        assertTrue(rowOf(scanList, "New.txt") >= 0);
        // The cover kept for the old path is gone, and a cover exists under the name
        // PATH.getCoverPathName gives for "New.txt".
        assertFalse(cover.exists());
        assertTrue(new File(PATH.getCoverPathName("New.txt")).exists());
    }

    @Test
    public void moveFromScanListKeepsShelfRowAtNewPath() throws Exception {
        File book = ShelfBooksTest.writeBook("Moving/Far.txt");
        File cover = writeCover(book);
        // Item id 2 moves the book into PATH.getBookDir() with no dialog to confirm.
        ListView scanList = pickFromMenu(book, 2);
        LocalBookImportTest.settle();

        File moved = new File(PATH.getBookDir(), "Far.txt");
        assertMoved(book, moved, "Far");
        // The same scan row now carries the new path and is still marked as on the shelf.
        FileIndexItem row = (FileIndexItem) scanList.getAdapter().getItem(rowOf(scanList, "Far.txt"));
        assertEquals(moved.getAbsolutePath(), row.mFilePath);
        assertTrue(row.mIsImport);
        // Unlike a rename, a move leaves the cover file in place.
        assertTrue(cover.exists());
    }

    @Test
    public void chineseNameIsGroupedAndFoundByPinyin() throws Exception {
        ShelfBooksTest.writeBook("Pinyin/月光.txt");
        ShelfBooksTest.writeBook("Pinyin/Apple.txt");
        LocalBookFragment local = openLocalBooks();
        ListView scanList = ReflectionHelpers.getField(local, "indexList");
        int row = rowOf(scanList, "月光.txt");
        // The Chinese name sorts after the Latin one, in a later letter group.
        assertTrue(row > rowOf(scanList, "Apple.txt"));
        // The loop walks up from the book's row to its group's title row, whose mFileName holds
        // the group letter.
        while (!((FileIndexItem) scanList.getAdapter().getItem(row)).isTitle()) {
            row--;
        }
        assertEquals("Y", ((FileIndexItem) scanList.getAdapter().getItem(row)).mFileName);

        EditText search = ReflectionHelpers.getField(local, "searchEdit");
        ListView results = ReflectionHelpers.getField(local, "searchListView");
        // Both the full pinyin "yue" and the initials "yg" must bring up the Chinese file in the
        // search results.
        for (String key : new String[]{"yue", "yg"}) {
            search.setText(key);
            MainScreen.idle(300);
            assertEquals(View.VISIBLE, results.getVisibility());
            assertTrue(key, rowOf(results, "月光.txt") >= 0);
        }
    }

    @Test
    public void searchOnPageWhoseScanWentToALaterPageShowsNoResult() throws Exception {
        ShelfBooksTest.writeBook("Scanned.txt");
        LocalBookFragment first = new LocalBookFragment();
        main.getCoverFragmentManager().startFragment(first);
        main.getSupportFragmentManager().executePendingTransactions();
        // opened while the first page's scan runs, it takes the scan's result
        main.getCoverFragmentManager().startFragment(new LocalBookFragment());
        main.getSupportFragmentManager().executePendingTransactions();
        LocalBookImportTest.settle();
        main.onBackPressed();
        LocalBookImportTest.settle();
        // After back, the first page is on top again, while the scan result went to the second
        // page.
        assertTrue(main.getCoverFragmentManager().getTopFragment() == first);

        ((EditText) ReflectionHelpers.getField(first, "searchEdit")).setText("Scanned");
        MainScreen.idle(300);
        // A search on the first page shows the no-result view and hides the results list.
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(first, "searchListView")).getVisibility());
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(first, "noResultView")).getVisibility());
    }

    @Test
    public void folderTabListsByNameAndBySizeOnEnteringFolder() throws Exception {
        // largest first
        String[] names = {"西游记.txt", "红楼梦.txt", "水浒传.txt", "Zephyr.txt", "三国.txt", "Banyan.txt", "Hazel.txt", "Sable.txt"};
        File folder = new File(Environment.getExternalStorageDirectory(), "Sorted");
        folder.mkdirs();
        for (int i = 0; i < names.length; i++) {
            // File i is (8 - i) * 100 bytes, so the array runs from 800 bytes down to 100, largest
            // first.
            Files.write(new File(folder, names[i]).toPath(), new byte[(names.length - i) * 100]);
        }
        LocalBookFragment local = LocalBookImportTest.openFolder(main, "Sorted");
        ListView folderList = ReflectionHelpers.getField(local, "localList");
        // By name, rows fall into letter groups where Chinese names sit under their pinyin
        // initial, as the expected list shows.
        assertEquals(Arrays.asList("#B", "Banyan.txt", "#H", "Hazel.txt", "红楼梦.txt", "#S", "Sable.txt", "三国.txt", "水浒传.txt",
                "#X", "西游记.txt", "#Z", "Zephyr.txt"), rows(folderList));

        local.onMenuOpened();
        MainScreen.idle(300);
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.shelf_sort_by_size)).performClick();
        ((View) ReflectionHelpers.getField(local, "backView")).performClick();
        LocalBookImportTest.settle();
        LocalBookImportTest.tap(folderList, LocalBookImportTest.rowOf(folderList, "Sorted"));
        // By size, the rows match the array order, largest first, with no group rows.
        assertEquals(Arrays.asList(names), rows(folderList));
    }

    /** The folder list's rows: file names, and "#" with the title of a group's row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileItem item = (FileItem) list.getAdapter().getItem(i);
            // Group rows add "#" and their title, so a missing or extra heading changes the list.
            rows.add(item.isLabel() ? "#" + item.mTitle : item.mFileName);
        }
        return rows;
    }

    /** A cover image where the shelf keeps the book's cover. */
    private static File writeCover(File book) throws Exception {
        // The cover's path comes from the book's absolute path, the same key the shelf looks it up
        // by.
        File cover = new File(PATH.getCoverPathName(book.getAbsolutePath()));
        cover.getParentFile().mkdirs();
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        return cover;
    }

    /** The file and its shelf row are at to, none at from. */
    private static void assertMoved(File from, File to, String name) {
        assertTrue(to.exists());
        assertFalse(from.exists());
        // No shelf record remains at the old path, and the one at the new path carries the
        // expected name.
        assertNull(DBAdapter.getInstance().queryBook(from.getAbsolutePath()));
        assertEquals(name, DBAdapter.getInstance().queryBook(to.getAbsolutePath()).mName);
    }

    /** Puts the book on the shelf, opens the local books and picks an item of its row's long-press menu. */
    private ListView pickFromMenu(File book, int id) throws Exception {
        // The import must succeed, or the menu's jobs would act on a book that is not on the
        // shelf.
        assertTrue(LocalFileOperator.importBook(book.getAbsolutePath()));
        ListView list = ReflectionHelpers.getField(openLocalBooks(), "indexList");
        int row = rowOf(list, book.getName());
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        MainScreen.idle(300);
        ListView menu = (ListView) Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        int position = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The loop keeps the last position whose item id equals id; position stays -1 if no
            // item matches.
            position = menu.getItemIdAtPosition(i) == id ? i : position;
        }
        menu.performItemClick(null, position, id);
        MainScreen.idle(300);
        return list;
    }

    /** The shelf's add menu, then its local books entry (tag 9). */
    private LocalBookFragment openLocalBooks() throws Exception {
        BookShelfFragment shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.onMenuOpened();
        MainScreen.idle(300);
        LocalBookImportTest.findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 9).performClick();
        LocalBookImportTest.settle();
        return (LocalBookFragment) main.getCoverFragmentManager().getTopFragment();
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Unlike LocalBookImportTest.rowOf, title rows are not skipped, and their group letter
            // is compared like a file name. name must not be null; the first match wins, otherwise
            // -1.
            if (name.equals(((FileIndexItem) list.getAdapter().getItem(i)).mFileName)) {
                return i;
            }
        }
        return -1;
    }
}

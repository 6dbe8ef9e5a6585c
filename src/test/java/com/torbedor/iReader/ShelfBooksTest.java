/*
 * Tests the bookshelf tab by importing text files written to external storage, refreshing the
 * BookShelfFragment, and acting on its grid. The grid is driven through item clicks, long presses,
 * and edit-mode bottom-bar buttons found by tag. Results are read from the grid adapter through
 * names, from started activity intents, from DBAdapter rows and from files on disk. startWithShelf
 * sets main, shelf and grid, and the other instance helpers use them, so it runs first in each
 * test. Every action is followed by settle so posted work finishes before anything is checked;
 * names, cellOf and writeBook are static and shared with ShelfEditTest and ShelfDesktopTest.
 */
package com.torbedor.iReader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.BookShelfOperator;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.voice.media.VoiceMediaListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf tab: open a book, delete books in edit mode, put books in a folder, sort.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfBooksTest {

    private ActivityBookShelf main;
    private BookShelfFragment shelf;
    /**
     * The shelf's private gridBookShelf, read by reflection; its adapter items are
     * BookShelfManager.ShelfEntry objects.
     */
    private AbsListView grid;

    @Before
    public void startWithStorage() {
        // Storage is marked mounted before any test writes books under external storage or starts
        // the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void tapOnBookOpensItInTxtReader() throws Exception {
        File book = writeBook("Odyssey.txt");
        startWithShelf(book);
        tapBook("Odyssey");
        Intent reader = startedReader();
        // The reader gets the book through the "FilePath" extra, which holds the same absolute
        // path importBook was given.
        assertEquals(book.getAbsolutePath(), reader.getStringExtra("FilePath"));
    }

    @Test
    public void tapOnBookWhoseFileIsGoneOffersToRemoveIt() throws Exception {
        File book = writeBook("Lost.txt");
        startWithShelf(book);
        // Deleting the file after import leaves the shelf entry in place with no file behind it,
        // which is the case this tap must handle.
        assertTrue(book.delete());
        tapBook("Lost");
        // No reader is started; the tap shows a dialog instead, and confirm answers it with the
        // box left unticked.
        assertNull(startedReader());
        confirm(false);
        assertFalse(names(grid).contains("Lost"));
    }

    @Test
    public void deleteInEditModeRemovesBookAndItsFile() throws Exception {
        File keep = writeBook("Keep.txt");
        File drop = writeBook("Drop.txt");
        startWithShelf(keep, drop);
        longPressBook("Drop");
        // The long press turns on edit mode with Drop selected; tag 1 is delete, and it opens a
        // confirm dialog.
        bottomButton(1).performClick();
        settle();
        // With the box ticked, the file is deleted along with the shelf entry, as the exists
        // checks below show.
        confirm(true);
        assertFalse(names(grid).contains("Drop"));
        assertTrue(names(grid).contains("Keep"));
        assertFalse(drop.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void removeOfBookWithNoDownloadDeletesItsFileAndRowOnConfirm() throws Exception {
        File book = writeBook("Unsynced.txt");
        startWithShelf(book);
        // Builds the shelf item from the book row's mID, the form removeBook takes, so the grid is
        // not involved.
        BookShelfItem item = DBAdapter.getInstance().queryBookWithHolder(DBAdapter.getInstance().queryBook(book.getAbsolutePath()).mID);
        new BookShelfOperator().removeBook(item);
        settle();
        // Answers the dialog removeBook opens; afterwards the file, the database row and the grid
        // cell must all be gone.
        Views.confirmDialog();
        settle();
        assertFalse(book.exists());
        assertNull(DBAdapter.getInstance().queryBook(book.getAbsolutePath()));
        assertFalse(names(grid).contains("Unsynced"));
    }

    @Test
    public void playerStopWithNoChapterLeavesShelfNotPlaying() throws Exception {
        startWithShelf(writeBook("Heard.txt"));
        // as the audio player tells its listeners of a stop with no chapter loaded
        VoiceMediaListener listener = ReflectionHelpers.getField(shelf, "listenStateListener");
        // The listener is private, so it is read by reflection and called directly on the test
        // thread; settle then lets anything it posted run before the checks.
        listener.onPlayerStateChanged(null, "", 0);
        settle();
        // A play book id of 0 is what the test takes as nothing playing, and the book must still
        // be listed.
        assertEquals(0, BookShelfManager.getInstance().getPlayBookId());
        assertTrue(names(grid).contains("Heard"));
    }

    @Test
    public void newFolderTakesSelectedBookAndMoveAddsAnother() throws Exception {
        File first = writeBook("First.txt");
        File second = writeBook("Second.txt");
        startWithShelf(first, second);
        longPressBook("First");
        // Tag 2 is move; it shows the folder choice, which includes addFolderLayout for a new
        // folder.
        bottomButton(2).performClick();
        settle();
        ((View) ReflectionHelpers.getField(shelf, "addFolderLayout")).performClick();
        // The new-folder view opens a name dialog, and idle(300) lets it appear before
        // getLatestDialog reads it.
        MainScreen.idle(300);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(nameDialog.getWindow().getDecorView(), EditText.class).setText("Classics");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After OK, the new folder takes the selected book: the grid lists "Classics" and no
        // longer lists "First".
        assertTrue(names(grid).contains("Classics"));
        assertFalse(names(grid).contains("First"));

        longPressBook("Second");
        bottomButton(2).performClick();
        settle();
        // folderOnlyLayout lists the existing folders; its adapter items are compared to the name
        // as plain strings.
        AbsListView folders = (AbsListView) ((View) ReflectionHelpers.getField(shelf, "folderOnlyLayout"))
                .findViewById(R.id.floder_only_grid_view);
        // row stays -1 when no folder matches; when names repeat, the last match wins.
        int row = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Classics".equals(folders.getAdapter().getItem(i))) {
                row = i;
            }
        }
        // getChildAt counts only on-screen cells, so the child index is the adapter row minus the
        // first visible position.
        folders.performItemClick(folders.getChildAt(row - folders.getFirstVisiblePosition()), row, row);
        settle();
        assertFalse(names(grid).contains("Second"));
        // Both books now sit in Classics: one through the new-folder path, one through the move to
        // an existing folder.
        assertEquals(2, BookShelfManager.getInstance().getFolderBooks("Classics").size());
    }

    @Test
    public void sortByNameReordersShelf() throws Exception {
        File mango = writeBook("Mango.txt");
        File apple = writeBook("Apple.txt");
        File kiwi = writeBook("Kiwi.txt");
        startWithShelf(mango, apple, kiwi);
        // Each book put on the shelf comes first.
        assertEquals(Arrays.asList("Kiwi", "Apple", "Mango"), names(grid).subList(0, 3));
        // Tag 12 opens the sort dialog, and the by-name choice in it reorders the grid.
        longPressBook("Apple");
        bottomButton(12).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookshelf_sort_by_name).performClick();
        settle();
        List<String> names = names(grid);
        // Only relative order is checked, so folders or other cells placed among the three books
        // do not affect the result.
        assertTrue(names.indexOf("Apple") < names.indexOf("Kiwi"));
        assertTrue(names.indexOf("Kiwi") < names.indexOf("Mango"));
    }

    /** Puts the books on the shelf in turn as the local book import does, then shows the shelf. */
    private void startWithShelf(File... books) throws Exception {
        main = MainScreen.start();
        // Each import must return true; books are imported in the order given, so the last one
        // ends up first, as sortByNameReordersShelf shows.
        for (File book : books) {
            assertTrue(LocalFileOperator.importBook(book.getAbsolutePath()));
        }
        // The shelf is the current child of the MainTabFragment on top of the cover fragment
        // manager; refreshShelf reloads it so the imported books appear.
        shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.refreshShelf();
        settle();
        // The grid is read after the refresh has settled.
        grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
    }

    /** The TXT reader's start, null when the shelf started none. */
    private Intent startedReader() {
        Intent intent;
        // Pops started activities until one names Activity_BookBrowser_TXT, skipping other starts
        // and starts with no component; skipped intents are consumed and cannot be read again.
        while ((intent = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && Activity_BookBrowser_TXT.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The grid's cells: book names, folder names. */
    static List<String> names(AbsListView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            BookShelfManager.ShelfEntry entry = (BookShelfManager.ShelfEntry) grid.getAdapter().getItem(i);
            // A folder entry gives its shelfItem.className and a book entry gives its book.name,
            // which the tests look up without the .txt.
            names.add(BookShelfManager.isFolder(entry) ? entry.shelfItem.className : entry.book.name);
        }
        return names;
    }

    static View cellOf(AbsListView grid, String name) {
        // Asserts the name is listed, using the name as the message, then maps the adapter
        // position to a child index; the child is null when the cell is off screen.
        int position = names(grid).indexOf(name);
        assertTrue(name, position >= 0);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void tapBook(String name) throws Exception {
        int position = names(grid).indexOf(name);
        // The position is passed as both the position and the id.
        grid.performItemClick(cellOf(grid, name), position, position);
        settle();
    }

    private void longPressBook(String name) throws Exception {
        cellOf(grid, name).performLongClick();
        settle();
    }

    /** A button of the edit mode's bottom bar by its tag: 1 delete, 2 move, 12 sort. */
    private View bottomButton(int tag) {
        // The bottom bar is looked up again on every call, because the shelf has it only after a
        // long press has turned on edit mode.
        return LocalBookImportTest.findTag((View) ReflectionHelpers.getField(shelf, "bottomLayout"), tag);
    }

    /** Ticks the dialog's check box or not, then taps its OK. */
    private static void confirm(boolean check) throws Exception {
        // The latest dialog has to be an AlertDialog that holds a check box, or the cast or the
        // lookup fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(check);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static File writeBook(String name) throws Exception {
        // Books are written under Books/ in external storage, and an existing file with the same
        // name is overwritten.
        File book = new File(Environment.getExternalStorageDirectory(), "Books/" + name);
        book.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(book);
        // Every book gets the same two lines in UTF-8, so only the file name tells books apart.
        out.write("Chapter 1\nIt was a quiet morning.\n".getBytes("UTF-8"));
        out.close();
        return book;
    }

    private static void settle() throws InterruptedException {
        // Uses LocalBookImportTest.settle, so all shelf tests wait for posted work in the same
        // way.
        LocalBookImportTest.settle();
    }
}

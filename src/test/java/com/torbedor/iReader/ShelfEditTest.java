/*
 * Drives the shelf with touches and taps as a finger would. startWithShelf empties the booklist
 * and shelfitem tables, imports the given books and reads the private grid. longPress sends real
 * MotionEvents to the grid, holds the finger down for a second of idle so the long press fires,
 * then lifts over the same cell or over another cell to drop onto it. The tests read drawn cell
 * pixels, edit state from BookShelfModeManager, grid order via ShelfBooksTest.names, folder
 * contents from BookShelfManager, and the store page's download status. Each step is followed by
 * settle before anything is checked.
 */
package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfModeManager;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelf's covers, empty view, edit mode, folders, the book read going first, the add button
 * and a store book deleted with or without its file and downloaded again, driven by touches as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfEditTest {

    private ActivityBookShelf main;
    private BookShelfFragment shelf;
    private AbsListView grid;

    @Before
    public void startWithStorage() throws Exception {
        // Mounted storage is set before the app starts and before books are written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // before the JVM's first app, as the store page of storeBookDeletedWithItsFileDownloadsAgain needs
        ApiServer.start();
    }

    @Test
    public void coverShowsPlaceholderWithTitleInItsCellAndShadeWhenFileIsGone() throws Exception {
        File gone = ShelfBooksTest.writeBook("Gone.txt");
        startWithShelf(ShelfBooksTest.writeBook("Here.txt"), gone);
        assertTrue(gone.delete());
        // The shelf is refreshed after the delete so its cells are rebuilt with Gone's file
        // missing.
        shelf.refreshShelf();
        settle();
        Bitmap here = draw(ShelfBooksTest.cellOf(grid, "Here"));
        Bitmap missing = draw(ShelfBooksTest.cellOf(grid, "Gone"));
        // The centre taken from Here's bitmap is used for Gone's bitmap too, which relies on the
        // two cells having the same size.
        int x = here.getWidth() / 2;
        int y = here.getHeight() / 2;
        // The placeholder fills the cell's cover; a gone file darkens it.
        assertTrue(Color.blue(here.getPixel(x, y)) > 150);
        // Gone's centre must be at least 41 lower in blue than Here's; for example, if Here's blue
        // is 200, Gone's must be below 160.
        assertTrue(Color.blue(missing.getPixel(x, y)) < Color.blue(here.getPixel(x, y)) - 40);
        // The title is written on the cover, inside the cell: some pixels of its top band differ.
        int inked = 0;
        // Scans the middle half across and the band from one eighth to one quarter down, counting
        // pixels that differ from the centre colour; more than five means something is drawn
        // there.
        for (int i = here.getWidth() / 4; i < here.getWidth() * 3 / 4; i++) {
            for (int j = here.getHeight() / 8; j < here.getHeight() / 4; j++) {
                inked += here.getPixel(i, j) != here.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(inked > 5);
        // At rest the first row lies below the shelf's title bar.
        View toolbar = ReflectionHelpers.getField(shelf, "toolbar");
        int[] cover = new int[2];
        int[] bar = new int[2];
        ShelfBooksTest.cellOf(grid, "Here").getLocationOnScreen(cover);
        toolbar.getLocationOnScreen(bar);
        // The failure message shows both the cell's top and the bar's bottom.
        assertTrue(cover[1] + " under " + (bar[1] + toolbar.getHeight()), cover[1] >= bar[1] + toolbar.getHeight());
    }

    @Test
    public void emptyShelfShowsEmptyViewAtStartAndAfterLastBookIsDeleted() throws Exception {
        // With no books, the shelf starts from two empty tables.
        startWithShelf();
        // emptyLayout exists while the shelf has no books, and it is null once a book has been
        // imported and the shelf refreshed.
        assertNotNull(ReflectionHelpers.getField(shelf, "emptyLayout"));
        assertTitleBarAtRestOnScreen();
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Only.txt").getAbsolutePath()));
        shelf.refreshShelf();
        settle();
        assertNull(ReflectionHelpers.getField(shelf, "emptyLayout"));
        // With a null drop target, the finger lifts on the same cell, which only turns on edit
        // mode.
        longPress("Only", null);
        bottomButton(1).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete dialog's OK is pressed without touching its check box; afterwards emptyLayout
        // must exist again and be visible.
        settle();
        View empty = ReflectionHelpers.getField(shelf, "emptyLayout");
        assertTrue(empty.isShown());
        assertTitleBarAtRestOnScreen();
    }

    /** The title bar with its "+" and search rests on the screen, as it does over a full shelf. */
    private void assertTitleBarAtRestOnScreen() {
        View toolbar = ReflectionHelpers.getField(shelf, "toolbar");
        int[] bar = new int[2];
        toolbar.getLocationOnScreen(bar);
        // A translation of exactly 0 means the bar has not been scrolled partly away, and bar[1]
        // >= 0 means it does not start above the screen.
        assertEquals(0f, toolbar.getTranslationY(), 0f);
        assertTrue("title bar at y " + bar[1], bar[1] >= 0);
    }

    @Test
    public void editModeSelectsSeveralAllNoneAndShowsDetails() throws Exception {
        startWithShelf(ShelfBooksTest.writeBook("A.txt"), ShelfBooksTest.writeBook("B.txt"), ShelfBooksTest.writeBook("C.txt"));
        // The long press on A turns on Edit_Normal with A selected, so tapping B makes two
        // selected and tapping A again brings it back to one.
        longPress("A", null);
        BookShelfModeManager mode = BookShelfModeManager.getInstance();
        assertEquals(BookShelfFragment.ShelfMode.Edit_Normal, mode.getShelfMode());
        tap("B");
        assertEquals(2, mode.getSelectedCount());
        tap("A");
        assertEquals(1, mode.getSelectedCount());

        TitleBar titleBar = ReflectionHelpers.getField(shelf, "titleBar");
        // Tapping the title in edit mode toggles the selection: the first tap selects all three
        // books, the second selects none.
        titleBar.getTitleView().performClick();
        settle();
        assertEquals(3, mode.getSelectedCount());
        titleBar.getTitleView().performClick();
        settle();
        assertEquals(0, mode.getSelectedCount());
        // Tag 3 with nothing selected only shows the request-select toast; once C is selected, the
        // same button opens bookDetailDialog.
        bottomButton(3).performClick();
        settle();
        assertEquals(main.getString(R.string.bookshelf__toast__request_select_book), ShadowToast.getTextOfLatestToast());

        tap("C");
        bottomButton(3).performClick();
        settle();
        assertTrue(((android.app.Dialog) ReflectionHelpers.getField(shelf, "bookDetailDialog")).isShowing());
    }

    @Test
    public void dropOnAnotherBookMakesFolderThatOpensOnTap() throws Exception {
        startWithShelf(ShelfBooksTest.writeBook("Iliad.txt"), ShelfBooksTest.writeBook("Aeneid.txt"), ShelfBooksTest.writeBook("Loose.txt"));
        // Dragging Iliad onto Aeneid opens the name dialog for a new folder.
        longPress("Iliad", "Aeneid");
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK with the field unchanged must not show the name-exists toast and leaves Iliad on the
        // grid; the same dialog is then used again with "Epics".
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.bookshelf__general__file_name_exist)));
        assertTrue(ShelfBooksTest.names(grid).contains("Iliad"));

        Views.find(nameDialog.getWindow().getDecorView(), EditText.class).setText("Epics");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Only the folder and Loose remain, with the folder first, and the mode is back to Normal.
        assertEquals(Arrays.asList("Epics", "Loose"), ShelfBooksTest.names(grid));
        assertEquals(2, BookShelfManager.getInstance().getFolderBooks("Epics").size());
        assertEquals(BookShelfFragment.ShelfMode.Normal, BookShelfModeManager.getInstance().getShelfMode());

        // Tapping the folder opens the book frame with currentFolderName set to that folder.
        tap("Epics");
        assertTrue(shelf.isBookFrameShown());
        assertEquals("Epics", ReflectionHelpers.getField(shelf, "currentFolderName"));
    }

    @Test
    public void bookReadGoesFirstAndBookInFolderTakesItsFolderFirst() throws Exception {
        // Books are imported in the order Kept, Filed, Middle, Last, so the grid starts newest
        // first: Last, Middle, Filed, Kept.
        startWithShelf(ShelfBooksTest.writeBook("Kept.txt"), ShelfBooksTest.writeBook("Filed.txt"), ShelfBooksTest.writeBook("Middle.txt"), ShelfBooksTest.writeBook("Last.txt"));
        longPress("Filed", null);
        bottomButton(2).performClick();
        settle();
        ((View) ReflectionHelpers.getField(shelf, "addFolderLayout")).performClick();
        MainScreen.idle(300);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(nameDialog.getWindow().getDecorView(), EditText.class).setText("Box");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Filed's folder Box comes first, ahead of Last and Middle.
        assertEquals(Arrays.asList("Box", "Last", "Middle", "Kept"), ShelfBooksTest.names(grid));

        // Reading a book moves it to the front: Kept jumps from fourth to first, then Middle from
        // fourth to first, while Box still holds Filed.
        read("Kept");
        assertEquals(Arrays.asList("Kept", "Box", "Last", "Middle"), ShelfBooksTest.names(grid));
        read("Middle");
        assertEquals(Arrays.asList("Middle", "Kept", "Box", "Last"), ShelfBooksTest.names(grid));
        assertEquals("Filed", BookShelfManager.getInstance().getFolderBooks("Box").get(0).name);
    }

    @Test
    public void addButtonOpensAddMenuToLocalBooks() throws Exception {
        startWithShelf();
        View toolbar = ReflectionHelpers.getField(shelf, "toolbar");
        ((android.support.v7.widget.Toolbar) toolbar).getMenu().performIdentifierAction(R.id.actionbar_bookshelf_add, 0);
        // The add action is called through its menu item id, and idle lets the dialog it opens
        // appear.
        MainScreen.idle(300);
        // Tag 9 in the add dialog must bring LocalBookFragment to the top.
        LocalBookImportTest.findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 9).performClick();
        settle();
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof LocalBookFragment);
    }

    @Test
    public void storeBookDeletedWithOrWithoutItsFileDownloadsAgain() throws Exception {
        startWithShelf();
        // serve publishes Tide on the ApiServer started in the @Before.
        OnlineBookDownloadTest.serve("Tide");
        JavascriptAction js = OnlineBookDownloadTest.storePage(main);
        js.do_command(OnlineBookDownloadTest.command("download", "Tide"));
        File book = OnlineBookDownloadTest.arrived("Tide");
        ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).selectTab(MainTabConfig.TAB_SHELF);
        // Removing the book with its file ticked deletes the file and sets the store's status for
        // Tide.txt to -1.
        deleteFromShelf("Tide", true);
        assertFalse(book.exists());
        assertEquals(-1, js.getDownloadBookStatus("Tide.txt"));

        // A second download brings the file back with status 4, and after a refresh the grid lists
        // Tide alone.
        js.do_command(OnlineBookDownloadTest.command("download", "Tide"));
        assertTrue(OnlineBookDownloadTest.arrived("Tide").isFile());
        assertEquals(4, js.getDownloadBookStatus("Tide.txt"));
        shelf.refreshShelf();
        settle();
        assertEquals(Arrays.asList("Tide"), ShelfBooksTest.names(grid));

        // Taken off the shelf with its file kept, it comes back too, and read now opens it.
        deleteFromShelf("Tide", false);
        assertTrue(book.exists());
        js.do_command(OnlineBookDownloadTest.command("download", "Tide"));
        OnlineBookDownloadTest.arrived("Tide");
        shelf.refreshShelf();
        settle();
        assertEquals(Arrays.asList("Tide"), ShelfBooksTest.names(grid));
        deleteFromShelf("Tide", false);
        // After a third removal that keeps the file, readNow opens the reader on that same path.
        js.do_command(OnlineBookDownloadTest.command("readNow", "Tide"));
        assertEquals(book.getPath(), OnlineBookDownloadTest.startedReader(main).getStringExtra("FilePath"));
    }

    /** Deletes the book from the shelf in edit mode, its file too when asked. */
    private void deleteFromShelf(String name, boolean withFile) throws Exception {
        // Refreshes first so the cells match the database before the press.
        shelf.refreshShelf();
        settle();
        longPress(name, null);
        // a shelf redrawn under the finger (a refresh that a download's notice or a timer posts) drops the press: as a user, press again
        for (int i = 0; i < 3 && ReflectionHelpers.getField(shelf, "bottomLayout") == null; i++) {
            longPress(name, null);
        }
        bottomButton(1).performClick();
        settle();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        // The check box decides whether the file is deleted along with the shelf entry.
        Views.find(delete.getWindow().getDecorView(), CheckBox.class).setChecked(withFile);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Starts on a shelf of just these books: the database outlives each test's app. */
    private void startWithShelf(File... books) throws Exception {
        main = MainScreen.start();
        // Emptying both tables before importing means the grid holds only these books, whatever
        // earlier tests left behind.
        DBAdapter.getInstance().execSQL("delete from booklist");
        DBAdapter.getInstance().execSQL("delete from shelfitem");
        for (File book : books) {
            assertTrue(LocalFileOperator.importBook(book.getAbsolutePath()));
        }
        shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.refreshShelf();
        settle();
        grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
    }

    /** Opens the book from the shelf in the reader, leaves it and shows the shelf again. */
    private void read(String name) throws Exception {
        tap(name);
        Intent intent;
        // Skips started activities until the reader's; if the queue empties first, the intent is
        // null and the loop throws.
        do {
            intent = Shadows.shadowOf(main).getNextStartedActivity();
        } while (!Activity_BookBrowser_TXT.class.getName().equals(intent.getComponent().getClassName()));
        // The reader activity is created and taken through pause, stop and destroy, as when a user
        // opens and leaves the book; the shelf is then refreshed so the new order shows.
        Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().pause().stop().destroy();
        settle();
        shelf.refreshShelf();
        settle();
    }

    private void tap(String name) throws Exception {
        int position = ShelfBooksTest.names(grid).indexOf(name);
        grid.performItemClick(ShelfBooksTest.cellOf(grid, name), position, position);
        settle();
    }

    /** Holds a finger on a book until the long press, then lifts it there or over another cell. */
    private void longPress(String name, String dropOn) throws Exception {
        // On loaded 2-core runs the grid's layout after a refresh was at times still pending seconds
        // later (its data changed, a layout requested, no frame laying it out): it had no cell for a
        // new book, or dropped the long press. The cause is not found; the grid is then laid out as a
        // frame would.
        if (grid.isLayoutRequested()) {
            // Measures the grid at exactly its current size and lays it out at its current bounds,
            // so nothing moves and only the pending layout is carried out.
            grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
            grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        }
        View cell = ShelfBooksTest.cellOf(grid, name);
        View target = dropOn == null ? cell : ShelfBooksTest.cellOf(grid, dropOn);
        // All events share t as their down time, as the events of one gesture do.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, cell);
        // One second of idle keeps the finger down past the long-press delay before any move or
        // lift.
        MainScreen.idle(1000);
        if (dropOn != null) {
            // A single MOVE straight to the target's centre makes the drag.
            touch(t, MotionEvent.ACTION_MOVE, target);
        }
        touch(t, MotionEvent.ACTION_UP, target);
        settle();
    }

    private void touch(long down, int action, View cell) {
        // getLeft and getTop are relative to the grid, so the event lands at the cell's centre in
        // the coordinates grid.dispatchTouchEvent expects.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        // The event is recycled after dispatch, since MotionEvent.obtain takes it from a shared
        // pool.
        event.recycle();
    }

    private View bottomButton(int tag) {
        return LocalBookImportTest.findTag((View) ReflectionHelpers.getField(shelf, "bottomLayout"), tag);
    }

    private static Bitmap draw(View view) {
        // Draws only this view at its own size; a view that has not been laid out has width 0, and
        // createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void settle() throws InterruptedException {
        LocalBookImportTest.settle();
    }
}

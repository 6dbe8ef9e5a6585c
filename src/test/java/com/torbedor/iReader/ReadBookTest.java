/*
 * Exercises the TXT reader through the Reader helper. Each test writes the same five-chapter book,
 * opens it in Activity_BookBrowser_TXT and acts as a user with taps, flings and clicks on shown
 * text. It then checks the layout core's page, chapter and position, the book's bookmarks, toasts,
 * shown windows and the page bitmap. Chapter and page indexes are 0-based, so the third heading
 * written by Reader.writeBook is chapter index 2.
 */
package com.torbedor.iReader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.window.WindowControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reading a TXT book: open it, turn pages, use the read menu, its chapter list, bookmarks, font,
 * night mode and search, and come back to the page left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadBookTest {

    /**
     * Window ids passed to WindowControl.isShowing: MENU is showing after a centre tap, SUB_WINDOW
     * after the contents are opened from it.
     */
    private static final int MENU = 900000000;
    private static final int SUB_WINDOW = 900000001;

    private String path;

    /**
     * The main screen is started first, then the book is written to the app's files directory;
     * every test reuses path.
     */
    @Before
    public void setUp() throws Exception {
        MainScreen.start();
        path = Reader.writeBook("mountain.txt");
    }

    @Test
    public void opensOnItsFirstPage() {
        Reader reader = Reader.open(path);
        LayoutCore core = reader.core();
        assertTrue(core.isBookOpened());
        assertEquals(0, core.getPageIndexCur());
        assertTrue(core.getBookPageCount() > 5);
        assertTrue(core.getPageContent().startsWith("第1章 山中"));
        // The page is drawn into the book view's background bitmap, whose width must match the
        // view's.
        Bitmap page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        assertEquals(reader.bookView().getWidth(), page.getWidth());
    }

    @Test
    public void sideTapsAndFlingsTurnPagesUpToTheBookEnds() {
        Reader reader = Reader.open(path);
        LayoutCore core = reader.core();
        // A left tap on page 0 stays there and shows the first-page toast instead of turning.
        reader.tapLeft();
        assertEquals(0, core.getPageIndexCur());
        assertEquals(reader.activity.getString(R.string.tip_already_first_page), ShadowToast.getTextOfLatestToast());
        reader.tapRight();
        assertEquals(1, core.getPageIndexCur());
        // A fling from x 600 to 100 moves a page forward, from 1 to 2; the reverse fling goes back
        // to 1.
        reader.fling(600, 100);
        assertEquals(2, core.getPageIndexCur());
        reader.fling(100, 600);
        assertEquals(1, core.getPageIndexCur());

        int last = core.getBookPageCount() - 1;
        reader.book().jumpToPage(last);
        // Past the last page the index stays put, and the reader starts an ActivityOnline instead.
        reader.tapRight();
        assertEquals(last, core.getPageIndexCur());
        Intent more = Shadows.shadowOf(reader.activity).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), more.getComponent().getClassName());
    }

    @Test
    public void centreTapOpensMenuWhoseContentsJumpToAChapter() {
        Reader reader = Reader.open(path);
        WindowControl windows = reader.activity.getWindowControl();
        reader.tapCentre();
        assertTrue(windows.isShowing(MENU));
        reader.click(R.string.base_menu_catalog);
        assertTrue(windows.isShowing(SUB_WINDOW));
        reader.click("第3章 山中");
        // Choosing a chapter closes the contents window and lands on the start of that chapter.
        assertFalse(windows.isShowing(SUB_WINDOW));
        assertEquals(2, reader.core().getChapIndexCur());
        assertTrue(reader.core().getPageContent().startsWith("第3章 山中"));
    }

    @Test
    public void progressBarStepsToTheNextChapter() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click("Next");
        assertEquals(1, reader.core().getChapIndexCur());
        reader.click("Previous");
        assertEquals(0, reader.core().getChapIndexCur());
        // A second Previous from chapter 0 cannot step back and shows the first-chapter toast.
        reader.click("Previous");
        assertEquals(reader.activity.getString(R.string.read_pre_Chap_frist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkAddedFromTheMoreMenuIsListed() {
        Reader reader = Reader.open(path);
        WindowControl windows = reader.activity.getWindowControl();
        // The mark is added on page 1. A further tap moves to page 2, so clicking the listed mark
        // by its summary must bring the reader back to 1.
        reader.tapRight();
        reader.tapCentre();
        reader.click(R.string.readui_more);
        reader.click(R.string.base_menu_add_mark);
        assertFalse(windows.isShowing(MENU));
        assertEquals(1, reader.book().getBookMarkList().size());
        reader.tapRight();
        reader.tapCentre();
        reader.click(R.string.base_menu_catalog);
        reader.click(R.string.readui_tab_marks);
        String summary = reader.book().getBookMarkList().get(0).mSummary;
        reader.click(summary);
        assertEquals(1, reader.core().getPageIndexCur());
    }

    @Test
    public void biggerFontLaysTheBookOutOnMorePages() {
        Reader reader = Reader.open(path);
        int pages = reader.core().getBookPageCount();
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_font_bigger);
        // Two steps up in font size must need more pages than the default layout.
        reader.click(R.string.readui_font_bigger);
        assertTrue(reader.core().getBookPageCount() > pages);
    }

    @Test
    public void nightModeDarkensThePage() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_night);
        MainScreen.idle(1000);
        Bitmap page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        // After the mode switch and a 1000 ms idle for the redraw, the page bitmap's pixel at (1,
        // 1) must be exactly 0xFF1E1E1E.
        assertEquals(0xFF1E1E1E, page.getPixel(1, 1));
    }

    @Test
    public void searchGoesToAPlaceFoundAndStepsToTheNext() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.readui_more);
        reader.click(R.string.base_menu_search);
        reader.type("山中");
        reader.click(R.string.readui_search);
        // A result holding the second heading is clicked by part of its text, landing on chapter
        // index 1. search_next then moves on to chapter index 2.
        reader.clickContaining("第2章 山中");
        assertEquals(1, reader.core().getChapIndexCur());
        reader.root().findViewById(R.id.search_next).performClick();
        assertEquals(2, reader.core().getChapIndexCur());
    }

    @Test
    public void reopenedBookGoesBackToThePageLeft() {
        Reader reader = Reader.open(path);
        reader.tapRight();
        reader.tapRight();
        String position = reader.core().getPosition();
        reader.back();
        assertTrue(reader.activity.isFinishing());
        // After back() finishes the activity, its controller is run through pause, stop and
        // destroy before the same path is opened again. The new reader must report the same
        // position string and page 2.
        reader.controller.pause().stop().destroy();
        Reader again = Reader.open(path);
        assertEquals(position, again.core().getPosition());
        assertEquals(2, again.core().getPageIndexCur());
    }

    @Test
    public void aFileThatCannotBeOpenedClosesTheReader() throws Exception {
        File file = new File(APP.getAppContext().getFilesDir(), "broken.epub");
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a book".getBytes("UTF-8"));
        out.close();
        // The file named .epub holds plain text; opening it shows the open-failure toast and
        // finishes the reader.
        Reader reader = Reader.open(file.getPath());
        assertEquals(reader.activity.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.activity.isFinishing());
    }
}

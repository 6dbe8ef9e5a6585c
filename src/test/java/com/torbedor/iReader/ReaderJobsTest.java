/*
 * Drives the reader end to end under Robolectric with native graphics. Each test opens a book
 * written into app storage, acts on it with simulated taps, drags, key events and menu clicks, and
 * then checks the reading core, stored config, the database, the shared cloud test server or drawn
 * pixels. setUp puts a bundled font in the app's font folder before the shelf starts, so font
 * chips and pixel comparisons have a real face to draw. Private helpers reopen a book, crop page
 * bitmaps, find views by background colour, walk the My notes screens, and check that window parts
 * draw opaquely with unclipped labels. Cloud tests sign in an account before opening a book, then
 * poll because sync results arrive off the main thread.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.view.KeyEvent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.ScreenFilterView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.ui.window.AbsWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.CloudNoteApi;
import cloud.BookUniqueHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reader jobs beyond turning pages: volume keys, rotation, the pulled bookmark, selection and
 * highlights, notes, simplified/traditional text, auto scroll, eye care, reading aloud, fonts,
 * the windows over the page and the reading place kept in the cloud. A font of Robolectric's native
 * graphics is in the font folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderJobsTest {

    /**
     * Book opened by most tests and by reopen(); one test assigns another book here first, so that
     * reopen() opens that book instead.
     */
    private String path;
    /**
     * Shelf activity started in setUp; the cloud tests resume it after destroying a reader, and
     * their waits for the server come after that resume.
     */
    private ActivityBookShelf main;

    @Before
    public void setUp() throws Exception {
        // Creates the folder before the copy, because Files.copy fails when the target's parent
        // folder does not exist; a false result when the folder is already there is ignored.
        new File(PATH.getFontDir()).mkdirs();
        // REPLACE_EXISTING lets the copy succeed when an earlier test in the same JVM has already
        // placed the file; without it Files.copy throws FileAlreadyExistsException.
        Files.copy(getClass().getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf"),
                new File(PATH.getFontDir(), "DroidSansFallback.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        main = MainScreen.start();
        path = Reader.writeBook("river.txt");
    }

    /**
     * Sends a whole press, down then up, through the activity's dispatch, as hardware would. It
     * then idles half a second so that work posted by the key runs before the caller asserts. The
     * method is package-visible and static, so other tests in the package can use it.
     */
    static void key(Reader reader, int code) {
        reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        MainScreen.idle(500);
    }

    @Test
    public void volumeKeysTurnPagesUnlessAWindowIsOpen() {
        Reader reader = Reader.open(path);
        // Two presses from the first page (index 0) should leave index 2, and one volume-up press
        // should go back to index 1.
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, reader.core().getPageIndexCur());
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, reader.core().getPageIndexCur());
        // The centre tap opens the menu window; while it is open a volume press must not move the
        // page, so the index stays at 1.
        reader.tapCentre();
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, reader.core().getPageIndexCur());
    }

    @Test
    public void rotateTurnsTheScreenAndIsKeptForTheNextOpen() {
        Reader reader = Reader.open(path);
        // A freshly opened book requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.activity.getRequestedOrientation());
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        // The horizontal-screen option in the page tab switches the requested orientation to
        // landscape at once.
        reader.click(R.string.dialog_menu_read_screen_H);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.activity.getRequestedOrientation());
        // reopen() destroys the old activity, so a landscape orientation in the new one can only
        // come from the stored setting.
        Reader again = reopen(reader);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.activity.getRequestedOrientation());
    }

    @Test
    public void menuRowsAreDrawnAndASecondCentreTapClosesIt() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        // Locates the contents entry of the open menu by its label text.
        View contents = Reader.find(reader.root(), reader.activity.getString(R.string.base_menu_catalog), false);
        Rect shown = new Rect();
        assertTrue(contents.getGlobalVisibleRect(shown));
        // The whole root is drawn into an offscreen bitmap, so the check sees what the views
        // actually paint and not only their bounds.
        Bitmap screen = Bitmap.createBitmap(reader.root().getWidth(), reader.root().getHeight(), Bitmap.Config.ARGB_8888);
        reader.root().draw(new Canvas(screen));
        boolean inked = false;
        for (int x = shown.left; x < shown.right && !inked; x++) {
            for (int y = shown.top; y < shown.bottom && !inked; y++) {
                // The low byte is the blue channel; a value below 0x80 counts as ink. For example,
                // 0xFF202020 gives 0x20 and passes, while white 0xFFFFFFFF gives 0xFF and does
                // not. Both loops stop at the first inked pixel.
                inked = (screen.getPixel(x, y) & 0xFF) < 0x80;
            }
        }
        assertTrue(inked);
        reader.tapCentre();
        // The id checked here is the one this class also passes to readable() under the name menu;
        // a second centre tap must close that window.
        assertFalse(reader.activity.getWindowControl().isShowing(900000000));
    }

    @Test
    public void themeChipsShowTheirNamesAndApplyTheTheme() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        reader.click("Parchment");
        // The chip labelled Parchment must store this theme key in the read config.
        assertEquals("theme_bg_yangpi", ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }

    @Test
    public void eyeCareFromTheMenuIsKeptAndShowsTheFilter() {
        // Overlay permission is granted up front, because the test later expects the filter view
        // to be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        Reader reader = Reader.open(path);
        // Clearing after the book opens makes the next started service the one that the eye-care
        // click starts, not one started while opening.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        reader.tapCentre();
        reader.click(R.string.base_menu_light);
        reader.click(R.string.readui_eye_protect);
        // The preference file and key are read directly, with false as the fallback, so a key that
        // was never written fails the assert.
        assertTrue(reader.activity.getSharedPreferences("Config_Read", Context.MODE_PRIVATE).getBoolean("mProtectEyes", false));
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), start.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds the service
        // from the captured intent and runs onCreate and onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(ScreenFilterService.class, start).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        boolean shown = false;
        // The shadow window manager lists the views added to it; the loop passes if any visible
        // ScreenFilterView is found, and the |= keeps the result true once one is seen.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            shown |= view instanceof ScreenFilterView && view.getVisibility() == View.VISIBLE;
        }
        assertTrue(shown);
    }

    @Test
    public void readAloudShowsANotificationWhoseButtonAndTheHeadsetPauseAndResume() throws Exception {
        Reader reader = Reader.open(path);
        // Cleared so that the first service started after the reading-aloud click is the
        // notification request checked below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        reader.click(R.string.readui_tts);
        TtsController tts = (TtsController) Reader.field(reader.fragment, "ttsController");
        // The test calls the engine's ready callback itself with SUCCESS, so reading starts.
        tts.onInit(TextToSpeech.SUCCESS);
        // Robolectric's engine ends each page at once; a device is still reading it.
        tts.setInterrupted(true);
        assertEquals(TTSStatus.Play, tts.getTTSStatus());
        Intent show = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TTSService.ACTION_SHOW_NOTIFICATION, show.getAction());
        // Building and starting the service creates its foreground notification; its title is the
        // book's name without the .txt extension.
        TTSService service = Robolectric.buildService(TTSService.class, show).create().startCommand(0, 1).get();
        assertEquals("river", Shadows.shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        // The notification's play action toggles playback, so sent during play it pauses.
        APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + CONSTANT.NOTIFICATION_ACTION_TTS_PLAY));
        MainScreen.idle(500);
        assertEquals(TTSStatus.Pause, tts.getTTSStatus());
        // A headset hook key-up arriving as a media button broadcast must resume playback.
        APP.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        MainScreen.idle(500);
        assertEquals(TTSStatus.Play, tts.getTTSStatus());

        // The notification's exit stops reading and closes the reading-aloud panel.
        assertTrue(reader.activity.getWindowControl().isShowing(900000004));
        APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + CONSTANT.NOTIFICATION_ACTION_TTS_EXIT));
        MainScreen.idle(500);
        // The exit action must leave the controller stopped.
        assertEquals(TTSStatus.Stop, tts.getTTSStatus());
        assertFalse(reader.activity.getWindowControl().isShowing(900000004));
    }

    @Test
    public void traditionalSwitchShowsThePageInTraditionalCharacters() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        reader.click(R.string.readui_traditional);
        // After the switch the page must hold the traditional form of the sentence and the core
        // must report language mode 1; a second click brings back the simplified text.
        assertTrue(reader.core().getPageContent().contains("這是一段話"));
        assertEquals(1, reader.core().getLanguageMode());
        reader.click(R.string.readui_traditional);
        assertTrue(reader.core().getPageContent().contains("这是一段话"));
    }

    @Test
    public void autoScrollMovesOnAPageAtItsSpeedUntilStopped() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        reader.click(R.string.readui_auto_scroll);
        // The flag is checked right after the click, before any idling.
        assertTrue(reader.core().mIsAutoScrolling);
        MainScreen.idle(6000);
        // After 6 seconds the first page (index 0) is still shown; after 11 seconds in all it has
        // moved to index 1. So at the starting speed one page takes between 6 and 11 seconds.
        assertEquals(0, reader.core().getPageIndexCur());
        MainScreen.idle(5000);
        assertEquals(1, reader.core().getPageIndexCur());
        reader.tapCentre();
        reader.click(R.string.readui_faster);
        // One click on the faster button must leave a stored speed of 4.
        assertEquals(4, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        reader.click(R.string.readui_stop);
        assertFalse(reader.core().mIsAutoScrolling);
        // Ten further seconds after the stop must leave the page where it was.
        MainScreen.idle(10000);
        assertEquals(1, reader.core().getPageIndexCur());
    }

    @Test
    public void pullingThePageDownAddsItsBookmarkAndAgainRemovesIt() {
        Reader reader = Reader.open(path);
        // The test moves to page 1 first, so that the bookmark lands on a page other than the
        // opening one.
        reader.tapRight();
        // drag(300, 700) is the downward pull named in the test.
        reader.drag(300, 700);
        assertEquals(1, reader.book().getBookMarkList().size());
        // The bookmark's stored position must fall on the page that was showing when it was
        // pulled.
        assertTrue(reader.core().isPositionInCurPage(reader.book().getBookMarkList().get(0).mPositon));
        // After release the page view must be back at its resting offset.
        assertEquals(0f, reader.bookView().getTranslationY(), 0f);
        reader.drag(300, 700);
        // The same pull on a page that already has a bookmark removes it.
        assertEquals(0, reader.book().getBookMarkList().size());
    }

    @Test
    public void pullingThePageUpClosesTheReader() {
        Reader reader = Reader.open(path);
        // An upward drag must start finishing the activity.
        reader.drag(900, 200);
        assertTrue(reader.activity.isFinishing());
    }

    @Test
    public void theShelfSyncSendsThePlaceAndMarksAndALaterCloudPlaceIsOfferedOnOpening() throws Exception {
        // Starts or reuses the server that lives for the whole JVM, and returns a client for its
        // notes API.
        CloudNoteApi cloud = ApiServer.start().api(CloudNoteApi.class);
        // an account of its own: the server lives as long as the JVM, and reader1's sync of another
        // test's shelf leaves a place for this book there
        Account.getInstance().changeUser("session1", "reader2", "7", "Reader", null, null);
        Reader reader = Reader.open(path);
        // A horizontal press along y 190 selects text; marking it creates the highlight, which,
        // together with the pulled bookmark, gives the two cloud marks expected later.
        reader.press(200, 190, 620, 190);
        reader.click(R.string.readui_hl_mark);
        reader.tapRight();
        reader.drag(300, 700);
        reader.tapCentre();
        reader.click(R.string.base_menu_catalog);
        // Jumping to the third chapter makes the reading place differ from where the book opened.
        reader.click("第3章 山中");
        String place = reader.core().getPosition();
        reader.back();
        // Drives the reader through pause, stop and destroy, as the system does after back.
        reader.controller.pause().stop().destroy();
        // Resuming the shelf starts the sync that the test name refers to.
        MainScreen.resume(main);
        String key = BookUniqueHelper.getBookUnique(reader.book().getBookItem());
        // Polls up to 100 times at 50 ms, about 5 seconds in all; if no place arrives, the assert
        // after the loop fails.
        for (int i = 0; i < 100 && cloud.place("reader2", key) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(place, cloud.place("reader2", key).getString("readPosition"));
        assertEquals(2, cloud.marks("reader2", key).size());

        // another device has read on to the fifth chapter and marked it
        Map<String, String> other = new HashMap<String, String>();
        other.put("usr", "reader2");
        other.put("bookId", key);
        other.put("readPosition", "4,0");
        other.put("readTime", String.valueOf(System.currentTimeMillis()));
        other.put("device", "OtherPhone");
        other.put("marks", "[{\"unique\":\"m5\",\"position\":\"4,0\",\"summary\":\"The fifth chapter\",\"time\":1}]");
        cloud.upload(other);
        reader = Reader.open(path);
        // Between sleeps the main looper is idled, so the result fetched in the background can
        // post its dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The prompt must name the other device, and its OK button must be visible on screen.
        assertTrue(Texts.of(prompt).toString().contains("OtherPhone"));
        assertTrue(Views.withText(prompt, "OK").getGlobalVisibleRect(new Rect()));
        Views.confirmDialog();
        MainScreen.idle(500);
        // Confirming the prompt moves the reader to chapter index 4.
        assertEquals(4, reader.core().getChapIndexCur());
        reader.tapCentre();
        reader.click(R.string.base_menu_catalog);
        reader.click(R.string.readui_tab_marks);
        // The mark uploaded by the other device must appear in the marks tab by its summary.
        assertTrue(Reader.find(reader.root(), "The fifth chapter", false) != null);
    }

    @Test
    public void aSelectionBecomesAHighlightWhoseColourChangesAndWhichIsDeleted() {
        Reader reader = Reader.open(path);
        reader.press(200, 190, 620, 190);
        // The id checked is the one readable() is given for the highlight window; the press must
        // open it.
        assertTrue(reader.activity.getWindowControl().isShowing(900000003));
        assertEquals("山里的人走了很远的路，这", reader.core().getHighlightContent(-1, 0));
        reader.click(R.string.readui_hl_mark);
        // The first highlight of the book is the one just made.
        BookHighLight mark = reader.book().getHighLights().get(0);
        assertEquals("山里的人走了很远的路，这", mark.summary);
        assertEquals("0,7", mark.positionS);
        // One database row for the book confirms the highlight was stored, not only drawn.
        assertEquals(1, DBAdapter.getInstance().queryHighLights(mark.bookId).size());
        // The page is drawn into a bitmap set as the book view's background. The view's position
        // in the window turns screen point (300, 190) into bitmap coordinates.
        Bitmap page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        int[] at = new int[2];
        reader.bookView().getLocationInWindow(at);
        assertTrue(page.getPixel(300 - at[0], 190 - at[1]) != Color.WHITE);

        reader.tap(300, 190);
        // Finds the colour swatch whose background is exactly the int that is later checked in the
        // database and in preferences.
        View blue = colour(reader.root(), -12408335);
        blue.performClick();
        MainScreen.idle(500);
        page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        int blended = page.getPixel(300 - at[0], 190 - at[1]);
        // After the new colour is applied, the blended pixel under the highlight must be bluer
        // than it is red.
        assertTrue(Color.blue(blended) > Color.red(blended));
        assertEquals(-12408335, DBAdapter.getInstance().queryHighLights(mark.bookId).get(0).color);
        // The chosen colour is also kept as the preference used for the next highlight.
        assertEquals(-12408335, SPHelper.getInstance().getInt("HighlightColor", 0));
        reader.tap(300, 190);
        reader.click(R.string.readui_hl_erase);
        assertEquals(0, DBAdapter.getInstance().queryHighLights(mark.bookId).size());
        page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        // After erasing, the pixel where the highlight was must equal the pixel near the left edge
        // of the same row.
        assertEquals(page.getPixel(2, 190 - at[1]), page.getPixel(300 - at[0], 190 - at[1]));
    }

    @Test
    public void aNoteOnASelectionIsListedInTheNotesTabAtOnce() {
        Reader reader = Reader.open(path);
        reader.press(200, 190, 620, 190);
        reader.click(R.string.readui_hl_note);
        Reader.saveNote("a far walk");
        // The notes tab is opened without reopening the book, so the note must be listed right
        // after saving.
        reader.openNotes();
        assertTrue(Reader.find(reader.root(), "a far walk", false) != null);
    }

    /**
     * Depth-first search in pre-order: returns the first view whose background is a ColorDrawable
     * of exactly this colour, or null. The instanceof test in the loop condition keeps leaf views
     * out of the loop.
     */
    private static View colour(View view, int color) {
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = colour(((ViewGroup) view).getChildAt(i), color);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNoteWrittenOnAPageIsListedInTheNotesTabJumpsThereIsEditedAndDeleted() {
        Reader reader = Reader.open(path);
        reader.tapRight();
        reader.writeNote("a quiet road");
        // Notes in the database are keyed by the book item's id.
        long bookId = reader.book().getBookItem().mID;
        assertEquals("a quiet road", DBAdapter.getInstance().queryNotes(bookId).get(0).remark);

        // The test moves on to page 2 before clicking the note, so landing on index 1 proves that
        // the click jumps to the note's page.
        reader.tapRight();
        reader.openNotes();
        reader.click("a quiet road");
        assertEquals(1, reader.core().getPageIndexCur());
        reader.openNotes();
        // The note is edited through the long-press menu, saved with new text, then deleted the
        // same way.
        longClickNote(reader, "a quiet road", 1);
        Reader.saveNote("a quieter road");
        assertEquals("a quieter road", DBAdapter.getInstance().queryNotes(bookId).get(0).remark);
        longClickNote(reader, "a quieter road", 0);
        assertEquals(0, DBAdapter.getInstance().queryNotes(bookId).size());
        key(reader, KeyEvent.KEYCODE_BACK);
        // With no notes left, tapping the idea count must open nothing.
        reader.tapIdeaCount();
        assertFalse(reader.activity.getWindowControl().isShowing(900000002));
    }

    @Test
    public void aPageNoteShowsItsCountAndOpensItsPopupAfterTheBookIsReopened() throws Exception {
        Reader reader = Reader.open(path);
        reader.tapRight();
        reader.writeNote("a quiet road");
        reader = reopen(reader);
        // The count band of the page with the note must differ from that of the next page, which
        // has none.
        Bitmap noted = countBand(reader);
        reader.tapRight();
        assertFalse(noted.sameAs(countBand(reader)));
        reader.tapLeft();
        // Back on the noted page, tapping the count opens the popup that lists the note.
        reader.tapIdeaCount();
        assertTrue(reader.activity.getWindowControl().isShowing(900000002));
        assertTrue(Reader.find(reader.root(), "a quiet road", false) != null);
    }

    @Test
    public void aPageNoteEditedInItsPopupIsKeptAndOneDeletedInMyNotesLeavesTheNotesTabAndItsPage() throws Exception {
        // A separate book gives a notebook of its own, titled "road  (1)" with two spaces;
        // assigning the field makes reopen() open this book.
        path = Reader.writeBook("road.txt");
        Reader reader = Reader.open(path);
        reader.tapRight();
        reader.writeNote("a quiet road");
        reader.tapIdeaCount();
        View row = Reader.find(reader.root(), "a quiet road", false);
        // Climbs from the label to the ancestor with id layoutRoot, the row that takes the click
        // that opens the editor.
        while (row.getId() != R.id.layoutRoot) {
            row = (View) row.getParent();
        }
        row.performClick();
        Reader.saveNote("a quieter road");
        reader = reopen(reader);
        reader.openNotes();
        assertTrue(Reader.find(reader.root(), "a quieter road", false) != null);

        // One note shows as two rows: the day label and the note.
        ListView notes = myNotes("road  (1)", 2);
        Views.text(CloudNotesTest.note(notes, "a quieter road"), "Delete").performClick();
        MainScreen.idle(500);
        reader = reopen(reader);
        reader.openNotes();
        // After the delete in My notes and a reopen, the note must be gone from the notes tab, and
        // the count tap must open no popup.
        assertTrue(Reader.find(reader.root(), "a quieter road", false) == null);
        key(reader, KeyEvent.KEYCODE_BACK);
        reader.tapIdeaCount();
        assertFalse(reader.activity.getWindowControl().isShowing(900000002));
    }

    @Test
    public void aBookWithOnlyPageNotesIsListedAndCountedInMyNotes() throws Exception {
        Reader reader = Reader.open(Reader.writeBook("hill.txt"));
        reader.tapRight();
        reader.writeNote("a quiet road");
        reader.tapRight();
        reader.writeNote("a long hill");
        reader.back();
        // Two page notes give the count 2 in the title and three rows, including the day label.
        ListView notes = myNotes("hill  (2)", 3);
        assertTrue(CloudNotesTest.note(notes, "a quiet road") != null);
        assertTrue(CloudNotesTest.note(notes, "a long hill") != null);
    }

    @Test
    public void signedInAfterTheShelfSyncMyNotesCountsAndListsTheHighlightAndPageNotesOnce() throws Exception {
        CloudNoteApi cloud = ApiServer.start().api(CloudNoteApi.class);
        // Uses a different account from the reading-place test, so the two tests' cloud data do
        // not mix on the shared server.
        Account.getInstance().changeUser("session1", "reader1", "7", "Reader", null, null);
        String lake = Reader.writeBook("lake.txt");
        Reader reader = Reader.open(lake);
        reader.press(200, 190, 620, 190);
        reader.click(R.string.readui_hl_mark);
        reader.tapRight();
        reader.writeNote("a quiet road");
        reader.tapRight();
        reader.writeNote("a long hill");
        reader.back();
        reader.controller.pause().stop().destroy();
        MainScreen.resume(main);
        String key = BookUniqueHelper.getBookUnique(reader.book().getBookItem());
        // Polls until the highlight reaches the cloud, about 5 seconds at most.
        for (int i = 0; i < 100 && cloud.marks("reader1", key).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Three items, the highlight and two page notes, each listed once, give the count 3 and
        // four rows with the day label.
        ListView notes = myNotes("lake  (3)", 4);
        assertTrue(CloudNotesTest.note(notes, "山里的人走了很远的路，这") != null);
        assertTrue(CloudNotesTest.note(notes, "a quiet road") != null);
        assertTrue(CloudNotesTest.note(notes, "a long hill") != null);

        // a highlight deleted in the Notes tab leaves the cloud too
        reader = Reader.open(lake);
        reader.openNotes();
        longClickNote(reader, "山里的人走了很远的路，这", 0);
        // Polls until the cloud's marks for the book are empty, then asserts that they are.
        for (int i = 0; i < 100 && !cloud.marks("reader1", key).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, cloud.marks("reader1", key).size());
    }

    /** Leaves the book as a user does and opens it again. */
    private Reader reopen(Reader reader) {
        // Leaves through back and the full lifecycle, so the reader's close-time work runs before
        // the book is opened again from the path field.
        reader.back();
        reader.controller.pause().stop().destroy();
        return Reader.open(path);
    }

    /** The middle of the info bar below the page, where its idea count shows. */
    private static Bitmap countBand(Reader reader) {
        Bitmap page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        // Crops an 80 by 40 box centred at the bottom edge. On a page 720 pixels wide, that is x
        // 320 to 399 in the last 40 rows.
        return Bitmap.createBitmap(page, page.getWidth() / 2 - 40, page.getHeight() - 40, 80, 40);
    }

    /** The notes of the notebook shown with the title in My notes, a day label first. */
    private static ListView myNotes(String title, int rows) throws InterruptedException {
        // Builds the notebook list through setup and visible, so its views are laid out and can be
        // clicked.
        Activity notebooks = Robolectric.buildActivity(ActivityMyCloudNoteList.class).setup().visible().get();
        ListView books = (ListView) notebooks.findViewById(R.id.cloudNoteBookList);
        // signed in, the cloud's notebooks come on a worker thread
        for (int i = 0; i < 200 && books.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        TextView book = null;
        // Stops at the first row holding a view with exactly the title; if none has it, book stays
        // null and the assert names the missing title.
        for (int i = 0; book == null && i < books.getAdapter().getCount(); i++) {
            book = Views.withText(CloudNotesTest.row(books, i), title);
        }
        assertTrue("no notebook " + title, book != null);
        book.performClick();
        // The click only records an intent under Robolectric, so the test takes that intent and
        // builds the notes page from it.
        Activity page = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(notebooks).getNextStartedActivity()).setup().visible().get();
        ListView notes = (ListView) page.findViewById(R.id.cloudNoteBookList);
        CloudNotesTest.waitForRows(notes, rows);
        return notes;
    }

    /** A long press on the note's row in the Notes tab, then the menu's item (0 delete, 1 edit). */
    static void longClickNote(Reader reader, String text, int item) {
        View row = Reader.find(reader.root(), text, false);
        // Climbs to the row that is a direct child of the ListView, which getPositionForView needs
        // to map it to an adapter position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // Calls the long-click listener directly, with an id of 0, rather than simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        MainScreen.idle(500);
    }

    @Test
    public void readingAloudGoesOnPageByPageAndStopsAtTheChapterEnd() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        reader.click(R.string.readui_tts);
        TtsController tts = (TtsController) Reader.field(reader.fragment, "ttsController");
        tts.onInit(TextToSpeech.SUCCESS);
        MainScreen.idle(1000);
        // After one second of idling, reading must have gone on page by page and stopped at the
        // end of the chapter: still chapter index 1, but past page index 1.
        assertEquals(TTSStatus.Stop, tts.getTTSStatus());
        assertEquals(1, reader.core().getChapIndexCur());
        assertTrue(reader.core().getPageIndexCur() > 1);
    }

    @Test
    public void aChosenFontDrawsThePageAndIsKeptForTheNextBook() throws Exception {
        Reader reader = Reader.open(path);
        // The text area before a font is chosen; it must differ once the bundled font is picked.
        Bitmap before = text(reader);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        reader.clickContaining("Droid Sans Fallback");
        Bitmap chosen = text(reader);
        assertFalse(before.sameAs(chosen));
        reader.back();
        reader.controller.pause().stop().destroy();
        Reader next = Reader.open(Reader.writeBook("lake.txt"));
        // The next book's text area must match pixel for pixel, so the font is kept across books.
        // This needs both books' opening pages to draw the same.
        assertTrue(chosen.sameAs(text(next)));
    }

    @Test
    public void theChipOfTheFontInUseIsDrawnApart() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        TextView system = Views.withText(reader.root(), "系统默认");
        TextView droid = Views.text(reader.root(), "Droid Sans Fallback");
        // The system chip's colour when the tab opens serves as the colour for the font in use;
        // picking the other font must move that colour to its chip.
        int inUse = system.getCurrentTextColor();
        assertTrue(inUse != droid.getCurrentTextColor());
        reader.clickContaining("Droid Sans Fallback");
        assertEquals(inUse, droid.getCurrentTextColor());
        assertTrue(inUse != system.getCurrentTextColor());
        reader.click("系统默认");
        assertEquals(inUse, system.getCurrentTextColor());
    }

    /** The page's text lines, between its top and bottom info bars. */
    private static Bitmap text(Reader reader) {
        Bitmap page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        // Skips the top eighth and takes three quarters of the height. For example, a page 1280
        // pixels tall gives rows 160 to 1119.
        return Bitmap.createBitmap(page, 0, page.getHeight() / 8, page.getWidth(), page.getHeight() * 3 / 4);
    }

    @Test
    public void theReaderWindowsShowTheirTextsWholeOnAPlainGround() throws Exception {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        // Each window is checked under a name that labels the saved picture and any failure; the
        // auto-scroll and highlight windows are opened by their own actions first.
        readable(reader, 900000000, "menu");
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        readable(reader, 900000001, "font");
        key(reader, KeyEvent.KEYCODE_BACK);
        reader.tapCentre();
        reader.click(R.string.base_menu_catalog);
        readable(reader, 900000001, "contents");
        key(reader, KeyEvent.KEYCODE_BACK);
        reader.tapCentre();
        reader.click(R.string.readui_more);
        reader.click(R.string.base_menu_search);
        readable(reader, 800000000, "search");
        key(reader, KeyEvent.KEYCODE_BACK);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        reader.click(R.string.readui_auto_scroll);
        reader.tapCentre();
        readable(reader, 900000001, "auto-scroll");
        reader.click(R.string.readui_stop);
        reader.press(200, 190, 620, 190);
        readable(reader, 900000003, "highlight");
    }

    @Test
    public void thePageTabShowsItsLabelsWhole() throws Exception {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        readable(reader, 900000001, "page");
    }

    /**
     * Draws the screen to target/reader-name.png; each part of the window shows there as it is drawn
     * alone (an opaque ground, nothing of the page through it), and its labels show whole.
     */
    private static void readable(Reader reader, int id, String name) throws IOException {
        // The screenshot is saved for inspection and also returned for the pixel comparison.
        Bitmap screen = Views.png(reader.root(), "target/reader-" + name + ".png");
        AbsWindow window = reader.activity.getWindowControl().getWindow(id);
        // Only direct children of the window are compared; hidden parts and parts of zero height
        // are skipped.
        for (int i = 0; i < window.getChildCount(); i++) {
            View part = window.getChildAt(i);
            if (!part.isShown() || part.getHeight() == 0) {
                continue;
            }
            int w = part.getWidth(), h = part.getHeight();
            Bitmap alone = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            part.draw(new Canvas(alone));
            int[] at = new int[2];
            part.getLocationInWindow(at);
            int[] drawn = new int[w * h], shown = new int[w * h];
            alone.getPixels(drawn, 0, w, 0, 0, w, h);
            // Reads the part's rectangle from the screenshot at the part's window position, using
            // w as the stride, so index k matches the same pixel in drawn.
            screen.getPixels(shown, 0, w, at[0], at[1], w, h);
            // below the part's top padding, which the status bar covers; a scaled picture may round a
            // channel otherwise where it lies, the page's text would differ far more
            for (int k = part.getPaddingTop() * w; k < drawn.length; k++) {
                for (int c = 0; c < 32; c += 8) {
                    assertTrue(name, Math.abs((drawn[k] >> c & 0xFF) - (shown[k] >> c & 0xFF)) <= 2);
                }
            }
            labelsWhole(name, part);
        }
    }

    /**
     * Recurses through the view tree; views that are not shown, or have no visible rectangle on
     * screen, are skipped along with their children.
     */
    private static void labelsWhole(String name, View view) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
            return;
        }
        if (view instanceof TextView) {
            TextView label = (TextView) view;
            // The width left for text inside the label's padding and compound drawables; each line
            // of the text must measure within it.
            int room = label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight();
            for (String line : label.getText().toString().split("\n")) {
                assertTrue(name + ": " + line, label.getPaint().measureText(line) <= room);
            }
            // The visible rectangle must be as tall as the label, so no part of it is cut off
            // vertically.
            assertEquals(name + ": " + label.getText(), label.getHeight(), shown.height());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labelsWhole(name, ((ViewGroup) view).getChildAt(i));
        }
    }
}

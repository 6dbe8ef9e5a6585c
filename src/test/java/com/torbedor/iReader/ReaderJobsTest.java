package com.torbedor.iReader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.view.KeyEvent;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.ScreenFilterView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reader jobs beyond turning pages: volume keys, rotation, the pulled bookmark, selection and
 * highlights, notes, simplified/traditional text, auto scroll, eye care and reading aloud.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderJobsTest {

    private String path;

    @Before
    public void setUp() throws Exception {
        MainScreen.start();
        path = Reader.writeBook("river.txt");
    }

    private static void key(Reader reader, int code) {
        reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        MainScreen.idle(500);
    }

    @Test
    public void volumeKeysTurnPagesUnlessAWindowIsOpen() {
        Reader reader = Reader.open(path);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, reader.core().getPageIndexCur());
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, reader.core().getPageIndexCur());
        reader.tapCentre();
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, reader.core().getPageIndexCur());
    }

    @Test
    public void rotateTurnsTheScreenAndIsKeptForTheNextOpen() {
        Reader reader = Reader.open(path);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.activity.getRequestedOrientation());
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        reader.click(R.string.dialog_menu_read_screen_H);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.activity.getRequestedOrientation());
        reader.back();
        reader.controller.pause().stop().destroy();
        Reader again = Reader.open(path);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.activity.getRequestedOrientation());
    }

    @Test
    public void menuRowsAreDrawnAndASecondCentreTapClosesIt() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        View contents = Reader.find(reader.root(), reader.activity.getString(R.string.base_menu_catalog), false);
        Rect shown = new Rect();
        assertTrue(contents.getGlobalVisibleRect(shown));
        Bitmap screen = Bitmap.createBitmap(reader.root().getWidth(), reader.root().getHeight(), Bitmap.Config.ARGB_8888);
        reader.root().draw(new Canvas(screen));
        boolean inked = false;
        for (int x = shown.left; x < shown.right && !inked; x++) {
            for (int y = shown.top; y < shown.bottom && !inked; y++) {
                inked = (screen.getPixel(x, y) & 0xFF) < 0x80;
            }
        }
        assertTrue(inked);
        reader.tapCentre();
        assertFalse(reader.activity.getWindowControl().isShowing(900000000));
    }

    @Test
    public void themeChipsShowTheirNamesAndApplyTheTheme() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        reader.click("Parchment");
        assertEquals("theme_bg_yangpi", ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }

    @Test
    public void eyeCareFromTheMenuIsKeptAndShowsTheFilter() {
        ShadowSettings.setCanDrawOverlays(true);
        Reader reader = Reader.open(path);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        reader.tapCentre();
        reader.click(R.string.base_menu_light);
        reader.click(R.string.readui_eye_protect);
        assertTrue(reader.activity.getSharedPreferences("Config_Read", Context.MODE_PRIVATE).getBoolean("mProtectEyes", false));
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ScreenFilterService.class, start).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        boolean shown = false;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            shown |= view instanceof ScreenFilterView && view.getVisibility() == View.VISIBLE;
        }
        assertTrue(shown);
    }

    @Test
    public void readAloudShowsANotificationWhoseButtonAndTheHeadsetPauseAndResume() throws Exception {
        Reader reader = Reader.open(path);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_page);
        reader.click(R.string.readui_tts);
        TtsController tts = (TtsController) Reader.field(reader.fragment, "ttsController");
        tts.onInit(TextToSpeech.SUCCESS);
        // Robolectric's engine ends each page at once; a device is still reading it.
        tts.setInterrupted(true);
        assertEquals(TTSStatus.Play, tts.getTTSStatus());
        Intent show = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TTSService.ACTION_SHOW_NOTIFICATION, show.getAction());
        TTSService service = Robolectric.buildService(TTSService.class, show).create().startCommand(0, 1).get();
        assertEquals("river", Shadows.shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + CONSTANT.NOTIFICATION_ACTION_TTS_PLAY));
        MainScreen.idle(500);
        assertEquals(TTSStatus.Pause, tts.getTTSStatus());
        APP.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        MainScreen.idle(500);
        assertEquals(TTSStatus.Play, tts.getTTSStatus());
    }

    @Test
    public void traditionalSwitchShowsThePageInTraditionalCharacters() {
        Reader reader = Reader.open(path);
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        reader.click(R.string.readui_traditional);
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
        assertTrue(reader.core().mIsAutoScrolling);
        MainScreen.idle(6000);
        assertEquals(0, reader.core().getPageIndexCur());
        MainScreen.idle(5000);
        assertEquals(1, reader.core().getPageIndexCur());
        reader.tapCentre();
        reader.click(R.string.readui_faster);
        assertEquals(4, ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        reader.click(R.string.readui_stop);
        assertFalse(reader.core().mIsAutoScrolling);
        MainScreen.idle(10000);
        assertEquals(1, reader.core().getPageIndexCur());
    }

    @Test
    public void pullingThePageDownAddsItsBookmarkAndAgainRemovesIt() {
        Reader reader = Reader.open(path);
        reader.tapRight();
        reader.drag(300, 700);
        assertEquals(1, reader.book().getBookMarkList().size());
        assertTrue(reader.core().isPositionInCurPage(reader.book().getBookMarkList().get(0).mPositon));
        assertEquals(0f, reader.bookView().getTranslationY(), 0f);
        reader.drag(300, 700);
        assertEquals(0, reader.book().getBookMarkList().size());
    }
}

/*
 * Checks the Me tab's labels, that its settings entry launches the settings screen, and that
 * turning on night mode from the tab saves the flag in memory and in the Config_General
 * preferences. The switch must also invalidate the main screen's night layer and darken both the
 * main screen and a settings screen already open. Darkness comes from brightness, which draws an
 * activity's decor view into a bitmap and averages sampled pixels; openMeTab selects the tab and
 * returns its fragment.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Me tab: its entries, the settings page it opens, and night mode switched from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MineTabTest {

    @Test
    public void meTabShowsEntriesAndOpensSettings() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        MineFragment mine = openMeTab(main);
        List<String> texts = Texts.of(mine.getView());
        // The full list of texts is the failure message, so a missing label shows what was found
        // instead.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sign in", "Account", "Messages", "Night mode", "Settings")));

        mine.getView().findViewById(R.id.me_list_item_setting).performClick();
        MainScreen.idle(100);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMySetting.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(ActivityMySetting.class, next).setup().get();
        assertTrue(Texts.of(settings.getWindow().getDecorView()).containsAll(Arrays.asList("阅读设置", "护眼模式")));
    }

    @Test
    public void nightModeFromMeTabIsKeptAndDimsTheOpenPages() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        MineFragment mine = openMeTab(main);
        // Settings is built before the switch, so the test covers a page already on screen; both
        // day brightnesses are the baseline.
        Activity settings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        MainScreen.idle(100);
        int dayMain = brightness(main);
        int daySettings = brightness(settings);
        assertFalse(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        View mainShadow = (View) main.getNightShadowView();
        // Clears the flag so the later check counts only a redraw caused by the switch.
        Shadows.shadowOf(mainShadow).clearWasInvalidated();

        mine.getView().findViewById(R.id.me_list_item__nightmode).performClick();
        MainScreen.idle(500);
        // The page on screen redraws its night layer at once.
        assertTrue(Shadows.shadowOf(mainShadow).wasInvalidated());

        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        assertTrue(main.getSharedPreferences("Config_General", Context.MODE_PRIVATE).getBoolean("mEnableNight", false));
        // Each page must drop below 60% of its day value, so a day mean of 200 must fall under
        // 120.
        assertTrue(brightness(main) < dayMain * 0.6);
        assertTrue(brightness(settings) < daySettings * 0.6);
    }

    private static MineFragment openMeTab(ActivityBookShelf main) {
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
        return (MineFragment) tabs.getCurrentFragment();
    }

    /** Mean brightness of the page as drawn. */
    private static int brightness(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view, so the activity must be laid out already;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        long sum = 0;
        int n = 0;
        // Every eighth pixel both ways, each taken as the mean of its three colour channels with
        // alpha ignored; a 360 by 640 px window gives 45 by 80 = 3600 samples.
        for (int y = 0; y < bitmap.getHeight(); y += 8) {
            for (int x = 0; x < bitmap.getWidth(); x += 8) {
                int c = bitmap.getPixel(x, y);
                sum += (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                n++;
            }
        }
        // An integer mean from 0 to 255; n is at least 1 because pixel 0,0 is always sampled.
        return (int) (sum / n);
    }
}

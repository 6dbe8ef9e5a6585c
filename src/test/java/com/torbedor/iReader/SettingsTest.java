/*
 * Drives the eye-protection flow from the settings page. It opens ActivityMySetting, taps the row
 * labelled "护眼模式", builds ActivitySettingProtectEyes from the intent that tap started, then taps
 * the same label there. The switch has to show up in three places: the in-memory ConfigMgr read
 * config, the "Config_Read" shared preferences, and a start of ScreenFilterService with a true
 * "show" extra.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings page: eye protection switched there is saved and brings up the screen filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eyeProtectionIsKeptAndShowsTheFilter() throws Exception {
        // Overlay drawing is reported as allowed for the whole test, and it is set before any
        // activity starts and could read it.
        ShadowSettings.setCanDrawOverlays(true);
        // The app is brought up through the main screen first; the returned activity is used later
        // only to reach the shared preferences.
        ActivityBookShelf main = MainScreen.start();
        Activity settings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        Views.withText(settings.getWindow().getDecorView(), "护眼模式").performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivitySettingProtectEyes.class.getName(), next.getComponent().getClassName());
        Activity eyes = Robolectric.buildActivity(ActivitySettingProtectEyes.class, next).setup().get();
        // Clears the services started so far, which include the sync service the main screen
        // starts (see ServicesTest), so the service read below can only come from the
        // eye-protection tap.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        Views.withText(eyes.getWindow().getDecorView(), "护眼模式").performClick();
        assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        // The false default makes this assertion fail when the key was never written.
        assertTrue(main.getSharedPreferences("Config_Read", Context.MODE_PRIVATE).getBoolean("mProtectEyes", false));
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("show", false));
    }
}

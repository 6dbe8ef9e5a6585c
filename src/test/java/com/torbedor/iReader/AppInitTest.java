package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * APP's init thread loads the data, then sends the ready message; the launcher opens the main
 * screen only when both the data is ready and the splash time is over.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitTest {

    @Test
    public void mainScreenWaitsForReadyDataAndSplashTime() throws Exception {
        assertFalse(APP.isInited());
        SPHelper.getInstance().setBoolean(CONSTANT.HAS_STARTED_APP, true); // not a first launch: no guide
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < 600 && !APP.isInitThreadFinish(); i++) {
            Thread.sleep(50);
        }
        assertTrue(APP.isInitThreadFinish());
        assertTrue(APP.isInited());

        // The ready message is handled, but the splash time is not over yet.
        MainScreen.idle(APP.mSplash - 100);
        assertNull(Shadows.shadowOf(welcome).getNextStartedActivity());

        MainScreen.idle(200);
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}

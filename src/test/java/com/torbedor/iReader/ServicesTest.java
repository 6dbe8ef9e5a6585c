/*
 * Starts the main screen and checks two things about the first service it started: the intent
 * names SyncIntentService, and the package manager can resolve that intent, which needs a matching
 * service in the manifest.
 */
package com.torbedor.iReader;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.service.SyncIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The service the start asks for is one the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void startRunsDeclaredSyncService() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        // getNextStartedService takes the oldest start recorded on the application's shadow; if
        // nothing was started it returns null and the next line fails with a NullPointerException.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncIntentService.class.getName(), started.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveService(started, PackageManager.MATCH_DEFAULT_ONLY));
    }
}

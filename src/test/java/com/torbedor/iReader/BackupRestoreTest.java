/*
 * Checks that settings backed up from the account page come back into force on restore, using a
 * Robolectric app and the local ApiServer. A listener added to the server records the original URL
 * of every call under /cloud/storage2/. Night mode is switched on before the backup and off before
 * the restore, so only a restore that brings back the saved value can pass the final checks. The
 * test expects exactly two recorded storage calls, and both must be https.
 */
package com.torbedor.iReader;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

import apiserver.ApiServer;
import apiserver.Call;
import apiserver.OnlineApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Backup and restore from an online page: the settings go to the server and come back in force,
 * both ways over https, as they carry the account's session.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void restoredSettingsAreInForceAgain() throws Exception {
        // The api handle is kept so the test can count what the server stored after the backup
        // command.
        final OnlineApi api = ApiServer.start().api(OnlineApi.class);
        // A copy-on-write list lets the listener add entries that the test later iterates over
        // without locking.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        ApiServer.get().add(new ApiServer.Api() {
            @Override
            public boolean serve(Call call) {
                // Only storage calls are recorded. Returning false marks the call as not answered
                // here; the refusing handler in BookListTest returns true only after it has
                // answered.
                if (call.path.startsWith("/cloud/storage2/")) {
                    asked.add(call.header(ApiServer.ORIGINAL_URL));
                }
                return false;
            }
        });
        // Opens the account item from the Me tab and takes the page's JavaScript bridge, so
        // commands arrive as the web page would send them.
        JavascriptAction js = OnlinePage.bridge(OnlinePage.openFromMeTab(MainScreen.start(), R.id.me_list_item_account));
        // Night mode on is the state the backup has to capture.
        new ConfigChanger().enableNightMode(true, false);

        // The backup URL passes through appendURLParam, while the restore URL below is sent as it
        // is.
        js.do_command("{\"Action\":\"backup\",\"Url\":\"" + URL.appendURLParam(URL.URL_BACKUP) + "\"}");
        // Polls for the success toast instead of sleeping a fixed time, because the upload
        // finishes asynchronously.
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return APP.getString(R.string.backup_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, api.backups.size());

        // With night mode now off, seeing it on again after the restore can only come from the
        // restored settings.
        new ConfigChanger().enableNightMode(false, false);
        js.do_command("{\"Action\":\"restore\",\"Url\":\"" + URL.URL_RESTORE + "\"}");
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            }
        });
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        // The restored value must also be written to the Config_General preferences, not only held
        // in memory.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Config_General", Context.MODE_PRIVATE).getBoolean("mEnableNight", false));
        assertEquals(APP.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        // One storage call comes from the backup and one from the restore.
        assertEquals(2, asked.size());
        for (String url : asked) {
            assertTrue(url, url.startsWith("https://"));
        }
    }
}

package com.torbedor.iReader;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

import apiserver.ApiServer;
import apiserver.OnlineApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Backup and restore from an online page: the settings go to the server and come back in force.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void restoredSettingsAreInForceAgain() throws Exception {
        final OnlineApi api = ApiServer.start().api(OnlineApi.class);
        JavascriptAction js = OnlinePage.bridge(OnlinePage.openFromMeTab(MainScreen.start(), R.id.me_list_item_account));
        new ConfigChanger().enableNightMode(true, false);

        js.do_command("{\"Action\":\"backup\",\"Url\":\"" + URL.appendURLParam(URL.URL_BACKUP) + "\"}");
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return APP.getString(R.string.backup_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, api.backups.size());

        new ConfigChanger().enableNightMode(false, false);
        js.do_command("{\"Action\":\"restore\",\"Url\":\"" + URL.URL_RESTORE + "\"}");
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            }
        });
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Config_General", Context.MODE_PRIVATE).getBoolean("mEnableNight", false));
        assertEquals(APP.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
    }
}

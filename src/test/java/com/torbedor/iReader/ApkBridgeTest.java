/*
 * Checks the app offers a page makes through its bridge. Two apk files are written into the folder
 * ApiServer serves, the Me tab's account page is opened to get its JavascriptAction, and each
 * command must end in an install request. assertInstalled waits for that intent, then checks its
 * type and path and compares the saved file's bytes with what was served.
 */
package com.torbedor.iReader;

import android.content.Intent;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.JavascriptAction;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Apps a page offers (addSoft, downloadSource): the apk comes from the server and the system
 * installer is asked to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkBridgeTest {

    /**
     * The application's shadow records every activity start that the download code requests.
     */
    private final ShadowApplication mApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void offeredApksAreDownloadedAndInstalled() throws Exception {
        File apps = new File(ApiServer.start().files(), "apps");
        apps.mkdirs();
        // Any bytes will do, because the test only compares them after the download.
        byte[] apk = "PK apk of the tools".getBytes("UTF-8");
        Files.write(new File(apps, "tools.apk").toPath(), apk);
        Files.write(new File(apps, "games.apk").toPath(), apk);
        JavascriptAction js = OnlinePage.bridge(OnlinePage.openFromMeTab(MainScreen.start(), R.id.me_list_item_account));

        js.do_command(new JSONObject().put("Action", "addSoft").put("Data", offer("tools.apk")).toString());
        assertInstalled("tools.apk", apk);
        js.do_command(new JSONObject().put("Action", "downloadSource").put("Data", offer("games.apk")).toString());
        assertInstalled("games.apk", apk);
    }

    private static JSONObject offer(String name) throws Exception {
        // ApkUrl points at the served apps folder by file name, and the package name follows from
        // that name: tools.apk gives com.example.tools.
        return new JSONObject().put("ApkName", name).put("PackageName", "com.example." + name.replace(".apk", ""))
                .put("VersionCode", 3).put("ApkUrl", "http://free.bookapp.example/apps/" + name);
    }

    private void assertInstalled(String name, byte[] apk) throws Exception {
        final Intent[] install = new Intent[1];
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Other starts (the permission request at start) are passed over.
                install[0] = mApp.getNextStartedActivity();
                // getNextStartedActivity consumes each intent, so a start that is not a view
                // intent is dropped and the next poll sees the following one.
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        // The downloaded file must sit at the download path for its name, which is the same path
        // the install intent points to.
        String path = FileDownloadConfig.getDownloadFullPath(name);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(path, install[0].getData().getPath());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(path).toPath())));
    }
}

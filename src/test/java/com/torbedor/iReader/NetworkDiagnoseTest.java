/*
 * Runs the network diagnosis page against the test API server and checks each result line and the
 * saved screenshot. A static block points the JDK's name lookup at a temporary hosts file that
 * maps the app's diagnose hosts to the loopback address, before any lookup happens. The test puts
 * the files the link and CDN checks fetch on the server, opens the page through the bridge's debug
 * action, waits for the screenshot button to appear as the sign the checks ended, then taps it and
 * reads the file the toast names.
 */
package com.torbedor.iReader;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The page's network diagnosis, opened by the web page's debug action: DNS, link and CDN checks
 * against the replacement server, then a screenshot of the results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkDiagnoseTest {

    static {
        // This machine's name table: the app's hosts are the replacement server's; no other name
        // resolves, so no lookup leaves the machine.
        try {
            // Set in a static block, which runs before any test in the class and so before the JDK
            // reads the hosts file property.
            File hosts = File.createTempFile("hosts", "");
            FileWriter out = new FileWriter(hosts);
            out.write("127.0.0.1 localhost free.example " + URL.URL_DIAGNOSE_LINK_BASE + " " + URL.URL_DIGNOSE_CDN_BASE + "\n");
            out.close();
            System.setProperty("jdk.net.hosts.file", hosts.getPath());
        } catch (Exception e) {
            // Failing to write the file fails loading of the class, so no test runs with the usual
            // resolver.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void checksRunAgainstServerAndScreenshotIsSaved() throws Exception {
        // The check page and the CDN file are placed where the server serves them, the latter at
        // the path part of URL_DIAGNOSE_CDN.
        File files = ApiServer.start().files();
        write(new File(files, "zybook3/network.html"), "ok");
        write(new File(files, android.net.Uri.parse(URL.URL_DIAGNOSE_CDN).getPath()), "cdn test file");
        ActivityBookShelf main = MainScreen.start();

        // The JSON is what the page would pass to the bridge; the activity it starts is recorded
        // on the main screen.
        new JavascriptAction().do_debug("{\"Action\":\"NetworkDiagnose\"}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        NetworkDiagnoseActivity activity = Robolectric.buildActivity(NetworkDiagnoseActivity.class, intent).setup().visible().get();
        NetworkDiagnoseFragment page = (NetworkDiagnoseFragment) activity.getCoverFragmentManager().getTopFragment();
        View screenshot = page.getView().findViewById(R.id.diagnose_tv_screenshot);
        // Up to 100 rounds of a 50 ms sleep plus 200 ms of looper time, as the checks finish off
        // the main thread.
        for (int i = 0; i < 100 && screenshot.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            MainScreen.idle(200);
        }
        assertEquals(APP.getString(R.string.diagnose_result_normal), text(page, R.id.diagnose_tv_result));
        // The DNS line must show the loopback address the hosts file gave.
        assertTrue(text(page, R.id.dignose_tv_checking_1).contains("127.0.0.1"));
        assertTrue(text(page, R.id.diagnose_tv_link_result).endsWith(APP.getString(R.string.diagnose_normal)));
        assertTrue(text(page, R.id.diagnose_tv_cdn_result).endsWith(APP.getString(R.string.diagnose_normal)));

        screenshot.performClick();
        MainScreen.idle(100);
        String toast = ShadowToast.getTextOfLatestToast();
        // The path is what follows the full-width colon in the toast; with no colon, indexOf gives
        // -1 and the whole toast is taken.
        File png = new File(toast.substring(toast.indexOf('：') + 1));
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(png);
        in.read(head);
        in.close();
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    private static String text(NetworkDiagnoseFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Creates missing parent folders, then writes the text as UTF-8 over any earlier file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}

package com.torbedor.iReader;

import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.fragment.WebFragment;

import apiserver.ApiServer;
import apiserver.OnlineApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An online page opened from the Me tab: ActivityOnline loads the server's page, and the page's
 * bridge calls run there (toast, another page, history with its cap, the update offer, the share sheet).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePageTest {

    @Test
    public void accountPageRunsItsBridgeActions() throws Exception {
        File page = new File(ApiServer.start().files(), "zybook/u/p/user.php");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><title>My account</title><script>TorbeDorJS.do_alert('Welcome')</script></html>".getBytes(StandardCharsets.UTF_8));
        ApiServer.get().api(OnlineApi.class).update = new JSONObject().put("version", "2").put("url", "http://free.bookapp.example/app-2.apk").put("desc", "Version 2: faster pages");

        ActivityOnline online = OnlinePage.openFromMeTab(MainScreen.start(), R.id.me_list_item_account);

        // What the device's web view would fetch and run.
        String url = Shadows.shadowOf(OnlinePage.webView(online)).getLastLoadedUrl();
        assertTrue(url, url.contains("/zybook/u/p/user.php?") && url.contains("key=1U1"));
        InputStream in = new java.net.URL(url).openStream();
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>My account</title>"));
        in.close();
        JavascriptAction js = OnlinePage.bridge(online);

        js.do_alert("Welcome");
        MainScreen.idle(100);
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());

        js.goOnline("{\"WindowType\":2,\"Data\":{\"ActionURL\":\"" + URL.URL_HISTORY + "\"}}");
        MainScreen.idle(100);
        Intent next = Shadows.shadowOf(online).getNextStartedActivity();
        assertEquals(URL.URL_HISTORY, next.getStringExtra("url"));

        // History keeps at most the cap the page gives, the newest first.
        for (int i = 1; i <= 5; i++) {
            js.addHistory("{\"bookId\":" + i + "}", 3);
        }
        String[] history = js.getHistoryList(1, 10).split("\\|");
        assertEquals(3, history.length);
        assertTrue(history[0], history[0].endsWith(",{\"bookId\":5}"));
        assertTrue(history[2], history[2].endsWith(",{\"bookId\":3}"));

        // An update offered from the page shows its dialog on the page.
        js.do_debug("{\"Action\":\"UpdateApp\"}");
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(Texts.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version 2: faster pages"));

        // A share naming a way the app has no platform for offers the share sheet.
        js.do_command(new JSONObject().put("Action", "share").put("Data", new JSONObject().put("title", "My account")
                .put("url", url).put("way", "sms")).toString());
        MainScreen.idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UIShare && ShadowDialog.getLatestDialog().isShowing());

        // A share image asked for by the page makes the off-screen capture view; the title bar
        // keeps its place at the top.
        WebFragment fragment = (WebFragment) online.getCoverFragmentManager().getTopFragment();
        View root = fragment.getView();
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        root.measure(width, height);
        root.layout(0, 0, 480, 800);
        js.do_command("{\"Action\":\"downloadImage\",\"Data\":{\"url\":\"" + url + "\"}}");
        MainScreen.idle(100);
        root.measure(width, height);
        root.layout(0, 0, 480, 800);
        assertEquals(root.getPaddingTop(), root.findViewById(R.id.titlebar_stub).getTop());
    }
}

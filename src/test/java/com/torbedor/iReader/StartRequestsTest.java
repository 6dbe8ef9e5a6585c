/*
 * Seeds the server before the app starts: a one-hour clock offset, two versions of one plugin, a
 * discover row and three store channels. It then starts the main screen and waits until a realtime
 * event has arrived and the discover list has data. The checks cover the server time, the newest
 * plugin version, the launch report's user, the first event's topic and the user parameter on a
 * call-time URL. Last it opens the store tab and waits for the channel strip to fill.
 */
package com.torbedor.iReader;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.DiscoveryListManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import apiserver.ApiServer;
import apiserver.EventsApi;
import apiserver.StartApi;
import apiserver.StoreApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The requests made at start, answered by the replacement server from what the run gives it: its
 * clock, plugin versions, and the discover rows and store channels of StoreApi; launch reports and
 * events (EventsApi) reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRequestsTest {

    @Test
    public void startRequestsAreAnsweredFromTheServersData() throws Exception {
        StartApi api = ApiServer.start().api(StartApi.class);
        StoreApi store = ApiServer.get().api(StoreApi.class);
        EventsApi events = ApiServer.get().api(EventsApi.class);
        // The offset is in seconds. The check below allows 60 seconds either way, so the server
        // time must run between 3540 and 3660 s ahead of the device clock.
        api.clockOffset = 3600;
        store.addDiscoverItem("Free books", URL.URL_MORE_BOOK_FREE);
        // Both entries share one id; the check below expects 2.5, the higher of the two.
        api.plugins.put(new JSONObject().put("id", "plugin_tts").put("version", "2.5"));
        api.plugins.put(new JSONObject().put("id", "plugin_tts").put("version", "2.4"));
        store.addChannel("home", "精选", URL.URL_ONLINE_HOMEPAGE + "&ch=home", true);
        store.addChannel("boy", "男生", URL.URL_ONLINE_HOMEPAGE + "&ch=boy", true);
        // Only comic has false as its last argument, and the strip is expected to show just the
        // two channels marked true.
        store.addChannel("comic", "漫画", URL.URL_ONLINE_HOMEPAGE + "&ch=comic", false);

        ActivityBookShelf main = MainScreen.start();
        // Polls up to 100 rounds of a 50 ms sleep plus MainScreen.idle(50), stopping once at least
        // one realtime event and some discover data exist. A timeout is not asserted here and only
        // shows in the checks below.
        for (int i = 0; i < 100 && (events.realtime().isEmpty() || DiscoveryListManager.getInstance().getData().length() == 0); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals(3600, (Util.getServerTime() - System.currentTimeMillis()) / 1000.0, 60);
        assertEquals(2.5, PluginUtil.getPluginNewestVersion("plugin_tts"), 0);
        // Only the presence of usr is checked, not its value.
        assertTrue(api.launchReports.get(0).get("usr") != null);
        assertTrue(events.realtime().get(0).getString("topic").length() > 0);
        // The free environment's hosts are the app's own: call-time URLs carry the user too.
        assertTrue(URL.appendURLParam(PriceRemindManager.URL_PRICE_REMIND).contains("usr="));

        assertTrue(DiscoveryListManager.getInstance().getData().contains("Free books"));
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_STORE);
        MainScreen.idle(1000);
        // Waits up to 40 rounds for the strip to hold at least two texts, because it may fill
        // after the tab is first drawn.
        for (int i = 0; i < 40 && Texts.of(tabs.getCurrentFragment().getView().findViewById(R.id.channel_strip)).size() < 2; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals(Arrays.asList("精选", "男生"), Texts.of(tabs.getCurrentFragment().getView().findViewById(R.id.channel_strip)));
    }
}

/*
 * Checks the store's channel manager end to end. It seeds the iReader_sp preferences with saved
 * channels and the local StoreApi with the same four, opens the store tab, and waits for the
 * channel strip to show the three channels in my list. In the manager, a long press enters edit
 * mode, a drag swaps two channels, one channel moves to more and the comic channel is added.
 * Leaving the manager must pass the new order to the store strip, write it to channel_list in
 * preferences, and send it to the server under the signed-in user name.
 */
package com.torbedor.iReader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.ChannelManagerFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apiserver.StoreApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The store's channel manager: opened from the store tab, it reorders, removes and adds my
 * channels, hands the result to the store and keeps it in the settings and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    @Test
    public void managerEditsAndKeepsMyChannels() throws Exception {
        // Channels kept from an earlier session.
        JSONObject saved = new JSONObject();
        // The saved value has a my array and a more array of channel objects, in the shape later
        // read back from channel_list; only home is marked not editable.
        saved.put("my", new JSONArray().put(channel("home", "精选", false)).put(channel("boy", "男生", true)).put(channel("girl", "女生", true)));
        saved.put("more", new JSONArray().put(channel("comic", "漫画", true)));
        prefs().edit().putString("channel_list", saved.toString()).commit();
        StoreApi server = ApiServer.start().api(StoreApi.class);
        // The server lists the same four channels, each with the homepage URL plus its id as ch.
        server.addChannel("home", "精选", URL.URL_ONLINE_HOMEPAGE + "&ch=home", true);
        server.addChannel("boy", "男生", URL.URL_ONLINE_HOMEPAGE + "&ch=boy", true);
        server.addChannel("girl", "女生", URL.URL_ONLINE_HOMEPAGE + "&ch=girl", true);
        server.addChannel("comic", "漫画", URL.URL_ONLINE_HOMEPAGE + "&ch=comic", false);

        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_STORE);
        MainScreen.idle(1000);
        BookLibraryFragment store = (BookLibraryFragment) tabs.getCurrentFragment();
        // the store asks the server for its channels on a worker thread
        for (int i = 0; i < 200 && Texts.of(store.getView().findViewById(R.id.channel_strip)).size() < 3; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals(Arrays.asList("精选", "男生", "女生"), Texts.of(store.getView().findViewById(R.id.channel_strip)));

        store.getView().findViewById(R.id.iv_more_channel).performClick();
        MainScreen.idle(1000);
        ChannelManagerFragment manager = (ChannelManagerFragment) main.getCoverFragmentManager().getTopFragment();
        GridView grid = (GridView) manager.getView().findViewById(R.id.grid_my_channel);
        assertEquals(3, grid.getCount());

        // Long press on "女生" (edit mode) and drag it onto "男生".
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        View boy = grid.getChildAt(1);
        // The move and the release both land on the centre of 男生's cell, computed from its
        // laid-out bounds.
        touch(grid, MotionEvent.ACTION_MOVE, boy.getLeft() + boy.getWidth() / 2, boy.getTop() + boy.getHeight() / 2);
        touch(grid, MotionEvent.ACTION_UP, boy.getLeft() + boy.getWidth() / 2, boy.getTop() + boy.getHeight() / 2);
        MainScreen.idle(100);
        assertEquals(Arrays.asList("精选", "女生", "男生"), Texts.of(grid));

        // Still editing: a tap on "男生" moves it to more channels, a tap there on "漫画" adds it.
        tap(grid, 2);
        GridView more = (GridView) manager.getView().findViewById(R.id.grid_add_channel);
        tap(more, 0);
        // 男生 has left position 2, and 漫画 has joined at the end.
        assertEquals(Arrays.asList("精选", "女生", "漫画"), Texts.of(grid));
        assertEquals(Arrays.asList("男生"), Texts.of(more));

        // Leaving through the navigation handler returns to the tab fragment and passes the edited
        // list to the store.
        manager.onNavigationClick(null);
        MainScreen.idle(1000);
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
        assertEquals(Arrays.asList("精选", "女生", "漫画"), Texts.of(store.getView().findViewById(R.id.channel_strip)));

        JSONObject kept = new JSONObject(prefs().getString("channel_list", "{}"));
        // The preferences keep ids rather than names: home, girl, comic in my, and boy in more.
        assertEquals("[\"home\",\"girl\",\"comic\"]", ids(kept.getJSONArray("my")));
        assertEquals("[\"boy\"]", ids(kept.getJSONArray("more")));
        // The save reaches the server, which keeps the user's order for the next channel list.
        for (int i = 0; i < 50 && server.savedIds(Account.getInstance().getUserName()) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("home", "girl", "comic"), server.savedIds(Account.getInstance().getUserName()));
    }

    /** A user's tap, a moment after the last one; the move animation runs to its end. */
    private static void tap(GridView grid, int position) throws InterruptedException {
        Thread.sleep(250);
        // The position is passed as the row id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        MainScreen.idle(1000);
    }

    private static String ids(JSONArray channels) throws Exception {
        // Collects each channel's id in order and serialises them as a JSON array string, so the
        // whole list can be compared as one string.
        JSONArray ids = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            ids.put(channels.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("iReader_sp", Context.MODE_PRIVATE);
    }

    private static JSONObject channel(String id, String name, boolean editable) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("url", URL.URL_ONLINE_HOMEPAGE + "&ch=" + id).put("editable", editable);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both now; the event is recycled after dispatch, as
        // obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

/*
 * Seeds the message API with two messages of type 2 and one of type 0, opens Messages from the Me
 * tab and checks the list shows only the two, covers the tab when drawn, and stamps each row with
 * the minute it was added. Mark all read, once confirmed, empties the list and is seen by the
 * server for those two only. A row's link then opens a new activity with the system notices, which
 * list the type 0 message. Last, the push switch in notification settings is turned off and read
 * back from a freshly built screen. waitForRows polls a list until its adapter holds a given
 * count.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.setting.ui.ActivityMessageNotification;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.fragment.MessageSysNoticeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer;
import apiserver.MessageApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Messages from the Me tab: the list from the server with each message's time, drawn over the tab,
 * a message's page, mark all read kept by the server, and the notification switches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MessagesTest {

    @Test
    public void messagesListFromServerAndMarkAllRead() throws Exception {
        MessageApi messages = ApiServer.start().api(MessageApi.class);
        // Minute bounds are taken before the messages are added and after the row is read; with
        // fixed-width fields from year down to minute, text order equals time order, so compareTo
        // checks the row's time lies between them.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String before = minute.format(new Date());
        // The last argument is the link a row opens; m1's is the system notice page used further
        // down.
        messages.addMessage(2, "m1", "Welcome", "Hello", "page://MessageSysNoticeFragment");
        messages.addMessage(2, "m2", "Update", "New chapters", "");
        messages.addMessage(0, "s1", "Maintenance", "Tonight", "");
        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
        tabs.getCurrentFragment().getView().findViewById(R.id.me_list_item_msg).performClick();
        MainScreen.idle(500);
        MessageListFragment list = (MessageListFragment) main.getCoverFragmentManager().getTopFragment();
        // Two rows: the type 0 message does not belong in this list.
        ListView listView = waitForRows(list.getView(), 2);
        // the list's page covers the Me tab beneath it
        assertTrue(Views.covers((View) list.getView().getParent(), main.getWindow().getDecorView(), "target/messages.png"));
        assertEquals(2, list.getMessageTotalCount());
        // a message shows its title, text and the time it was added
        List<String> row = Texts.of(listView.getAdapter().getView(0, null, listView));
        String after = minute.format(new Date());
        assertEquals(Arrays.asList("Welcome", "Hello"), row.subList(0, 2));
        // Exactly three texts, title, body and time; the row's text is the failure message.
        assertTrue(row.toString(), row.size() == 3 && row.get(2).compareTo(before) >= 0 && row.get(2).compareTo(after) <= 0);

        // The handler is called with a null item; it asks for confirmation, which confirmDialog
        // accepts.
        list.onToolMenuItemClick(null);
        MainScreen.idle(200);
        Views.confirmDialog();
        MainScreen.idle(200);
        // The local count drops to zero right away, while the server's flags are polled below.
        assertEquals(0, list.getMessageTotalCount());
        // Polls up to 100 times 50 ms for the server to record m2 as read, since that call
        // finishes off the main thread.
        for (int i = 0; i < 100 && !messages.isRead("m2"); i++) {
            Thread.sleep(50);
        }
        assertTrue(messages.isRead("m1") && messages.isRead("m2"));
        // Marking the list read leaves the system message unread.
        assertFalse(messages.isRead("s1"));

        // A message opens its page: here the system notices, from the same server.
        listView.getAdapter().getView(0, null, listView).performClick();
        MainScreen.idle(200);
        // The recorded launch is built into a real activity by hand, as nothing starts it on its
        // own.
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        MainScreen.idle(200);
        MessageSysNoticeFragment notices = (MessageSysNoticeFragment) online.getCoverFragmentManager().getTopFragment();
        waitForRows(notices.getView(), 1);
        assertEquals(1, notices.getMessageTotalCount());

        // The settings' message notification row opens the switches, which are kept.
        Activity mySettings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        // The row is found by its string resource's text.
        Views.text(mySettings.getWindow().getDecorView(), mySettings.getString(R.string.setting_message_notifacation)).performClick();
        Intent next = Shadows.shadowOf(mySettings).getNextStartedActivity();
        ActivityMessageNotification settings = Robolectric.buildActivity(ActivityMessageNotification.class, next).setup().get();
        MainScreen.idle(200);
        // Read with a default of true, so with nothing stored the switch counts as on.
        assertTrue(SPHelper.getInstance().getBoolean(CONSTANT.KEY_PUSH_SWITCH, true));
        // One click turns the box off and stores false at once.
        Views.find(settings.findViewById(R.id.activity_setting), CheckBox.class).performClick();
        assertFalse(SPHelper.getInstance().getBoolean(CONSTANT.KEY_PUSH_SWITCH, true));
        settings.finish();
        // A new screen built without an intent reads the stored value, so its box starts
        // unchecked.
        settings = Robolectric.buildActivity(ActivityMessageNotification.class).setup().get();
        MainScreen.idle(200);
        assertFalse(Views.find(settings.findViewById(R.id.activity_setting), CheckBox.class).isChecked());
    }

    /**
     * Up to 200 rounds of a 50 ms sleep plus 50 ms of looper time, then requires exactly the
     * count: more rows fail just as fewer do.
     */
    private static ListView waitForRows(View root, int rows) throws InterruptedException {
        ListView listView = Views.find(root, ListView.class);
        for (int i = 0; i < 200 && listView.getAdapter().getCount() < rows; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals(rows, listView.getAdapter().getCount());
        return listView;
    }
}

/*
 * Checks that behaviour events reach the fake server's two lists: realtime and user centre. The
 * helper find polls whichever list is asked for, idling the main looper between polls, until an
 * event with the given key and value shows up. The first test uses what start-up sends, plus one
 * BEvent call. The second runs two RealtimeEventUploader tasks on the test thread and checks which
 * topic the first one is sent with.
 */
package com.torbedor.iReader;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealtimeEventUploader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import apiserver.EventsApi;
import topic.BehaviorTopics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Behaviour events: the start's client data goes to the realtime log, signed, and its session
 * gzipped to the user centre; an event with a topic of its own goes to the user centre.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void startSessionAndTopicEventsReachServer() throws Exception {
        EventsApi events = ApiServer.start().api(EventsApi.class);
        MainScreen.start();
        assertEquals(BehaviorTopics.TOPIC_CLIENT_DATA, find(events, false, "event_id", "client_data").getString("topic"));
        // The user centre keeps the start's session, and its id must match the one the app stored
        // in SPHelperTemp.
        JSONObject session = find(events, true, "type", "sessions");
        assertEquals(SPHelperTemp.getInstance().getString("session_id", null), session.getString("session_id"));

        BEvent.event(BID.TOPIC_REALTIME, "read_time", "{\"minutes\":12}", true);
        JSONObject read = find(events, true, "topic", BID.TOPIC_REALTIME);
        assertEquals("read_time", read.getJSONObject("params").getString("event_id"));
        // getString turns a number into text, so "12" passes whether the server kept the minutes
        // as a number or as a string.
        assertEquals("12", read.getJSONObject("params").getString("minutes"));
    }

    @Test
    public void eachRealtimeEventKeepsItsOwnTopic() throws Exception {
        EventsApi events = ApiServer.start().api(EventsApi.class);
        // Both runnables run synchronously on the test thread. The client-data one runs second,
        // and the skin event must still keep REALTIME_TOPIC rather than take the other's topic.
        Runnable skin = new RealtimeEventUploader("skin_select", Collections.singletonMap("skin", "green"));
        Runnable client = new RealtimeEventUploader(BehaviorTopics.TOPIC_CLIENT_DATA, "client_data", new JSONObject());
        skin.run();
        client.run();
        assertEquals(BehaviorTopics.REALTIME_TOPIC, find(events, false, "event_id", "skin_select").getString("topic"));
    }

    /** The event the server kept with key = value, waited for. */
    private static JSONObject find(EventsApi events, boolean userCenter, String key, String value) throws Exception {
        // Up to 100 polls, each sleeping 50 ms and idling the looper, about 10 s in all. optString
        // returns "" for a missing key, so events without the key never match a non-empty value.
        for (int i = 0; i < 100; i++) {
            List<JSONObject> kept = userCenter ? events.userCenter() : events.realtime();
            for (JSONObject event : kept) {
                if (value.equals(event.optString(key))) {
                    return event;
                }
            }
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        // assertNotNull with a null value always fails here, reporting key=value. The return after
        // it is never reached.
        assertNotNull(key + "=" + value, null);
        return null;
    }
}

/*
 * Keeps three channel lists (my, more and activity) in one map held by a single lazily created
 * instance. The constructor loads them from the preference that saveChannelList writes; if my
 * channels come back empty, it adds a fixed home channel. requestChannels fetches the navigation
 * from the server and replaces more and activity, and replaces my channels only while
 * channelsUnchanged is true. Any channel already in my channels is removed from more.
 * saveChannelList writes the lists and the flag back, then posts the chosen ids to the server.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jsonutil.ChannelJsonUtil;

/**
 * 书城频道：我的频道、更多频道、运营频道。本地保存用户的选择，并从服务器读取频道导航
 */
public class ChannelDataManager {

    public static final String KEY_MY = "channel_my";
    public static final String KEY_MORE = "channel_more";
    public static final String KEY_ACTIVITY = "channel_activity";
    private static final String SP_CHANNEL_LIST = "channel_list";
    private static final String DEFAULT_CHANNEL_ID = "home";

    /** 用户没有调整过频道时为true，此时服务器下发的我的频道会替换本地的 */
    public static boolean channelsUnchanged = true;

    private static ChannelDataManager sInstance;

    private final Map<String, ArrayList<Channel>> mChannelMap = new HashMap<String, ArrayList<Channel>>();
    private String mDefaultChannelId = DEFAULT_CHANNEL_ID;

    public interface OnChannelsLoadedListener {
        void onChannelsLoaded(ArrayList<Channel> myChannels);
    }

    private ChannelDataManager() {
        mChannelMap.put(KEY_MY, new ArrayList<Channel>());
        mChannelMap.put(KEY_MORE, new ArrayList<Channel>());
        mChannelMap.put(KEY_ACTIVITY, new ArrayList<Channel>());
        try {
            // A missing preference reads as "{}", so every list loads empty and the flag stays
            // true; if parsing fails partway, lists added before the failure are kept.
            JSONObject saved = new JSONObject(SPHelper.getInstance().getString(SP_CHANNEL_LIST, "{}"));
            channelsUnchanged = saved.optBoolean("unchanged", true);
            mChannelMap.get(KEY_MY).addAll(ChannelJsonUtil.jsonToChannels(saved.optJSONArray("my")));
            mChannelMap.get(KEY_MORE).addAll(ChannelJsonUtil.jsonToChannels(saved.optJSONArray("more")));
            mChannelMap.get(KEY_ACTIVITY).addAll(ChannelJsonUtil.jsonToChannels(saved.optJSONArray("activity")));
        } catch (Exception e) {
        }
        // A non-editable home channel is added so my channels start with at least one entry.
        if (mChannelMap.get(KEY_MY).isEmpty()) {
            Channel home = new Channel();
            home.id = DEFAULT_CHANNEL_ID;
            home.name = "精选";
            home.url = URL.URL_ONLINE_HOMEPAGE;
            home.isEditable = false;
            mChannelMap.get(KEY_MY).add(home);
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized ChannelDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelDataManager();
        }
        return sInstance;
    }

    public Map<String, ArrayList<Channel>> getChannelMap() {
        return mChannelMap;
    }

    public String getDefaultChannelId() {
        return mDefaultChannelId;
    }

    /**
     * 保存到本地并同步给服务器
     */
    public void saveChannelList(ChannelListJsonBean bean) {
        try {
            JSONObject json = new JSONObject();
            json.put("my", new JSONArray(bean.myChannels));
            json.put("more", new JSONArray(bean.moreChannels));
            json.put("activity", new JSONArray(bean.activityChannels));
            json.put("timestamp", bean.timestamp);
            // The current flag is saved with the lists so that the constructor restores it.
            json.put("unchanged", channelsUnchanged);
            SPHelper.getInstance().setString(SP_CHANNEL_LIST, json.toString());
        } catch (Exception e) {
            // If the local save fails, nothing is sent to the server either.
            return;
        }
        // Only a non-empty id string is posted, URI-encoded and paired with the timestamp; the
        // response is not read.
        if (!TextUtils.isEmpty(bean.myChannelIds)) {
            String body = "ids=" + Uri.encode(bean.myChannelIds) + "&timestamp=" + bean.timestamp;
            new HttpChannel().postData(URL.appendURLParam(URL.URL_SAVE_USER_CHANNEL_NAV), body.getBytes());
        }
    }

    /**
     * 读取服务器的频道导航：{"code":0,"body":{"defaultId":"","my":[],"more":[],"activity":[]}}
     */
    public void requestChannels(final OnChannelsLoadedListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object result) {
                // Only event 5 is handled. Any other event, a non-zero code or a missing body
                // leaves every list as it was.
                if (eventType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                    if (body == null) {
                        return;
                    }
                    ArrayList<Channel> my = ChannelJsonUtil.jsonToChannels(body.optJSONArray("my"));
                    // An empty or missing defaultId keeps the previous default, which starts as
                    // "home".
                    if (!TextUtils.isEmpty(body.optString("defaultId"))) {
                        mDefaultChannelId = body.optString("defaultId");
                    }
                    ArrayList<Channel> more = ChannelJsonUtil.jsonToChannels(body.optJSONArray("more"));
                    synchronized (ChannelDataManager.this) {
                        // Server channels replace my channels only if the user has not changed
                        // them and the server sent at least one.
                        if (channelsUnchanged && !my.isEmpty()) {
                            mChannelMap.get(KEY_MY).clear();
                            mChannelMap.get(KEY_MY).addAll(my);
                        }
                        // Matching uses Channel.equals, that is, ids, so any channel now in my
                        // channels, local or from the server, is dropped from more.
                        more.removeAll(mChannelMap.get(KEY_MY));
                        mChannelMap.get(KEY_MORE).clear();
                        mChannelMap.get(KEY_MORE).addAll(more);
                        mChannelMap.get(KEY_ACTIVITY).clear();
                        mChannelMap.get(KEY_ACTIVITY).addAll(ChannelJsonUtil.jsonToChannels(body.optJSONArray("activity")));
                    }
                    if (listener != null) {
                        // The listener gets a copy, so changes it makes do not reach the map. It
                        // is called inside the HTTP listener rather than posted to a handler.
                        listener.onChannelsLoaded(new ArrayList<Channel>(mChannelMap.get(KEY_MY)));
                    }
                } catch (Exception e) {
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CHANNEL_NAV));
    }
}

/*
 * Converts channel lists to JSON text and back. channelsToJson writes one object per channel plus
 * the caller's type, while jsonToChannels reads the same keys except type.
 */
package jsonutil;

import com.torbedor.iReader.bookLibrary.model.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 频道列表与JSON的转换
 */
public class ChannelJsonUtil {

    /**
     * Values for channelsToJson's type argument, written into every item.
     */
    public static final int TYPE_MY = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_ACTIVITY = 2;

    /**
     * @param type 频道类型，写入每项的type
     */
    public static String channelsToJson(ArrayList<Channel> channels, int type) {
        JSONArray array = new JSONArray();
        if (channels != null) {
            // One try covers the whole loop, so a failing put stops the conversion and the array
            // keeps only the channels written before it.
            try {
                for (Channel channel : channels) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", channel.id);
                    obj.put("name", channel.name);
                    obj.put("url", channel.url);
                    obj.put("tag", channel.tag);
                    obj.put("editable", channel.isEditable);
                    obj.put("type", type);
                    array.put(obj);
                }
            } catch (Exception e) {
            }
        }
        // A null list gives an empty array, "[]".
        return array.toString();
    }

    public static String idsToJson(ArrayList<String> ids) {
        return new JSONArray(ids).toString();
    }

    public static ArrayList<Channel> jsonToChannels(JSONArray array) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects, or that lack an id, are skipped.
            if (obj != null && obj.has("id")) {
                Channel channel = new Channel();
                channel.id = obj.optString("id");
                channel.name = obj.optString("name");
                channel.url = obj.optString("url");
                channel.tag = obj.optString("tag");
                // editable defaults to true when missing, while missing string keys become ""
                // through optString.
                channel.isEditable = obj.optBoolean("editable", true);
                channels.add(channel);
            }
        }
        return channels;
    }
}

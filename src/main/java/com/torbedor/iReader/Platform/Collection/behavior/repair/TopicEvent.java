/*
 * Turns a topic and a string map into the JSON record of a topic event, with "kafka" as the
 * default type passed to BaseEvent. buildJson puts the topic, the current local time, public
 * device and account parameters, and the business parameters taken from the map. jsonString
 * serialises a fresh build on each call. UserCenterUploader uses buildJson for single-event
 * uploads.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicEvent extends BaseEvent {

    private String topic;
    private Map<String, String> data;

    /**
     * Delegates with the type "kafka"; the three-argument form sets another type.
     */
    public TopicEvent(String topic, Map<String, String> data) {
        this("kafka", topic, data);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public TopicEvent(String type, String topic, Map<String, String> data) {
        super(type);
        this.topic = topic;
        this.data = data;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    JSONObject buildJson() {
        // A new formatter is made on each call, so none is shared between threads. The time is
        // formatted in the device's default time zone, for example "2000-01-01 12:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(System.currentTimeMillis());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topic", topic);
            jsonObject.put("time", time);
            jsonObject.put("public_params", buildPublicParams());
            // If a put throws, the keys put before it are kept and the partly filled object is
            // still returned.
            jsonObject.put("params", buildBizParams());
        } catch (JSONException e) {
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return jsonObject;
    }

    @Override
    String jsonString() {
        return buildJson().toString();
    }

    /**
     * 构建业务参数
     */
    private JSONObject buildBizParams() {
        // Copies the map as given, skipping empty keys and null values. Unlike the realtime
        // uploader, a "topic" entry stays a plain parameter here.
        JSONObject bizParams = new JSONObject();
        try {
            if (data != null && !data.isEmpty()) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        bizParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonArrForBizParams::" + e);
        }
        return bizParams;
    }

    /**
     * 构建公共参数
     */
    private JSONObject buildPublicParams() {
        // Returns a JSON object rather than a string, so it is nested inside the record. It is
        // partly filled if a put throws.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Account.getInstance().getUserName());
            jsonObject.put("device_id", UploadUtils.getDeviceId(BEvent.getAppContext()));
            jsonObject.put("inner_version", UploadUtils.getPackageName(BEvent.getAppContext()));
            jsonObject.put("version_code", String.valueOf(75300001));
            jsonObject.put("channel_id", Device.channel);
            jsonObject.put("app_platform", "501654");
            jsonObject.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            jsonObject.put("app_package", DeviceInfor.getApkPackageName());
            jsonObject.put("imei", DeviceInfor.getOriginIMEI());
            jsonObject.put("sim_num", UploadUtils.getSimNumber(BEvent.getAppContext()));
            jsonObject.put("sim_type", UploadUtils.getSimType(BEvent.getAppContext()));
            jsonObject.put("ip", com.torbedor.iReader.tools.DnsHelper.getSystemDns());
            jsonObject.put("screen_size", UploadUtils.getScreenSize(BEvent.getAppContext()));
            jsonObject.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            jsonObject.put("oper_sys_rom", DeviceInfor.getRomId());
            jsonObject.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }
        return jsonObject;
    }

}

/*
 * Uploads one behavior event to the realtime endpoint as a signed form request, and is run as a
 * Runnable off the calling thread. A constructor fixes the event's input as a raw string, a JSON
 * object or a string map, and setConfig may add an optional EventConfig before run. run builds the
 * data, public_params, topic, sign_type and optional logAdapter entries, then signs the map and
 * posts it. A response of HTTP 200 whose body has code 0 calls onUploadSuccess. No network,
 * another HTTP status or an exception calls onUploadError, which lets the config's listener handle
 * the failure or else stores the event through BEvent.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.internal.util.Predicate;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import topic.BehaviorTopics;

/**
 * 实时上报行为事件
 */
public class RealtimeEventUploader implements Runnable {

    private String eventId;
    /**
     * Map input; a "topic" entry in it is taken as the upload topic and is not sent as a
     * parameter.
     */
    private Map<String, String> segmentation;
    private JSONObject jsonParams;
    /**
     * Raw content from the String constructor; when it is non-null, run uses it ahead of
     * jsonParams and segmentation.
     */
    private String params;
    /**
     * Read only when the config gives no log adapter; then true adds logAdapter "A1".
     */
    private boolean isNew;
    /**
     * Optional; it must be set before run for its log adapter, param data and upload listener to
     * apply.
     */
    private EventConfig config;
    public static final String TOPIC_KEY = "topic";
    /**
     * Each constructor sets it, and a "topic" entry in a segmentation map overwrites it.
     */
    private String topic = BehaviorTopics.REALTIME_TOPIC;

    /**
     * Map-based event on the default realtime topic, with isNew left false.
     */
    public RealtimeEventUploader(String eventId, Map<String, String> segmentation) {
        topic = BehaviorTopics.REALTIME_TOPIC;
        this.eventId = eventId;
        this.segmentation = segmentation;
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

    public RealtimeEventUploader(String eventId, Map<String, String> segmentation, boolean isNew) {
        topic = BehaviorTopics.REALTIME_TOPIC;
        this.segmentation = segmentation;
        this.isNew = isNew;
        this.eventId = eventId;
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

    /**
     * The content is later embedded as a JSON string value and is not parsed.
     */
    public RealtimeEventUploader(String eventId, String content) {
        topic = BehaviorTopics.REALTIME_TOPIC;
        this.eventId = eventId;
        this.params = content;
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

    /**
     * A null or empty topic falls back to the realtime topic.
     */
    public RealtimeEventUploader(String topic, String eventId, JSONObject jsonObject) {
        if (StringUtil.isEmpty(topic)) {
            this.topic = BehaviorTopics.REALTIME_TOPIC;
        } else {
            this.topic = topic;
        }
        this.eventId = eventId;
        this.jsonParams = jsonObject;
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

    public RealtimeEventUploader(String topic, String eventId, JSONObject jsonObject, boolean isNew) {
        if (StringUtil.isEmpty(topic)) {
            this.topic = BehaviorTopics.REALTIME_TOPIC;
        } else {
            this.topic = topic;
        }
        this.eventId = eventId;
        this.jsonParams = jsonObject;
        this.isNew = isNew;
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

    public void setConfig(EventConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        try {
            //无网判断
            if (Device.getNetType() != -1) {
                NetworkHelper network = new NetworkHelper(1);

                ArrayMap<String, String> params = new ArrayMap<>();
                //构建data参数
                if (this.params != null) {
                    params.put("data", buildDataParamsFromString(this.params));
                } else if (this.jsonParams != null) {
                    params.put("data", buildDataParamsFromJson(this.jsonParams));
                } else {
                    // Building from the map may change the topic. It therefore has to run
                    // before the topic parameter is put below.
                    params.put("data", buildDataParamsFromMap(segmentation));
                }

                //构建public参数
                params.put("public_params", buildPublicParams());
                //topic
                params.put(TOPIC_KEY, topic);
                //签名类型
                params.put("sign_type", "MD5");

                // A non-empty log adapter from the config wins over isNew; with neither, no
                // logAdapter entry is sent.
                if (config != null && !TextUtils.isEmpty(config.getLogAdapter())) {
                    params.put("logAdapter", String.valueOf(config.getLogAdapter()));
                } else if (isNew) {
                    params.put("logAdapter", "A1");
                }
                //签名
                String sign = UploadUtils.sign(params, "topic");
                params.put("sign", sign);

                //设置请求参数
                network.setParams(params);
                //开始请求
                NetworkResponse response = network.request(URL.URL_REALTIME_BEHAVIOR_UPLOAD);
                // Success needs both HTTP 200 and a body whose "code" is 0; a missing code reads
                // as -1.
                if (response != null && response.statusCode == 200) {
                    String resultData = response.body;
                    int code = new JSONObject(resultData).optInt("code", -1);
                    if (code == 0) {
                        LOG.d("post realTime event success ");
                        onUploadSuccess();
                    } else {
                        // A 200 with a non-zero code is only logged: the event is neither stored
                        // nor reported to the listener.
                        LOG.e("post realTime event fail because of return code is not zero");
                    }
                } else {
                    onUploadError();
                    LOG.e("post realTime event fail because of http response code  is not 200");
                }
            } else {
                onUploadError();
                LOG.e("post realTime event fail because of no network");
            }

        } catch (IOException e) {
            onUploadError();
            LOG.e("post realTime event fail:", e);
            LOG.E("http", e.getMessage());
        } catch (Exception e) {
            onUploadError();
            LOG.e("post realTime event fail:", e);
        }
    }

    /**
     * 构建public参数
     */
    private String buildPublicParams() {
        // Returns an empty string, not "{}", if building the object throws.
        String publicParams = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Account.getInstance().getUserName());
            jsonObject.put("device_id", UploadUtils.getDeviceId(BEvent.getAppContext()));
            jsonObject.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));
            jsonObject.put("channel_id", Device.channel);
            jsonObject.put("app_platform", "501654");
            jsonObject.put("ts", "" + System.currentTimeMillis());
            jsonObject.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            jsonObject.put("version_code", String.valueOf(75300001));
            jsonObject.put("ip", com.torbedor.iReader.tools.DnsHelper.getSystemDns());
            jsonObject.put("imei", DeviceInfor.getOriginIMEI());
            jsonObject.put("os_ver", DeviceInfor.mAndroidVersion);
            jsonObject.put("inner_version", Device.APP_UPDATE_VERSION);
            jsonObject.put("app_version", Device.APP_UPDATE_VERSION);
            jsonObject.put("os_type", "android");
            publicParams = jsonObject.toString();
        } catch (JSONException e) {
            LOG.e("buildPublicParams fail::", e);
        }
        return publicParams;
    }

    /**
     * The result has event_id set to eventId or "", and params set to content or "{}" as a string.
     * For example, eventId "e1" with content {"a":1} gives {"event_id":"e1","params":"{\"a\":1}"},
     * with the params quoted.
     */
    private String buildDataParamsFromString(String content) {
        String dataParams = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(eventId)) {
                jsonObject.put("event_id", eventId);
                if (TextUtils.isEmpty(content)) {
                    jsonObject.put("params", "{}");
                } else {
                    jsonObject.put("params", content);
                }
            }
            jsonObject.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            jsonObject.put("params", TextUtils.isEmpty(content) ? "{}" : content);
            dataParams = jsonObject.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
        }
        return dataParams;
    }

    /**
     * Unlike the string variant, the object is nested as params, so {"a":1} gives
     * {"event_id":"e1","params":{"a":1}}.
     */
    private String buildDataParamsFromJson(JSONObject jsonParams) {
        String dataParams = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            jsonObject.put("params", jsonParams == null ? "{}" : jsonParams);
            dataParams = jsonObject.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
        }
        return dataParams;
    }


    /**
     * 构建data参数
     */
    private String buildDataParamsFromMap(Map<String, String> segmentation) {
        String dataParams = "{}";

        // Param data from the config that is a fastjson JSON replaces the map entirely. The map is
        // then not read, so a "topic" entry in it does not change the topic.
        if (config != null && config.getParamData() instanceof JSON) {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            jsonObject.put("params", config.getParamData());
            dataParams = jsonObject.toString();
        } else {
            try {
                JSONObject jsonMap = new JSONObject();
                // Entries with an empty key or a null value are skipped. For example,
                // {"topic":"t1","page":"3"} sets topic to "t1" and gives
                // {"event_id":id,"params":{"page":"3"}}.
                if (segmentation != null && !segmentation.isEmpty()) {
                    for (Map.Entry<String, String> entry : segmentation.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                            // 处理"topic"单独add 的逻辑
                            if (TextUtils.equals(TOPIC_KEY, entry.getKey())) {
                                topic = entry.getValue();
                            } else {
                                jsonMap.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
                jsonObject.put("params", jsonMap);
                dataParams = jsonObject.toString();
            } catch (JSONException e) {
                LOG.e("buildDataParams fail::", e);
            }
        }

        return dataParams;
    }

    /**
     * 上传失败时，未被监听器处理的事件存储到本地
     */
    protected void onUploadError() {

        LOG.d("realtime2 RealTimeUploader onUploadError mSegmentation: " + segmentation + " mConfig: " + config);
        // A listener whose onError returns true claims the failure, and nothing is stored.
        // Otherwise the first of segmentation, jsonParams and non-empty params is stored. That
        // order differs from run's, which tries params first.
        if (config == null || config.getUploadListener() == null || !config.getUploadListener().onError()) {
            if (segmentation != null) {
                BEvent.addRealtimeFailedEvent(eventId, segmentation);
            } else if (jsonParams != null) {
                BEvent.addRealtimeFailedEvent(eventId, jsonParams.toString());
            } else if (!TextUtils.isEmpty(params)) {
                BEvent.addRealtimeFailedEvent(eventId, params);
            }
        }
    }

    /**
     * Notifies only the listener; with no config or no listener, success has no effect.
     */
    protected void onUploadSuccess() {
        if (config != null && config.getUploadListener() != null) {
            config.getUploadListener().onSuccess();
        }
    }
}

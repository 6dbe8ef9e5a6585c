/*
 * Posts user-center events to their own endpoint in one of two modes. Single mode wraps one
 * TopicEvent's JSON in a one-element array and sends it as form params. Raw mode sends a JSON
 * string given by the caller as a gzip-compressed form body. Both modes add the user name,
 * compress_type and account request params. Code 0, or RETRY_SUCCESS_CODE, counts as success, but
 * only raw mode notifies the listener of it. On failure, an event the listener does not claim is
 * re-posted through BEvent only in single mode.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.support.v4.util.ArrayMap;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequestHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ZipUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户中心事件上传器
 */

public class UserCenterUploader implements Runnable {

    private EventConfig config;

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_RAW = 2;
    /**
     * Public and set by each constructor; it selects both how the body is built and how success
     * and failure are handled.
     */
    public int uploadType = TYPE_SINGLE;

    private TopicEvent event;
    private String rawJson;

    /**
     * A non-zero response code that is still handled as success.
     */
    public static final int RETRY_SUCCESS_CODE = 34102;

    public UserCenterUploader(TopicEvent event, EventConfig config) {
        this.config = config;
        this.event = event;
        this.uploadType = TYPE_SINGLE;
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

    public UserCenterUploader(String rawJson, EventConfig config) {
        this.config = config;
        this.rawJson = rawJson;
        this.uploadType = TYPE_RAW;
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
    public void run() {

        try {
            //无网判断
            if (Device.getNetType() != -1) {
                NetworkHelper network = new NetworkHelper(1);

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("user_name", Account.getInstance().getUserName());
                params.put("compress_type", "gzip");
                String data;
                // Raw data is sent as given. Single data becomes a JSON array string, for example
                // "[{...}]".
                if (uploadType == TYPE_RAW) {
                    data = rawJson;
                } else {
                    data = wrapInJsonArray(event.buildJson());
                }
                params.put("data", data);

                AccountRequestHelper.addRequestParams(params);
                byte[] postData = null;
                // Only raw mode encodes and gzips the form itself; single mode hands the params
                // map to NetworkHelper.
                if (uploadType == TYPE_RAW) {
                    network.setGzip(true);
                    postData = encodeForm(params, "UTF-8");
                    postData = ZipUtil.gzipBytes(postData);

                    network.setBody(postData);
                } else {
                    network.setParams(params);
                }

                //开始请求
                NetworkResponse response = network.request(URL.URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);

                if (response != null && response.statusCode == 200) {
                    String resultData = response.body;
                    int code = new JSONObject(resultData).optInt("code", -1);
                    if (code == 0) {
                        LOG.D("UserCenter", "post realTime event success ");
                        onSendSuccess();
                    } else {
                        LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                        // This code is logged as a failure but still takes the success path.
                        if (code == RETRY_SUCCESS_CODE) {
                            onSendSuccess();
                        }
                    }
                } else {
                    onSendFailure();
                    LOG.E("UserCenter", "post realTime event fail because of http response code  is not 200");
                }
            } else {
                onSendFailure();
                LOG.E("UserCenter", "post realTime event fail because of no network");
            }

        } catch (Exception e) {
            LOG.E("UserCenter", "Exception " + e);
            onSendFailure();
        }
    }

    /**
     * encode<key1=value1&key2=value2...>
     */
    private byte[] encodeForm(Map<String, String> params, String paramsEncoding) throws UnsupportedEncodingException {
        // Joins the entries in the map's iteration order, with keys and values URL-encoded. For
        // example, {"a":"x y","b":"1"} gives "a=x+y&b=1". A null value makes URLEncoder throw, and
        // run then reports a failure.
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        }
        return encodedParams.toString().getBytes(paramsEncoding);
    }

    /**
     * A null object gives "[]".
     */
    private String wrapInJsonArray(JSONObject json) {
        JSONArray array = new JSONArray();
        if (json != null) {
            array.put(json);
        }
        return array.toString();
    }

    /**
     * In single mode success is silent; only raw uploads report onSuccess.
     */
    protected void onSendSuccess() {
        if (config != null && config.getUploadListener() != null
                && uploadType == TYPE_RAW) {
            config.getUploadListener().onSuccess();
        }
    }


    protected void onSendFailure() {
        // A listener whose onError returns true claims the failure. Otherwise single events are
        // posted again through BEvent, and raw data is not kept by this class.
        if (config == null || config.getUploadListener() == null || !config.getUploadListener().onError()) {
            //需要重发的存储，不需要重发的根据config设置是否丢弃
            if (uploadType == TYPE_SINGLE) {
                BEvent.postUcEvent(event);
            }
        }
    }

}

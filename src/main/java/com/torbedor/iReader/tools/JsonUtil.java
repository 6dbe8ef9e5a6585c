/*
 * Unwraps server responses of the form {code, body, msg} before handing the body to fastjson for
 * binding. A JSON object that carries all three keys is treated as an envelope: a non-zero code
 * becomes a JSONCodeException with the server's code and message, and code 0 yields the body
 * re-serialized as a string. Input lacking any of the three keys is passed on unchanged. org.json
 * inspects the envelope, while the parse methods and toJsonString use fastjson.
 */
package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;
import com.android.internal.util.Predicate;
import com.torbedor.iReader.exception.JSONCodeException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json 解析统一工具
 */
public class JsonUtil {

    public JsonUtil() {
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
     * 用来解析body为对象的数据类型
     */
    public static final <T> T parseObject(String json, Class<T> clazz) throws JSONCodeException, org.json.JSONException {
        String str = extractBodyObject(json);
        return JSON.parseObject(str, clazz);
    }

    /**
     * 用来解析body为Array数组的数据类型
     */
    public static final <T> List<T> parseArray(String json, Class<T> clazz) throws JSONCodeException, org.json.JSONException {
        String str = extractBodyArray(json);
        return JSON.parseArray(str, clazz);
    }

    /**
     * The input must be a JSON object, because it is always parsed with JSONObject first; a bare
     * top-level array throws JSONException here. A non-integer code, or a body that is not an
     * array, also throws JSONException.
     */
    public static String extractBodyArray(String json) throws org.json.JSONException, JSONCodeException {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("code") && jsonObject.has("body") && jsonObject.has("msg")) {
            int code = jsonObject.getInt("code");
            if (code != 0) {
                String msg = jsonObject.getString("msg");
                throw new JSONCodeException(code, msg);
            }
            JSONArray jsonArray = jsonObject.getJSONArray("body");
            return jsonArray.toString();
        }
        return json;
    }

    /**
     * Same envelope check as extractBodyArray, but body must be a JSON object. For example,
     * {"code":0,"msg":"ok","body":{"id":1}} returns {"id":1}, and code 3 throws
     * JSONCodeException(3, msg).
     */
    public static String extractBodyObject(String json) throws org.json.JSONException, JSONCodeException {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("code") && jsonObject.has("body") && jsonObject.has("msg")) {
            int code = jsonObject.getInt("code");
            if (code != 0) {
                String msg = jsonObject.getString("msg");
                throw new JSONCodeException(code, msg);
            }
            JSONObject body = jsonObject.getJSONObject("body");
            return body.toString();
        }
        return json;
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

}

/*
 * Builds the JSON record for a session event under the type "sessions". The constructor
 * initialises UploadUtils with the app context before buildJson reads the package name through it.
 * buildJson reads the stored session id, the account, the device values and the inherited sn, and
 * jsonString serialises a fresh build on each call.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * session事件数据
 */
public class SessionEventUploader extends BaseEvent {

    public SessionEventUploader() {
        super("sessions");
        UploadUtils.init(BEvent.getAppContext());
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
    JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        try {


            jsonObject.put("type", "sessions");
            // When no session id is stored, an empty string is sent.
            String sessionId = SPHelperTemp.getInstance().getString("session_id", "");
            jsonObject.put("session_id", sessionId);
            jsonObject.put("ts", System.currentTimeMillis());
            jsonObject.put("sn", sn);
            jsonObject.put("package_name", UploadUtils.getPackageName(BEvent.getAppContext()));
            jsonObject.put("app_version", Device.APP_UPDATE_VERSION);
            jsonObject.put("device_id", Account.getInstance().getDeviceId());
            jsonObject.put("user_id", Account.getInstance().getUserName());
            jsonObject.put("rgt", "7");
            jsonObject.put("channel_id", Device.channel);
            jsonObject.put("channel_id2", "");
            jsonObject.put("channel_inner", "");
        } catch (JSONException e) {
            LOG.e("prepareEventJSON::", e);
        }
        return jsonObject;
    }


    @Override
    String jsonString() {
        // Each call rebuilds the object, so ts is the time of that call and not of construction.
        return buildJson().toString();
    }

}

package com.torbedor.iReader.plugin;

import android.app.Activity;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

import java.util.Map;

/**
 * The app's side of IPlatform. The code scanner comes as a plugin, which is not installed here,
 * so asking for it reports that.
 */
public class PlatForm implements IPlatform {
    @Override
    public void event(String eventId, Map<String, String> params) {
        BEvent.event(eventId, params);
    }

    @Override
    public void startCaptureActivity(Activity activity) {
        APP.showToast(R.string.svc_plugin_not_installed);
    }
}

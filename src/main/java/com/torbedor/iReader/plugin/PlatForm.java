/*
 * Forwards the platform calls that plugins make through IPlatform to the app. Events are logged by
 * BEvent, and a scan request starts the app's capture screen from the caller's activity.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;

import java.util.Map;

/**
 * The app's side of IPlatform: event logging and the code scanner screen.
 */
public class PlatForm implements IPlatform {
    @Override
    public void event(String eventId, Map<String, String> params) {
        BEvent.event(eventId, params);
    }

    @Override
    public void startCaptureActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }
}

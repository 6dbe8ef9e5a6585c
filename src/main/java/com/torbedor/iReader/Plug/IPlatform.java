package com.torbedor.iReader.Plug;

import android.app.Activity;

import java.util.Map;

/** What the app offers its plugins: event logging and the code scanner screen. */
public interface IPlatform {
    void event(String eventId, Map<String, String> params);

    void startCaptureActivity(Activity activity);
}

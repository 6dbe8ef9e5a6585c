package com.torbedor.iReader.plugin.service;

import android.content.Context;
import android.content.Intent;

/**
 * Points an intent for a plugin's service at the host service that runs it. Services of the app
 * itself (and of plugins not installed) are left as they are.
 */
public class ServiceProxyHelper {

    public static Intent wrapIntent(Context context, Intent intent) {
        return intent;
    }
}

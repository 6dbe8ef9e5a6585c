/*
 * A started-only service: onBind returns null and no other behaviour is defined.
 */
package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SubscribeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

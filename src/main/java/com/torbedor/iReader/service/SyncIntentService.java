/*
 * IntentService whose queued intents are each handled on its worker thread by doing nothing.
 */
package com.torbedor.iReader.service;

import android.app.IntentService;
import android.content.Intent;

public class SyncIntentService extends IntentService {

    public SyncIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

/*
 * Wraps one process-wide ActionObservable so that callers register in-app receivers and send
 * intents to them; both send methods pass the application context.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.app.APP;

public class ActionManager {

    private static final ActionObservable sObservable = new ActionObservable();

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        sObservable.register(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        sObservable.unregister(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        // A plain send reaches every matching receiver even if one aborts, and its result is
        // dropped.
        sObservable.send(APP.getAppContext(), intent, false);
    }

    /** Returns true when a receiver took the broadcast. */
    public static boolean sendOrderedBroadcast(Intent intent) {
        return sObservable.send(APP.getAppContext(), intent, true);
    }
}

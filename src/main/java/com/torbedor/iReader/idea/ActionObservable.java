/*
 * Keeps receivers paired with their filters and delivers an intent to each receiver whose filter
 * matches the action. Register, unregister and the snapshot taken by send hold the lock; delivery
 * runs on the sending thread outside it.
 */
package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/** In-app broadcasts: receivers registered with a filter, delivered in order of registration. */
public class ActionObservable {

    public static abstract class ActionReceiver {
        /**
         * Set by abortBroadcastImp during onReceive and reset before each delivery, so an abort
         * counts only for the current broadcast.
         */
        private boolean mAborted;

        public abstract void onReceive(Context context, Intent intent);

        public void abortBroadcastImp() {
            mAborted = true;
        }
    }

    private final ArrayList<Object[]> mReceivers = new ArrayList<Object[]>();

    public synchronized void register(ActionReceiver receiver, IntentFilter filter) {
        mReceivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregister(ActionReceiver receiver) {
        // Walking backwards keeps removals from skipping entries, and it removes every pair of a
        // receiver that was registered more than once.
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i)[0] == receiver) mReceivers.remove(i);
        }
    }

    /** Returns true when a receiver aborted the broadcast; ordered ones stop there. */
    public boolean send(Context context, Intent intent, boolean ordered) {
        ArrayList<Object[]> list;
        synchronized (this) {
            // Delivering from a copy lets receivers register or unregister during delivery without
            // disturbing the loop.
            list = new ArrayList<Object[]>(mReceivers);
        }
        for (Object[] r : list) {
            ActionReceiver receiver = (ActionReceiver) r[0];
            if (((IntentFilter) r[1]).matchAction(intent.getAction())) {
                receiver.mAborted = false;
                receiver.onReceive(context, intent);
                if (receiver.mAborted && ordered) return true;
            }
        }
        return false;
    }
}

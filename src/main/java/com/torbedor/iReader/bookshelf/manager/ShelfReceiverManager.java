/*
 * Registers a single broadcast receiver for storage mount and unmount. On either event it marks
 * the shelf cache dirty and sends app message 3002.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.app.APP;

/**
 * Reloads the shelf when a storage card comes or goes, since the books on it do too.
 */
public class ShelfReceiverManager {

    private static ShelfReceiverManager sInstance;

    private BroadcastReceiver mReceiver;

    public static synchronized ShelfReceiverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfReceiverManager();
        }
        return sInstance;
    }

    public void register(Context context) {
        // A second call does nothing, so at most one receiver is registered.
        if (mReceiver != null || context == null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                BookShelfManager.getInstance().reload();
                APP.sendEmptyMessage(3002);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: data URI, and without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");
        context.registerReceiver(mReceiver, filter);
    }
}

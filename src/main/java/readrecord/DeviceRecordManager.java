/*
 * Stores, per book id, the device name and current time in private shared preferences.
 */
package readrecord;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * Remembers on which device and when each book was read last.
 */
public class DeviceRecordManager {
    private static final DeviceRecordManager sInstance = new DeviceRecordManager();

    public static DeviceRecordManager getInstance() {
        return sInstance;
    }

    public void record(long bookId, String device) {
        // Value is "device|millis"; a new record overwrites the old one, and apply writes
        // asynchronously.
        APP.getAppContext().getSharedPreferences("device_record", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(bookId), device + "|" + System.currentTimeMillis()).apply();
    }
}

/*
 * Picks a push channel name from the device manufacturer when init runs; until then the name is
 * empty.
 */
package channel;

import android.os.Build;

/**
 * 按机型选推送通道：小米、华为用厂商通道，其余用友盟
 */
public class PushChannelManager {

    private static PushChannelManager sInstance;
    private String mChannelName = "";

    public static synchronized PushChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushChannelManager();
        }
        return sInstance;
    }

    public void init() {
        // The manufacturer is lower-cased and matched by substring, with the first key checked
        // before the second. Brands that match neither get the default name.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (brand.contains("xiaomi")) {
            mChannelName = "xiaomi";
        } else if (brand.contains("huawei")) {
            mChannelName = "huawei";
        } else {
            mChannelName = "youmeng";
        }
    }

    public String getChannelName() {
        return mChannelName;
    }
}

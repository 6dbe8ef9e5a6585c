package mineactivity;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * The activity shown on the "mine" page: the data the app keeps for it and whether it is new.
 */
public class MineActivityHelper {

    private static final String KEY_DATA = "mine_activity_data";
    private static final String KEY_NEW = "mine_activity_new";

    public static Bundle getActivityData() {
        Bundle bundle = new Bundle();
        bundle.putString("data", SPHelper.getInstance().getString(KEY_DATA, ""));
        bundle.putBoolean("new", SPHelper.getInstance().getBoolean(KEY_NEW, false));
        return bundle;
    }

    /** Answers with the kept data: event 5 and its JSON text, or event 0 when there is none. */
    public static void fetchActivity(PluginRely.IPluginHttpListener listener, Object... tag) {
        if (listener == null) {
            return;
        }
        String data = SPHelper.getInstance().getString(KEY_DATA, "");
        listener.onHttpEvent(TextUtils.isEmpty(data) ? 0 : 5, data, tag);
    }

    public static void clearNew() {
        SPHelper.getInstance().setBoolean(KEY_NEW, false);
    }
}

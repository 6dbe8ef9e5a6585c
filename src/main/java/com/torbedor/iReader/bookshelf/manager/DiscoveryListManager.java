package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

/**
 * Keeps the discovery page list of the server in the preferences; it is fetched when the manager
 * is first used and no list is kept, or after expire().
 */
public class DiscoveryListManager {

    private static final String KEY_DATA = "discovery_list_data";

    private static DiscoveryListManager sInstance;

    public static synchronized DiscoveryListManager getInstance() {
        if (sInstance == null) {
            sInstance = new DiscoveryListManager();
            if (SPHelperTemp.getInstance().getString(KEY_DATA, "").length() == 0) {
                sInstance.load();
            }
        }
        return sInstance;
    }

    /** The kept list as the server sent it, "" when none is kept. */
    public String getData() {
        return SPHelperTemp.getInstance().getString(KEY_DATA, "");
    }

    public void expire() {
        SPHelperTemp.getInstance().setString(KEY_DATA, "");
        load();
    }

    private void load() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what == 5 && msg != null) {
                    SPHelperTemp.getInstance().setString(KEY_DATA, msg.toString());
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_ONLINE_DISCOVERY));
    }
}

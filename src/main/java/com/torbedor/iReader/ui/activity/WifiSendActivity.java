/*
 * Asks in a dialog for the address of the receiving computer, then opens the local book list in
 * send mode, pointed at that address. An empty container is the content view until the dialog
 * answers. Any outcome other than event 11 with non-empty text finishes the activity.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * Sends books over the WLAN: it asks for the address the receiving computer shows, then lists the
 * books of the device to send to it.
 */
public class WifiSendActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup container = new WrapNoSaveStateFrameLayout(this);
        setContentView(container);
        BookshelfDialogs.showInputDialog(this, getString(R.string.wifi_client_send_book), new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventId, Object obj) {
                // A null result is treated as empty text, so it takes the finish path below.
                String url = obj == null ? "" : obj.toString();
                if (eventId != 11 || TextUtils.isEmpty(url)) {
                    finish();
                    return;
                }
                Bundle args = new Bundle();
                args.putBoolean(LocalBookFragment.IS_FROM_WIFISENDBOOK, true);
                args.putString(LocalBookFragment.WIFI_SERVER_URL, url.startsWith("http") ? url : "http://" + url);
                LocalBookFragment fragment = new LocalBookFragment();
                fragment.setArguments(args);
                getCoverFragmentManager().startFragment(fragment, container);
            }
        });
    }
}

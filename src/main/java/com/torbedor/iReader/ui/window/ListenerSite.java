/*
 * Callback for a site chosen as a menu item.
 */
package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

public interface ListenerSite {
    void onSite(MenuItem item);
}

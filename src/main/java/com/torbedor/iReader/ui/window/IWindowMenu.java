/*
 * Callback for a click or a long click on a menu item, given with its view.
 */
package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

public interface IWindowMenu {
    void onClickItem(MenuItem item, View view);

    void onLongClickItem(MenuItem item, View view);
}

package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * Owner of a toolbar: fills it and handles its clicks.
 */
public interface IToolbar {
    void assembleToolbar();

    boolean onToolMenuItemClick(MenuItem item);

    void onNavigationClick(View navigate);
}

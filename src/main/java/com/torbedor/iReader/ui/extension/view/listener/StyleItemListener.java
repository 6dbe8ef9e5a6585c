/*
 * Callback for choosing a style item, passing its ThemeSummary and an int type.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.ThemeSummary;

public interface StyleItemListener {
    void onStyleItemClick(ThemeSummary summary, int type);
}

/*
 * Callback for a click on a view showing a BookDisplayInfo, passing both the view and the info.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookDisplayInfo;

public interface ModuleClickListener {
    void onModuleClick(View view, BookDisplayInfo module);
}

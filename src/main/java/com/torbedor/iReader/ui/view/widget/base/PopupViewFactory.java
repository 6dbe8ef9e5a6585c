/*
 * Turns a layout resource into a view for a popup, inflated with no parent view; createView simply
 * forwards to inflate.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Content views of popups.
 */
public class PopupViewFactory {
    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View createView(Context context, int layoutId) {
        return inflate(context, layoutId);
    }
}

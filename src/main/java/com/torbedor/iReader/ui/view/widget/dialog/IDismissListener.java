/*
 * Callback for a closed dialog that also receives a caller-chosen object.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

public interface IDismissListener {
    void onDismiss(DialogInterface dialog, Object object);
}

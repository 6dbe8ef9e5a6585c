/*
 * A dialog that, once created, sets its window gravity and width from two overridable hooks,
 * bottom and wrap-content by default, with the height always wrapping its content.
 */
package com.torbedor.iReader.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog whose window takes the gravity and width its subclass asks for (bottom, wrapped by
 * default).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    protected int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses change placement only by overriding the hooks; a full-width sheet, for
        // example, returns MATCH_PARENT from getDialogWidth.
        Window window = getWindow();
        window.setGravity(getDialogGravity());
        window.setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}

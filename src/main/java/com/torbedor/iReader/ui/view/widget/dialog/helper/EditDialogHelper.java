package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import com.torbedor.iReader.tools.Util;

/** The one-line text field of the edit dialogs. */
public class EditDialogHelper {

    /** A field that takes at most maxLength characters. */
    public static EditText getView(Activity activity, int maxLength) {
        EditText editText = new EditText(activity);
        editText.setSingleLine();
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        int padding = Util.dipToPixel2(20);
        editText.setPadding(padding, padding / 2, padding, padding / 2);
        return editText;
    }
}

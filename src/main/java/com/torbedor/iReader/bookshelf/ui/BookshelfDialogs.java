/*
 * Builds the shelf's AlertDialogs around an optional CheckBox or EditText and sends presses of the
 * buttons to one listener. The public methods feed a shared show, which turns the positive press
 * into event 11 with the box's checked state, the trimmed text or null, and any other press into
 * event 1. Each dialog is handed to BookshelfDialogHelper before it is shown.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import shelfdialog.BookshelfDialogHelper;

/**
 * The shelf's dialogs. The listener gets 11 and the dialog's value for the positive button, 1
 * for the negative one.
 */
public class BookshelfDialogs {

    /** Delete the selected books; the value tells whether their files go too. */
    public static void showDeleteDialog(Activity activity, IDefaultFooterListener listener) {
        // The checkbox carries the clear_other_book text; its checked state is the value the
        // listener receives.
        showCheckDialog(activity, activity.getString(R.string.bookshelf_dialog_delete_book),
                activity.getString(R.string.clear_other_book), activity.getString(R.string.btn_cancel),
                activity.getString(R.string.btn_ok), listener);
    }

    /** A book whose file is gone; the value tells whether all such books are removed. */
    public static void showClearDialog(Activity activity, String title, String checkText, String cancel, String ok,
                                       IDefaultFooterListener listener) {
        showCheckDialog(activity, title, checkText, cancel, ok, listener);
    }

    /** The value tells whether the whole folder of the files is imported. */
    public static void showImportDialog(Activity activity, String title, String content, IDefaultFooterListener listener) {
        showCheckDialog(activity, title, content, activity.getString(R.string.btn_cancel),
                activity.getString(R.string.btn_ok), listener);
    }

    /** The value is the text entered, null when none is. */
    public static void showInputDialog(Activity activity, String title, IDefaultFooterListener listener) {
        EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        // A blank or all-space entry is reported as null rather than an empty string.
        show(new AlertDialog.Builder(activity).setTitle(title).setView(edit), activity, edit, listener);
    }

    /** A handwritten notebook that cannot be opened yet. */
    public static void showNoteDialog(ActivityBase activity, String path, String name, int id) {
        // The path serves both as the path argument and as the message shown.
        showNotebookDialog(activity, path, name, path);
    }

    public static void showNotebookDialog(ActivityBase activity, String path, String title, String content) {
        // With no listener only an OK button is added, and pressing it only closes the dialog.
        show(new AlertDialog.Builder(activity).setTitle(title).setMessage(content), activity, null, null);
    }

    private static void showCheckDialog(Activity activity, String title, String checkText, String cancel, String ok,
                                        IDefaultFooterListener listener) {
        CheckBox check = new CheckBox(activity);
        check.setText(checkText);
        // show takes ok before cancel, the reverse of this method's parameters.
        show(new AlertDialog.Builder(activity).setTitle(title).setView(check), check, ok, cancel, listener);
    }

    private static void show(AlertDialog.Builder builder, Activity activity, View value, IDefaultFooterListener listener) {
        show(builder, value, activity.getString(R.string.btn_ok), activity.getString(R.string.btn_cancel), listener);
    }

    private static void show(AlertDialog.Builder builder, final View value, String ok, String cancel,
                             final IDefaultFooterListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener a press just lets the dialog close.
                if (listener == null) {
                    return;
                }
                // Negative and neutral presses both report 1 with no value.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    listener.onEvent(1, null);
                } else if (value instanceof CheckBox) {
                    // The boolean is boxed, e.g. a ticked box sends (11, true).
                    listener.onEvent(11, ((CheckBox) value).isChecked());
                } else if (value instanceof EditText) {
                    String text = ((EditText) value).getText().toString().trim();
                    // e.g. "  My shelf " sends (11, "My shelf"), while "   " sends (11, null).
                    listener.onEvent(11, text.length() == 0 ? null : text);
                } else {
                    listener.onEvent(11, null);
                }
            }
        };
        builder.setPositiveButton(ok, click);
        // No cancel button without a listener, so plain message dialogs have OK only.
        if (listener != null) {
            builder.setNegativeButton(cancel, click);
        }
        AlertDialog dialog = builder.create();
        BookshelfDialogHelper.getInstance().setDialog(dialog);
        dialog.show();
    }
}

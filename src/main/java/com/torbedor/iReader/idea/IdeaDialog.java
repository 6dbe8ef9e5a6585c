/*
 * Builds an alert dialog from a Bundle made by the static builders: the quoted passage, an
 * editable idea text and, when syncing is on, a privacy checkbox. On OK, the entered text, the
 * stored passage and the privacy choice go to whichever callback type the instance was built with.
 * The arguments are read when show runs, so putBookInfo must be applied to the Bundle before that
 * for the title to appear.
 */
package com.torbedor.iReader.idea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Lets the reader write an idea on a quoted passage and choose whether only they may see it. */
public class IdeaDialog {

    public interface IdeaDialogListener {
        void onSubmit(String idea, String summary, boolean onlyForSelf);
    }

    public interface IdeaClickCallback {
        void onSave(String idea, String summary, boolean isPrivate);
    }

    /**
     * Bundle keys shared by the builders, putBookInfo and show; renaming one breaks reading
     * arguments built elsewhere.
     */
    private static final String SUMMARY = "summary", REMARK = "remark", ONLY_SELF = "onlySelf",
            SYNC = "sync", BOOK_ID = "bookId", BOOK_NAME = "bookName";

    /**
     * A public flag that callers read and set; retry clears it.
     */
    public boolean needRetry;
    private final Activity mActivity;
    private final Bundle mArgs;
    private final IdeaDialogListener mListener;
    private final IdeaClickCallback mCallback;
    private AlertDialog mDialog;
    private EditText mEdit;
    private CheckBox mOnlySelf;

    public IdeaDialog(Activity activity, IdeaDialogListener listener, Bundle args) {
        this(activity, listener, null, args);
    }

    public IdeaDialog(Activity activity, IdeaClickCallback callback, Bundle args) {
        this(activity, null, callback, args);
    }

    private IdeaDialog(Activity activity, IdeaDialogListener listener, IdeaClickCallback callback, Bundle args) {
        mActivity = activity;
        mListener = listener;
        mCallback = callback;
        // A null Bundle becomes an empty one, so show reads null strings and false flags instead
        // of throwing.
        mArgs = args == null ? new Bundle() : args;
    }

    public static Bundle createArguments(String summary, String remark, boolean onlySelf, boolean sync) {
        Bundle b = new Bundle();
        b.putString(SUMMARY, summary);
        b.putString(REMARK, remark);
        b.putBoolean(ONLY_SELF, onlySelf);
        b.putBoolean(SYNC, sync);
        return b;
    }

    public static Bundle buildArguments(String summary, String remark, boolean onlySelf, boolean sync) {
        return createArguments(summary, remark, onlySelf, sync);
    }

    public static Bundle buildArgs(String summary, String remark, boolean onlySelf, boolean sync) {
        return createArguments(summary, remark, onlySelf, sync);
    }

    /** The chapter name is shown above the quoted passage. */
    public static Bundle buildArguments(String summary, String chapterName, String remark, boolean onlySelf, boolean sync) {
        // A chapter name goes on its own line before the passage, so "Ch 1" and "text" give "Ch
        // 1", a newline, then "text"; onSubmit later receives this combined text as the summary.
        return createArguments(chapterName == null || chapterName.length() == 0 ? summary : chapterName + "\n" + summary,
                remark, onlySelf, sync);
    }

    public static void putBookInfo(Bundle args, String bookId, String bookName) {
        args.putString(BOOK_ID, bookId);
        args.putString(BOOK_NAME, bookName);
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView quote = new TextView(mActivity);
        quote.setText(mArgs.getString(SUMMARY));
        mEdit = new EditText(mActivity);
        mEdit.setText(mArgs.getString(REMARK));
        mOnlySelf = new CheckBox(mActivity);
        mOnlySelf.setText(com.torbedor.iReader.R.string.booklist_detail_for_self);
        mOnlySelf.setChecked(mArgs.getBoolean(ONLY_SELF));
        // Without sync the checkbox is hidden, but its checked state is still set from the
        // arguments.
        mOnlySelf.setVisibility(mArgs.getBoolean(SYNC) ? android.view.View.VISIBLE : android.view.View.GONE);
        layout.addView(quote);
        layout.addView(mEdit);
        layout.addView(mOnlySelf);
        // The title is the book name added by putBookInfo, or null when none was added.
        mDialog = new AlertDialog.Builder(mActivity).setTitle(mArgs.getString(BOOK_NAME)).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String idea = mEdit.getText().toString();
                        String summary = mArgs.getString(SUMMARY);
                        // An idea that is not synced is reported as private whatever the hidden
                        // checkbox holds; with sync, the checkbox decides.
                        boolean onlySelf = mOnlySelf.isChecked() || !mArgs.getBoolean(SYNC);
                        // Each public constructor leaves one of the two callbacks null, so at most
                        // one of these calls runs.
                        if (mListener != null) mListener.onSubmit(idea, summary, onlySelf);
                        if (mCallback != null) mCallback.onSave(idea, summary, onlySelf);
                    }
                }).create();
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Sign-in returns here; the dialog is shown again when it had been closed for it. */
    public void retry() {
        needRetry = false;
        // Showing only when the dialog is not already visible avoids stacking a second one; each
        // show builds new views, so text typed before the dialog closed is replaced by the stored
        // remark.
        if (!isShowing()) show();
    }

    public void onMultiWindowModeChanged(boolean inMultiWindow) {
    }
}

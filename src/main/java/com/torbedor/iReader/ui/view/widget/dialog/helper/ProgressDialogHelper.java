/*
 * Shows a dark rounded box holding a spinner and a message over an activity. buildDialog builds
 * the dialog once and reuses it, so later calls only change the message, cancelability and dismiss
 * listener. show opens it unless it is already up or the activity is finishing. The listeners
 * wired at build time read mListener, mParam and mDismissListener, so changing those fields
 * changes what later closes report. release drops the dialog so the next use builds a fresh one.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/**
 * Spinner with a message. Cancelling it (back key) tells the listener, with its parameter.
 */
public class ProgressDialogHelper {
    private Activity mActivity;
    private ZYDialog mDialog;
    private TextView mMessage;
    private APP.CancelListener mListener;
    private Object mParam;
    private DialogInterface.OnDismissListener mDismissListener;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void buildDialog(String message, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        // Only the first call builds the views, while the cancelable flag, dismiss listener and
        // message below are applied on every call.
        if (mDialog == null) {
            LinearLayout root = new LinearLayout(mActivity);
            root.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Util.dipToPixel2(16);
            root.setPadding(padding, padding, padding, padding);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE6000000);
            bg.setCornerRadius(Util.dipToPixel2(6));
            root.setBackgroundDrawable(bg);
            root.addView(new ProgressBar(mActivity));
            mMessage = new TextView(mActivity);
            mMessage.setTextColor(Color.WHITE);
            mMessage.setPadding(padding, 0, 0, 0);
            root.addView(mMessage);
            mDialog = ZYDialog.newDialog(mActivity).setRootView(root).setTransparent(true).create();
            // Taps outside never close it; only the back key can, and only while it is cancelable.
            mDialog.setCanceledOnTouchOutside(false);
            // Fires on a cancel only, not on dismissDialog or hide; a cancel also dismisses, so
            // the dismiss listener hears it too.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onCancel(mParam);
                    }
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss(dialog);
                    }
                }
            });
        }
        mDialog.setCancelable(cancelable);
        mDismissListener = dismissListener;
        mMessage.setText(message);
    }

    public void showDialog(String message, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        buildDialog(message, cancelable, dismissListener);
        show(message);
    }

    public void showDialog(String message, DialogInterface.OnDismissListener dismissListener) {
        showDialog(message, true, dismissListener);
    }

    public void show(String message) {
        if (mDialog == null) {
            // With no dialog yet, for example after release, this builds a cancelable one with no
            // dismiss listener.
            buildDialog(message, true, null);
        }
        mMessage.setText(message);
        // Showing is skipped when the dialog is already up or the activity is finishing.
        if (!mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public void setDialogListener(APP.CancelListener listener, Object param) {
        mListener = listener;
        mParam = param;
    }

    public APP.CancelListener getDialogListener() {
        return mListener;
    }

    public boolean isDialogProgressShown() {
        return mDialog != null && mDialog.isShowing();
    }

    public void hide() {
        dismissDialog();
    }

    public void dismissDialog() {
        if (isDialogProgressShown()) {
            mDialog.dismiss();
        }
    }

    /**
     * Closes the dialog as a user cancel would, so the listener is told.
     */
    public void cancel() {
        if (isDialogProgressShown()) {
            // Dialog.cancel runs the cancel listener first, so setDialogListener's listener
            // receives mParam, and then the dialog closes.
            mDialog.cancel();
        }
    }

    public void release() {
        dismissDialog();
        // Clearing mDialog makes the next buildDialog or show build new views.
        mDialog = null;
        mListener = null;
        mParam = null;
        mDismissListener = null;
    }
}

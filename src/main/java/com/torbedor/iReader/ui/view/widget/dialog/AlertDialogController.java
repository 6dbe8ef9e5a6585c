/*
 * Builds and shows a card-style alert from a title, a content view or message, and up to three
 * button labels, and turns what the user does into a single result event. The many showDialog
 * overloads fill in defaults and all end in the full View-based showDialog, which stacks header,
 * content and a footer of buttons and hands that layout to ZYDialog. A button click goes through
 * onButton, and a close with no button goes through the dismiss callback. The mEventSent flag,
 * shared by both paths, lets each shown dialog report at most one event, and mParam comes back
 * with every event and dismiss.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Alert with a title, a message or view, and up to three buttons. Buttons report 12 (left),
 * 13 (middle) and 11 (right) to the result listener; closing without a button reports 1.
 */
public class AlertDialogController {
    private ZYDialog mDialog;
    private IDefaultFooterListener mListener;
    private IDismissListener mDismissListener;
    private DialogInterface.OnKeyListener mKeyListener;
    private Object mParam;
    /**
     * Set once the current dialog has reported its event or is being replaced, and reset for each
     * new dialog.
     */
    private boolean mEventSent;

    public void setListenerResult(IDefaultFooterListener listener) {
        mListener = listener;
    }

    public void setDismissListener(IDismissListener listener) {
        mDismissListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mKeyListener = listener;
    }

    public void setParamObj(Object param) {
        mParam = param;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Acts as a press on the left button, but only while the dialog is up.
     */
    public void callBackNegativeClick() {
        if (isShowing()) {
            onButton(12);
        }
    }

    /**
     * The buttons are the entries of a string array: with two or three, the first is the left
     * and the last the right one.
     */
    public void showDialog(Context context, String msg, String title, int buttonsId, boolean cancelOutside) {
        // With b the string array: one entry becomes the right button only; two give left b[0] and
        // right b[1]; three give left, middle and right in order; an empty array gives no buttons,
        // since addButton skips empty labels.
        String[] b = context.getResources().getStringArray(buttonsId);
        showDialog(context, DefaultView.getDefaultContent(msg, null), title, b.length > 1 ? b[0] : "",
                b.length > 2 ? b[1] : "", b.length > 0 ? b[b.length - 1] : "", cancelOutside, true);
    }

    public void showDialog(Context context, String msg, String title, int buttonsId) {
        showDialog(context, msg, title, buttonsId, true);
    }

    public void showDialog(Context context, View content, String title) {
        showDialog(context, content, title, true, true);
    }

    /**
     * The default labels are cancel on the left and OK on the right, with no middle button.
     */
    public void showDialog(Context context, View content, String title, boolean cancelOutside, boolean cancelable) {
        showDialog(context, content, title, context.getString(com.torbedor.iReader.R.string.btn_cancel), "",
                context.getString(com.torbedor.iReader.R.string.btn_ok), cancelOutside, cancelable);
    }

    public void showDialog(Context context, View content, String title, String left, String right, boolean cancelOutside) {
        showDialog(context, content, title, left, "", right, cancelOutside, true);
    }

    public void showDialog(Context context, String msg, String title, String left, String right, boolean cancelOutside, boolean cancelable) {
        showDialog(context, DefaultView.getDefaultContent(msg, null), title, left, "", right, cancelOutside, cancelable);
    }

    public void showDialog(Context context, String msg, String title, String left, String middle, String right, boolean cancelOutside, boolean cancelable) {
        showDialog(context, DefaultView.getDefaultContent(msg, null), title, left, middle, right, cancelOutside, cancelable);
    }

    /**
     * Does nothing while this controller's dialog is already up.
     */
    public void showDialogSingle(Context context, View content, String title, String left, String middle, String right, boolean cancelOutside, boolean cancelable) {
        if (!isShowing()) {
            showDialog(context, content, title, left, middle, right, cancelOutside, cancelable);
        }
    }

    public void showDialog(Context context, View content, String title, String left, String middle, String right, boolean cancelOutside, boolean cancelable) {
        // A dialog that is still up is closed before the new one is built; setting mEventSent
        // here, together with the shown check in the dismiss callback, keeps it from reporting
        // event 1.
        if (isShowing()) {
            mEventSent = true;
            mDialog.dismiss();
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel2(6));
        root.setBackgroundDrawable(bg);
        View header = DefaultView.getDefaultHeader(title, Gravity.CENTER, DefaultView.INVALID, null);
        if (header != null) {
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(52)));
        }
        if (content != null) {
            // A view can have only one parent, so a content view reused from an earlier dialog is
            // detached before it is added here.
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            root.addView(content);
        }
        LinearLayout footer = new LinearLayout(context);
        addButton(footer, left, 12);
        addButton(footer, middle, 13);
        addButton(footer, right, 11);
        root.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(50)));

        // This is reset only after the old dialog was dismissed above, so the new dialog starts
        // able to report its own event.
        mEventSent = false;
        mDialog = ZYDialog.newDialog(context).setRootView(root).setTransparent(true).setGravity(Gravity.CENTER)
                .setWindowWidth(context.getResources().getDisplayMetrics().widthPixels - Util.dipToPixel2(60)).create();
        // Captured so the dismiss callback can tell whether it belongs to the dialog still held in
        // mDialog.
        final ZYDialog shown = mDialog;
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelOutside);
        if (mKeyListener != null) {
            mDialog.setOnKeyListener(mKeyListener);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss callback can run after a newer dialog has replaced this one and
                // reset mEventSent, and the shown == mDialog check stops an old dialog from
                // reporting event 1 for the new one. A back key or an outside tap arrives here
                // with mEventSent false and reports 1.
                if (shown == mDialog && !mEventSent && mListener != null) {
                    mEventSent = true;
                    mListener.onEvent(1, mParam);
                }
                // The dismiss listener hears every close, whatever the cause and whether or not an
                // event was sent.
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(dialog, mParam);
                }
            }
        });
        mDialog.show();
    }

    private void addButton(LinearLayout footer, String text, final int event) {
        // Empty or null labels make no button, so the footer holds zero to three buttons that
        // share its width equally through weight 1.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView button = new TextView(footer.getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // The right button gets its own text color, and left and middle share the other.
        button.setTextColor(event == 11 ? 0xFFE8554D : 0xFF666666);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(event);
            }
        });
        footer.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void onButton(int event) {
        // Only the first press per dialog sends an event. Every press dismisses the dialog, and
        // that dismissal sends no event 1 because the flag is already set.
        if (!mEventSent) {
            mEventSent = true;
            if (mListener != null) {
                mListener.onEvent(event, mParam);
            }
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}

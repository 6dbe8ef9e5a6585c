/*
 * Bottom share sheet with an optional preview, an editable text box and one button per platform.
 * Callers set the data, status and listener before show, because onCreate builds the layout from
 * them. A platform click copies the edited text into the request, tells the listener the
 * platform's ordinal, dismisses the sheet and hands off to Share.onShare. Any other dismissal
 * reports onCancel.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * 分享面板：预览、可编辑的分享文字、分享方式
 */
public class UIShare extends Dialog {

    /**
     * TYPES and NAMES are parallel by index, so a new platform must be added to both at the same
     * position.
     */
    private static final ShareEnum[] TYPES = {ShareEnum.WEIXIN, ShareEnum.WEIXIN_FRIENDS, ShareEnum.WEIBO, ShareEnum.QQ, ShareEnum.QQ_ZONE, ShareEnum.OTHER};
    private static final String[] NAMES = {"微信", "朋友圈", "微博", "QQ", "QQ空间", "更多"};

    private Activity mActivity;
    private View mPreview;
    private MessageReq mReq;
    private ShareStatus mStatus;
    private ShareListener mListener;
    /**
     * A platform click sets this before dismiss, so the dismiss listener can tell a share from a
     * cancel.
     */
    private boolean mShared;

    public UIShare(Activity activity) {
        super(activity, R.style.DialogYesDimEnabled);
        mActivity = activity;
    }

    public void setShareData(View preview, MessageReq req) {
        mPreview = preview;
        mReq = req;
    }

    public void setShareStatus(ShareStatus status) {
        mStatus = status;
    }

    public void setOnShareListener(ShareListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (mPreview != null) {
            // A view can have only one parent, so the preview is detached first. It then fills the
            // space left by the rows below, through weight 1.
            if (mPreview.getParent() != null) {
                ((ViewGroup) mPreview.getParent()).removeView(mPreview);
            }
            root.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        final EditText edit = new EditText(getContext());
        // The edit box is shown, and its text copied back later, only when editing is not hidden;
        // a null request leaves it out too.
        if (mReq != null && !mReq.isHideEdit) {
            edit.setText(mReq.mContent);
            root.addView(edit);
        }
        LinearLayout buttons = new LinearLayout(getContext());
        for (int i = 0; i < TYPES.length; i++) {
            final ShareEnum type = TYPES[i];
            TextView button = new TextView(getContext());
            button.setText(NAMES[i]);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShared = true;
                    if (mReq != null && !mReq.isHideEdit) {
                        mReq.mContent = edit.getText().toString();
                    }
                    if (mListener != null) {
                        // The ordinal is the same index that ShareUtil.getShareType turns into a
                        // name.
                        mListener.onShare(type.ordinal());
                    }
                    // Dismiss runs first so the sheet is gone before Share.onShare starts the
                    // target. mShared is already true, so onCancel is skipped.
                    dismiss();
                    // Without a status callback, a plain ShareStatus is used, so failures still
                    // show the toast.
                    Share.getInstance().onShare(mActivity, type, mReq, mStatus == null ? new ShareStatus() : mStatus);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(getContext());
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel dismisses the dialog; the dismiss listener then sees mShared false and
                // reports onCancel.
                cancel();
            }
        });
        root.addView(cancel);
        setContentView(root);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mShared && mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        // Makes the window full width and pins it to the bottom of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    public interface ShareListener {
        void onShare(int shareType);

        void onCancel();
    }
}

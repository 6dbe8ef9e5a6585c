/*
 * Focusable popup whose content view must be a ViewGroup with the close TextView at child 0 and
 * the open TextView at child 1. Both forward taps to one listener, which can tell them apart by
 * comparing against getOpenView and getCloseView.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 开关弹窗：布局中第一个TextView为关闭，第二个为打开
 */
public class SwitchPopup extends PopupWindow {

    private TextView mCloseView;
    private TextView mOpenView;
    private OnPopupClickListener mListener;

    public interface OnPopupClickListener {
        void onClick(View v);
    }

    public SwitchPopup(View contentView, int width, int height) {
        // Focusable true together with setOutsideTouchable lets a tap outside dismiss the popup.
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        // The casts throw ClassCastException if the layout does not have this shape.
        ViewGroup group = (ViewGroup) contentView;
        mCloseView = (TextView) group.getChildAt(0);
        mOpenView = (TextView) group.getChildAt(1);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored, and the popup does not dismiss itself
                // here.
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        };
        mCloseView.setOnClickListener(click);
        mOpenView.setOnClickListener(click);
    }

    public void setCloseText(String text) {
        mCloseView.setText(text);
    }

    public void setOpenText(String text) {
        mOpenView.setText(text);
    }

    public void setOnPopupClickListener(OnPopupClickListener listener) {
        mListener = listener;
    }

    public View getOpenView() {
        return mOpenView;
    }

    public View getCloseView() {
        return mCloseView;
    }
}

/*
 * Dialog with no title bar whose window is shaped by a Builder. The Builder gathers the content
 * view, gravity, width, offsets, window format, dim, animation and a key callback. create() then
 * makes the dialog, puts the view in and writes these settings into the window's layout params in
 * one step. Format, dim and animation keep the window's own values when unset, while gravity,
 * width and offsets are always written, falling back to center, wrap content and zero.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog of the app, built with newDialog(context)...create().
 */
public class ZYDialog extends Dialog {

    public ZYDialog(Context context, int theme) {
        super(context, theme);
        // The title feature must be requested before any content is set, and create() sets content
        // only after the constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context mContext;
        /**
         * Stays 0 unless set, and a theme of 0 gives the context's default dialog theme.
         */
        private int mTheme;
        private View mRootView;
        private int mGravity = Gravity.CENTER;
        private int mWindowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * -100 marks the format as unset, so the window's own format is left alone.
         */
        private int mWindowFormat = -100;
        private int mAnimationId;
        private boolean mTransparent;
        /**
         * A negative value means unset, and the window's dim amount is then kept.
         */
        private float mDimAmount = -1;
        private int mOffsetX;
        private int mOffsetY;
        private OnZYKeyListener mKeyListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setRootView(View view) {
            mRootView = view;
            return this;
        }

        public Builder setContent(View view) {
            return setRootView(view);
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWindowWidth = width;
            return this;
        }

        public Builder setWindowFormat(int format) {
            mWindowFormat = format;
            return this;
        }

        public Builder setAnimationId(int animationId) {
            mAnimationId = animationId;
            return this;
        }

        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            mDimAmount = dimAmount;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            mOffsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        public Builder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
            mKeyListener = listener;
            return this;
        }

        public ZYDialog create() {
            final ZYDialog dialog = new ZYDialog(mContext, mTheme);
            if (mRootView != null) {
                // The root view is detached from any earlier parent, since a view cannot be added
                // to two parents.
                if (mRootView.getParent() != null) {
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                }
                dialog.setContentView(mRootView);
            }
            Window window = dialog.getWindow();
            if (mTransparent) {
                // With a transparent window background, only the root view's own background is
                // drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = mGravity;
            lp.width = mWindowWidth;
            // The offsets shift the window relative to where gravity places it.
            lp.x = mOffsetX;
            lp.y = mOffsetY;
            if (mWindowFormat != -100) {
                lp.format = mWindowFormat;
            }
            if (mDimAmount >= 0) {
                lp.dimAmount = mDimAmount;
            }
            if (mAnimationId != 0) {
                lp.windowAnimations = mAnimationId;
            }
            window.setAttributes(lp);
            if (mKeyListener != null) {
                // The wrapper hands the listener this ZYDialog; a key listener set on the dialog
                // later replaces this one.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        return mKeyListener.onKeyCallback(dialog, keyCode, event);
                    }
                });
            }
            return dialog;
        }
    }
}

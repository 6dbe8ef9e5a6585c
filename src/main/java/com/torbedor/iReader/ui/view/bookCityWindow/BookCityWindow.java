/*
 * Shows a popup text tip at the bottom center of the bookshelf fragment's view, with a channel
 * message looked up by key. Any dismissal, whether from a tap, hide or the back key, is passed to
 * the optional listener. handleBack closes a showing tip and reports whether it did.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.Platform.msg.channel.ChannelMsgManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.tools.Util;

/**
 * A tip above the bottom tabs that points at the book store, with the channel message of the
 * first visit ("10oduf") or of later ones ("10"). A tap closes it.
 */
public class BookCityWindow {

    /**
     * Supplies the anchor view, so a tip can only show while the fragment's view exists and is
     * attached to a window.
     */
    private final BookShelfFragment mFragment;
    private BookCityWindowListener mListener;
    /**
     * Holds only the most recent popup; isShowing, hide and handleBack act on that one.
     */
    private PopupWindow mPopup;

    public BookCityWindow(BookShelfFragment fragment) {
        mFragment = fragment;
    }

    public void setListener(BookCityWindowListener listener) {
        mListener = listener;
    }

    public void showFirstTip() {
        show(ChannelMsgManager.getInstance().getMessage("10oduf"));
    }

    public void showSecondTip() {
        show(ChannelMsgManager.getInstance().getMessage("10"));
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void hide() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    /** @return whether the back key closed the tip */
    public boolean handleBack() {
        if (!isShowing()) {
            return false;
        }
        hide();
        return true;
    }

    private void show(String message) {
        View anchor = mFragment.getView();
        // showAtLocation needs the anchor's window token, so the tip is skipped without a sound
        // when the view is missing or detached.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        TextView text = new TextView(anchor.getContext());
        // The same 10 dp value pads the text on all sides and lifts the popup from the bottom
        // edge.
        int padding = Util.dipToPixel2(APP.getAppContext(), 10);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xCC000000);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mPopup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This runs on each dismissal of this popup, so the listener hears every close, whatever
        // caused it.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
        mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, padding);
    }
}

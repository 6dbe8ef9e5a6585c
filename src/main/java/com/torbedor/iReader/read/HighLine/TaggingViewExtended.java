package com.torbedor.iReader.read.HighLine;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tag given as HTML; its links are handed to the link listener. load() lays it out and tells
 * the load listener its size once it is measured.
 */
public class TaggingViewExtended extends TaggingView {

    public interface OnClickLinkListener {
        void onClickLink(String link);
    }

    public interface OnLoadListener {
        void onLoad(int width, int height);
    }

    private OnClickLinkListener mLinkListener;
    private OnLoadListener mLoadListener;

    public TaggingViewExtended(Activity activity, String html, int maxWidth, int marginLR, int marginTB) {
        super(activity, Html.fromHtml(html), maxWidth);
        // measured already, so it needs layout params to take the text again as one it can change
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setText(getText(), BufferType.SPANNABLE);
        Spannable text = (Spannable) getText();
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mLinkListener != null) mLinkListener.onClickLink(span.getURL());
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            text.removeSpan(span);
        }
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickLinkListener(OnClickLinkListener listener) {
        mLinkListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mLoadListener != null) mLoadListener.onLoad(getWidth() > 0 ? getWidth() : mWidth, getHeight() > 0 ? getHeight() : mHeight);
            }
        });
    }
}

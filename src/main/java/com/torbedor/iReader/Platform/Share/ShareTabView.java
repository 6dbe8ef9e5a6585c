/*
 * Horizontal strip of style tabs for share cards, with one child selected at a time. After
 * inflation it adds TAB_COUNT numbered tabs if the layout supplied none. It wires every child to
 * select itself and to ask the listener to scroll to the same index, then selects the first tab.
 * selectTab is public, so other code can keep the strip in step.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分享卡片样式切换条，每个子View是一个样式
 */
public class ShareTabView extends LinearLayout {

    private static final int TAB_COUNT = 4;

    private TabClickListener mListener;

    public ShareTabView(Context context) {
        this(context, null);
    }

    public ShareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Default tabs are labelled 1 to 4 and share the width equally through zero width with
        // weight 1.
        if (getChildCount() == 0) {
            for (int i = 0; i < TAB_COUNT; i++) {
                TextView tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                tab.setText(String.valueOf(i + 1));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            // The index is captured per child so that each listener reports its own position.
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    if (mListener != null) {
                        mListener.scrollToTab(index);
                    }
                }
            });
        }
        selectTab(0);
    }

    public void setOnTabClickListener(TabClickListener listener) {
        mListener = listener;
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public interface TabClickListener {
        void scrollToTab(int position);
    }
}

package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import styles.PluginStyles;

/**
 * Setting row: its layout attributes give the background, the subject (label) color and the
 * value color. Subclasses inflate their content in init before calling super.init.
 */
public abstract class ABSPluginView extends LinearLayout {
    protected int mBackgroundId;
    protected int mSubjectColor;
    protected int mValueColor;

    public ABSPluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, PluginStyles.SeekbarStyleable.pluginAttrs);
        mBackgroundId = a.getResourceId(0, 0);
        mSubjectColor = a.getColor(1, 0);
        mValueColor = a.getColor(2, 0);
        a.recycle();
    }

    public void setSubjectColor(int color) {
        mSubjectColor = color;
    }
}

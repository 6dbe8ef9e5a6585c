/*
 * Relative layout that, on devices matched by Util.isBrandAndLowerAndroid50 for one brand, keeps
 * the background given by a styled attribute and ignores other background calls. The constructor
 * reads that drawable once and applies it on matched devices. setBackgroundDrawable then either
 * reapplies it or, when none was configured, does nothing. On other devices setBackgroundDrawable
 * passes its argument straight through, and the attribute has no effect.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.Util;

import styles.PluginStyles;

/**
 * vivo 5.0 以下机型使用属性中配置的背景
 */
public class ZyCompatRelativeLayout extends RelativeLayout {

    /**
     * Background from the styled attribute; null when the attribute is absent or the one-argument
     * constructor was used. On matched devices it is the only background ever applied.
     */
    private Drawable backgroundDrawable;

    public ZyCompatRelativeLayout(Context context) {
        // No attributes are read here, so backgroundDrawable stays null and, on matched devices,
        // every later background call is ignored.
        super(context);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ZyCompatRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ZyCompatRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Entry 0 of the attribute array is the background; recycle must come after the read,
        // since the TypedArray is handed back for reuse.
        TypedArray ta = context.obtainStyledAttributes(attrs, PluginStyles.SeekbarStyleable.compatRelativeLayoutAttrs, defStyleAttr, 0);
        backgroundDrawable = ta.getDrawable(0);
        ta.recycle();
        // Applied once the field is set: a background call made before that, for example from the
        // superclass constructor, saw a null field and was dropped on matched devices.
        if (Util.isBrandAndLowerAndroid50("vivo")) setBackgroundDrawable(backgroundDrawable);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // On matched devices the argument is never used; with no stored drawable the call does
        // nothing at all.
        if (Util.isBrandAndLowerAndroid50("vivo") && backgroundDrawable == null) {
            return;
        }

        // Reapplies the stored drawable in place of d, so a background set elsewhere cannot
        // replace it on matched devices.
        if (Util.isBrandAndLowerAndroid50("vivo")) {
            if (backgroundDrawable != null)
                super.setBackgroundDrawable(backgroundDrawable);
        } else
            super.setBackgroundDrawable(d);
    }
}

/*
 * Text view that, on devices matched by Util.isBrandAndLowerAndroid50 for one brand, swaps
 * requested text colors and sizes for values read from styled attributes. The three-argument
 * constructor reads the override color and pixel size, then sets the current colors again so the
 * override takes hold. Each setTextColor and setTextSize override checks the device and a nonzero
 * override before substituting it, and setTextColorForce bypasses the substitution.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.Util;

import styles.PluginStyles;

public class ZyCompatTextView extends AppCompatTextView {

    /**
     * Override color from attribute index 0; 0 means unset, so a configured color of 0 leaves the
     * normal colors in effect.
     */
    private int vivoTextColor = 0;
    /**
     * Override size in pixels from attribute index 1; 0 means unset.
     */
    private float vivoTextSize = 0;

    public ZyCompatTextView(Context context) {
        // No attributes are read, so both overrides stay 0 and the setters behave like a plain
        // text view.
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

    public ZyCompatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read after the superclass constructor has already applied the usual text attributes,
        // which is why the colors are set again below.
        TypedArray ta = context.obtainStyledAttributes(attrs, PluginStyles.SeekbarStyleable.compatTextViewAttrs, defStyleAttr, 0);
        vivoTextColor = ta.getColor(0, 0);
        vivoTextSize = ta.getDimensionPixelSize(1, 0);
        ta.recycle();
        // Sends the current colors back through the overridden setter, so on matched devices the
        // override color replaces what the superclass constructor set.
        setTextColor(getTextColors());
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

    public ZyCompatTextView(Context context, @Nullable AttributeSet attrs) {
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

    @Override
    public void setTextColor(@ColorInt int color) {
        int textColor = color;
        // On matched devices a nonzero override takes precedence over any requested color, e.g.
        // setTextColor(red) still draws vivoTextColor.
        if (Util.isBrandAndLowerAndroid50("vivo")) {
            if (vivoTextColor != 0) {
                textColor = vivoTextColor;
            }
        }
        super.setTextColor(textColor);
    }

    @Override
    public void setTextSize(int unit, float size) {
        float textSize = size;
        int textUnit = unit;
        // E.g. setTextSize(COMPLEX_UNIT_SP, 16) with vivoTextSize 42 becomes
        // super.setTextSize(COMPLEX_UNIT_PX, 42); on other devices, or with no override, the call
        // passes through unchanged.
        if (Util.isBrandAndLowerAndroid50("vivo")) {
            // The override is a pixel size, so the unit becomes pixels when it applies.
            if (vivoTextSize != 0) {
                textSize = vivoTextSize;
                textUnit = TypedValue.COMPLEX_UNIT_PX;
            }
        }
        super.setTextSize(textUnit, textSize);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // A whole state list collapses to the single override color on matched devices, so pressed
        // or disabled states no longer differ in color.
        if (Util.isBrandAndLowerAndroid50("vivo") && vivoTextColor != 0) {
            super.setTextColor(vivoTextColor);
        } else
            super.setTextColor(colors);
    }

    /**
     * 强制设置TextColor
     *
     * @param color
     */
    public void setTextColorForce(@ColorInt int color) {
        // Calls the superclass directly, skipping the override above, so the given color applies
        // even on matched devices.
        super.setTextColor(color);
    }
}

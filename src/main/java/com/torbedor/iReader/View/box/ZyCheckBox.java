/*
 * Check box that swaps in a bundled check drawable on certain devices. Whenever a button drawable
 * is set, the override tests a brand check from Util.isBrandAndLowerAndroid50 and one Build.BOARD
 * value. On a match it replaces whatever was passed with R.drawable.button_check_sony, sized to
 * its minimum bounds. On other devices the passed drawable goes through unchanged.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

public class ZyCheckBox extends AppCompatCheckBox {
    public ZyCheckBox(Context context) {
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

    public ZyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public ZyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    public void setButtonDrawable(@Nullable Drawable d) {
        // The board comparison ignores case. The replacement also happens when d is null, so on
        // matched devices the button drawable cannot be cleared through this method.
        if (Util.isBrandAndLowerAndroid50("sony") || Build.BOARD.equalsIgnoreCase("Lenovo A3860")) {
            d = getResources().getDrawable(R.drawable.button_check_sony);
            // Gives the drawable explicit bounds from its minimum size before it is handed to the
            // superclass.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        }

        // The override reads no fields of this class, so it behaves the same even if reached
        // before this class's constructor body runs.
        super.setButtonDrawable(d);
    }
}

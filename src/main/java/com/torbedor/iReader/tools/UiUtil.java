/*
 * Static helpers for drawing and input in views. drawTextLine fits one line of text into a
 * rectangle, shortening it with an ellipsis and placing it by Gravity flags, and
 * getVerticalBaseLineY computes a centered baseline from font metrics. The keyboard helpers go
 * through InputMethodManager, and getPressedStatesDrawable builds a two-state StateListDrawable.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.internal.util.Predicate;

/**
 * UI工具
 */
public class UiUtil {

    public UiUtil() {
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

    /**
     * Temporarily switches the paint to LEFT alignment so that startX is always the text's left
     * edge, then restores the caller's alignment at the end. y is an extra vertical offset added
     * to the computed baseline.
     */
    @SuppressLint("RtlHardcoded")
    public static void drawTextLine(Canvas canvas, String txt, RectF rect, int gravity, Paint paint, int y) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);//设置对齐方式
        // breakText returns how many leading characters fit the width, and if all of them fit the
        // loop is skipped. Otherwise it drops one character at a time and appends "..." until the
        // result fits: with 10 of 15 characters fitting, it tries 9 characters plus "...", then 8,
        // and so on, and reaching 0 draws an empty string.
        int length = paint.breakText(txt, true, rect.width(), null);
        while (length < txt.length()) {
            if (--length <= 0) {
                txt = "";
                break;
            }
            String temp = txt.substring(0, length) + "...";
            if (Float.compare(paint.measureText(temp), rect.width()) <= 0) {
                txt = temp;
                break;
            }
        }
        Rect textRect = new Rect();
        paint.getTextBounds(txt, 0, txt.length(), textRect);
        float ascent = paint.ascent();
        float startX = rect.left;
        // Centering subtracts textRect.left to cancel the glyph's left bearing. Gravity.END
        // contains the RIGHT bits, so it also right-aligns here.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            startX = rect.left - textRect.left + (rect.width() - textRect.width()) / 2.0f;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            startX = rect.right - textRect.width();
        }
        float startY = rect.top;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            // 这里高度这样计算，textSize的大小居中，所以对于下沉字母的文字，显示会不太居中，但可以略过。
            startY = rect.top + (rect.height() - paint.getTextSize()) / 2f;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // 这样对齐是指上面有留出的，大体是这样
            startY = rect.bottom - paint.getTextSize();
        }
        // ascent is negative, so startY - ascent moves from the text's top down to its baseline.
        // For example, rect.top 100, height 40 and textSize 20 give startY 110, and an ascent of
        // -18 puts the baseline at 128 + y.
        canvas.drawText(txt, startX, startY - ascent + y, paint);//根据上方计算出的坐标来开始画文字
        paint.setTextAlign(align);
    }

    /**
     * 隐藏键盘
     *
     * @param view 当前页面中的任意View
     */
    public static void hideVirtualKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // isActive() reports whether any view is currently active in the input method, and
            // nothing is sent otherwise. HIDE_NOT_ALWAYS leaves open a keyboard that was shown
            // with SHOW_FORCED.
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 弹起键盘
     *
     * @param editText 键盘首先获得焦点的EditText
     */
    public static void requestVirtualKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            // Focus is requested first so the EditText is the view receiving input when
            // showSoftInput is called; flag 0 asks for a plain, non-forced show.
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * 获得一个带pressed状态的drawable
     */
    public static Drawable getPressedStatesDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, so it must be added after the pressed entry.
        // StateListDrawable picks the first match, so the reverse order would never show the
        // pressed drawable.
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }

    /**
     * 获取垂直居中的baseline的Y坐标值
     */
    public static int getVerticalBaseLineY(View view, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // fm.top is negative, so the formula centers the full top-to-bottom text height and then
        // shifts down by -top to reach the baseline. For example, height 100, top -40 and bottom
        // 10 give (100 - 10 - 40) / 2 + 40 = 65. It uses the measured height, which is 0 before
        // the view has been measured.
        return (view.getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
    }

}

/*
 * Turns a parent's `MeasureSpec` and a view's preferred size into a final size, using the
 * platform's mode and size decoding and choosing by mode.
 */
package com.torbedor.iReader.tools;

import android.view.View;

import com.android.internal.util.Predicate;

public class MeasureUtils {
    public MeasureUtils() {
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
     * 根据MeasureSpec的约束计算view的尺寸：
     * UNSPECIFIED取期望尺寸，AT_MOST取期望尺寸与约束尺寸中的较小值，EXACTLY取约束尺寸，其他模式返回0。
     *
     * @param measureSpec Constraints imposed by the parent
     * @param size     How big the view wants to be
     * @return the resolved size
     */
    public static int resolveSize(int measureSpec, int size) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                // For example, with a spec size of 300 and a wanted size of 500 this gives 300,
                // and with a wanted size of 200 it gives 200.
                result = Math.min(size, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

}

/*
 * Builds theme-dependent backgrounds and colors from the ThemeManager singleton. When the theme's
 * gradient flag is set, the window, title bar and content backgrounds are each a new
 * GradientBackground made from the theme's start, center and end gradient colors; otherwise they
 * come from theme drawables. Status bar and button backgrounds are always plain theme drawables.
 * Colors come either from ThemeManager or, for styled attributes, from the calling Context's
 * theme, and the checkbox color list combines both sources.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.view.View;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.GradientBackground;

/**
 * 主题相关工具类
 */
public class ThemeUtil {

    public ThemeUtil() {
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
     * A null view is ignored; setBackgroundDrawable is the older View API for setting a
     * background.
     */
    public static void setViewBackground(View v) {
        if (v != null) {
            v.setBackgroundDrawable(getThemeBackground());
        }
    }

    /**
     * Re-reads the flag and colors on every call. When the gradient is on, each call builds its
     * own GradientBackground instance, so callers do not share one.
     */
    public static Drawable getThemeBackground() {
        return ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)
                ? new GradientBackground(ThemeManager.getInstance().getColor(R.color.theme_window_gradient_start_color),
                ThemeManager.getInstance().getColor(R.color.theme_window_gradient_center_color),
                ThemeManager.getInstance().getColor(R.color.theme_window_gradient_end_color))
                :
                ThemeManager.getInstance().getDrawable(R.drawable.theme_window_background);
    }

    /**
     * Makes the same choice as getThemeBackground, with the same flag, colors and fallback
     * drawable.
     */
    public static Drawable getTitleBarBackground() {
        return ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)
                ? new GradientBackground(ThemeManager.getInstance().getColor(R.color.theme_window_gradient_start_color),
                ThemeManager.getInstance().getColor(R.color.theme_window_gradient_center_color),
                ThemeManager.getInstance().getColor(R.color.theme_window_gradient_end_color))
                :
                ThemeManager.getInstance().getDrawable(R.drawable.theme_window_background);
    }

    public static Drawable getStatusBarBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_statusbar_background);
    }

    /**
     * Uses the same gradient as the window background, but when the flag is off it falls back to
     * theme_content_background instead of the window drawable.
     */
    public static Drawable getContentBackground() {
        return ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)
                ? new GradientBackground(ThemeManager.getInstance().getColor(R.color.theme_window_gradient_start_color),
                ThemeManager.getInstance().getColor(R.color.theme_window_gradient_center_color),
                ThemeManager.getInstance().getColor(R.color.theme_window_gradient_end_color))
                :
                ThemeManager.getInstance().getDrawable(R.drawable.theme_content_background);
    }

    public static Drawable getThemeButtonBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.button_click_bg_1);
    }

    public static boolean needAddStatusCover() {
        return ThemeManager.getInstance().getBoolean(R.bool.theme_need_add_statuscover);
    }

    /**
     * 从主题中获取具体的颜色资源
     */
    @ColorInt
    public static int getThemeAttrColor(Context context, @AttrRes int attrId) {
        TypedArray array = null;
        try {
            // A null AttributeSet makes attrId resolve only against the context's theme. If the
            // theme does not define it, getColor returns the default 0, which is fully
            // transparent. The finally block recycles the TypedArray even when getColor throws,
            // for example on an attribute that cannot be converted to a color.
            array = context.obtainStyledAttributes(null, new int[]{attrId});
            return array.getColor(0, 0);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    /**
     * ColorStateList uses the first state set that matches, and a negative id means the state must
     * be absent. Unchecked boxes get colorControlNormal from the activity's theme, and checked
     * ones get theme_color_font from ThemeManager.
     */
    public static ColorStateList createCheckboxColorStateList(Activity activity) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}},
                new int[]{
                        getThemeAttrColor(activity, R.attr.colorControlNormal),
                        ThemeManager.getInstance().getColor(R.color.theme_color_font)}
        );
    }
}

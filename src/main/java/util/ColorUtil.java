package util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

public class ColorUtil {
    /**
     * Status bar color of the current theme; 0 means none.
     */
    public static int statusBarColor = 0;

    /**
     * The color with its alpha replaced: 0.5f gives half transparency.
     */
    public static int withAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }

    /**
     * A copy of the drawable in the theme's accent color.
     */
    public static Drawable tintDrawable(Drawable drawable) {
        Drawable d = drawable.mutate();
        d.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_red_font_color), PorterDuff.Mode.SRC_IN);
        return d;
    }
}

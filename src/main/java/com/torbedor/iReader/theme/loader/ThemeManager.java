package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/**
 * Theme resources: a drawable of the current skin wins, everything else comes from the app's
 * resources.
 */
public class ThemeManager {
    private static final ThemeManager sInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    private Resources res() {
        return APP.getResources();
    }

    public int getColor(int resId) {
        return res().getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        Drawable d = APP.mITheme != null ? APP.mITheme.theme(resId) : null;
        return d != null ? d : res().getDrawable(resId);
    }

    public int getDimensionPixelSize(int resId) {
        return res().getDimensionPixelSize(resId);
    }

    public boolean getBoolean(int resId) {
        return res().getBoolean(resId);
    }
}

package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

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

    /**
     * Switches the skin: mode 0 the built-in default, any other mode the skin whose zy.skin file
     * is skinFile (its directory names the skin). A missing file fails the change.
     */
    public void setThemeMode(int mode, String skinFile, ThemeChangeListener listener) {
        listener.onThemeChangeStart();
        String skinName = mode == 0 ? ITheme.DEFAULT_SKIN_NAME
                : skinFile != null && FILE.isExist(skinFile) ? new File(skinFile).getParentFile().getName() : null;
        if (skinName == null || APP.mITheme == null) {
            listener.onThemeChangeFail();
            return;
        }
        APP.mITheme.initVersion(skinName);
        VolleyLoader.getInstance().switchSkinName(skinName);
        listener.onThemeChangeSuccess();
    }
}

package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import util.ColorUtil;

/**
 * Translucent status bar: the page reaches under the bar, which gets a color and light or dark
 * icons where the system allows.
 */
public class StatusBarHelper {
    /**
     * 0 none, 1 translucent bar, 2 bar color, 3 dark icons too.
     */
    public static int supportLevel = Build.VERSION.SDK_INT >= 23 ? 3 : Build.VERSION.SDK_INT >= 21 ? 2 : Build.VERSION.SDK_INT >= 19 ? 1 : 0;

    /**
     * 0 no notch; 2 and above a notch that the page must keep clear of. The host reports none.
     */
    public static int notchScreenType = 0;

    /**
     * Whether pages reach under the status bar (setupStatusBar takes effect).
     */
    public static boolean isImmersive() {
        return supportLevel >= 2;
    }

    public static void setupStatusBar(Activity activity, int contentPaddingTop, int color) {
        if (supportLevel < 2) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
        content.setPadding(content.getPaddingLeft(), contentPaddingTop, content.getPaddingRight(), content.getPaddingBottom());
    }

    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        if (supportLevel < 3) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Clear where the icons can turn dark, else a shade that keeps white icons readable.
     */
    public static int getDefaultStatusBarColor() {
        return supportLevel >= 3 ? Color.TRANSPARENT : 0x33000000;
    }

    public static int getStatusBarColor() {
        return ColorUtil.statusBarColor != 0 ? ColorUtil.statusBarColor : getDefaultStatusBarColor();
    }

    /**
     * Whether the status bar icons can follow the page (dark or light).
     */
    public static boolean getFontStatusColor() {
        return supportLevel >= 3;
    }
}

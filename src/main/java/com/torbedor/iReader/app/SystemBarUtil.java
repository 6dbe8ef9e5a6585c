/*
 * Adjusts the status bar, navigation bar and system UI visibility flags of activities. The open
 * and close methods choose immersive flags through setNavVisibility when the read config enables
 * immersive mode and the device supports it. Otherwise they use plain or low-profile flags, but
 * only on devices with a navigation bar. getSystemBar makes the status bar translucent and builds
 * a SystemBarTintManager colored from ColorUtil.statusBarColor or read_menu_bg; setSystemBarTheme
 * and setSystemBarEnabled restyle or toggle it later. On API 21+,
 * adjustNavigationBarColorForDayOrNightMode colors a night-shadow layout's window navigation bar
 * from defaultNavigationBarColor, darkened in night mode.
 */
package com.torbedor.iReader.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.AppLockActivityBase;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;

import util.ColorUtil;

/**
 * 系统栏UI工具类
 * 1）5.0及以上版本的导航栏颜色，见setNavigationBarColor/setDefaultNavigationBarColor/adjustNavigationBarColorForDayOrNightMode三个方法；
 * 2）白天和黑夜模式下导航栏颜色的切换，在adjustNavigationBarColorForDayOrNightMode方法里；
 * @see SystemBarTintManager
 */
public class SystemBarUtil {
    private static final String NIGHT_MODE_VIEW_TAG_KEY = "night_mode_view_tag";
    /**
     * Base navigation bar color. setDefaultNavigationBarColor changes it only on API 21+, and the
     * day/night adjustment reads it.
     */
    private static int defaultNavigationBarColor = Color.WHITE;


    /**
     * leaveMode true keeps the bars shown but lets content lay out behind them, and also forces
     * the window out of fullscreen. leaveMode false hides the status and navigation bars in sticky
     * immersive mode, where a swipe shows them only temporarily.
     */
    public static void setNavVisibility(boolean leaveMode, Activity act) {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!leaveMode) {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            act.getWindow().getDecorView().setSystemUiVisibility(flag);

        } else {
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            act.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    public static void openNavigationBar(Activity act) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(act.getApplicationContext())) {
            SystemBarUtil.setNavVisibility(true, act);
        } else {
            // In the non-immersive case, flags are cleared to 0 only when the device reports a
            // navigation bar; otherwise visibility is left unchanged.
            if (DeviceInfor.hasNavigationBar(act.getApplicationContext()))
                act.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public static void closeNavigationBar(Activity act) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(act.getApplicationContext())) {

            SystemBarUtil.setNavVisibility(false, act);

        } else {
            // In the non-immersive case the bars are only dimmed with low profile, not hidden.
            if (DeviceInfor.hasNavigationBar(act.getApplicationContext()))
                act.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

    }

    /**
     * In the non-immersive branch, landscape adds sticky immersive, stable layout and fullscreen
     * to low profile, while portrait only dims with low profile.
     */
    public static void closeNavigationBar(Activity act, boolean isLandscape) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(act.getApplicationContext())) {
            SystemBarUtil.setNavVisibility(false, act);
        } else {
            if (DeviceInfor.hasNavigationBar(act.getApplicationContext())) {
                int flg = isLandscape ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE :
                        View.SYSTEM_UI_FLAG_LOW_PROFILE;
                act.getWindow().getDecorView().setSystemUiVisibility(flg);
            }
        }
    }

    /**
     * Returns null when building the tint manager throws, and also below API 19.
     */
    public static SystemBarTintManager getSystemBar(Activity act) {
        try {
            return getSystemBar(act, false);
        } catch (Throwable e) {
        }
        return null;
    }

    public static SystemBarTintManager getSystemBar(Activity aActivity, boolean tvb) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                setStatusBarTranslucent(true, aActivity);
                SystemBarTintManager tintManager = new SystemBarTintManager(aActivity);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                // With tvb set, a nonzero ColorUtil.statusBarColor is used; in every other case
                // the tint falls back to read_menu_bg.
                if (tvb && ColorUtil.statusBarColor != 0) {
                    tintManager.setStatusBarTintColor(ColorUtil.statusBarColor);
                } else {
                    tintManager.setStatusBarTintResource(R.color.read_menu_bg);
                }
                // The tint is configured and then switched off, so the returned manager starts
                // with status bar tint disabled until setSystemBarEnabled turns it on.
                tintManager.setStatusBarTintEnabled(false);
                return tintManager;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static void setSystemBarNoFull(Activity aActivity) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Clears the translucent status flag that getSystemBar set.
            setStatusBarTranslucent(false, aActivity);
        }
    }

    public static void setSystemBarTheme(SystemBarTintManager tintManager) {
        if (Build.VERSION.SDK_INT >= 19 && tintManager != null) {
            // A statusBarColor of 0 means no custom color, so the read_menu_bg resource is used.
            if (ColorUtil.statusBarColor == 0) {
                tintManager.setStatusBarTintResource(R.color.read_menu_bg);
            } else {
                tintManager.setStatusBarTintColor(ColorUtil.statusBarColor);
            }
        }
    }

    public static void setSystemBarEnabled(SystemBarTintManager tintManager, boolean open) {
        try {
            if (Build.VERSION.SDK_INT >= 19 && tintManager != null) {
                tintManager.setStatusBarTintEnabled(open);
            }
        } catch (Throwable e) {
        }
    }

    @TargetApi(19)
    private static void setStatusBarTranslucent(boolean enable, Activity aActivity) {
        // Sets or clears only FLAG_TRANSLUCENT_STATUS with bit operations, so other window flags
        // are kept. Writing the attributes back applies the change.
        Window win = aActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (enable) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    public static void setNavigationBarColor(Window window, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.setNavigationBarColor(navigationBarColor);
        }
    }

    public static void setDefaultNavigationBarColor(int defaultNavigationBarColor) {
        // Below API 21 the call is ignored and the default stays white.
        if (Build.VERSION.SDK_INT >= 21) {
            SystemBarUtil.defaultNavigationBarColor = defaultNavigationBarColor;
        }
    }

    //按白天/夜间模式调整导航栏颜色
    public static void adjustNavigationBarColorForDayOrNightMode(final ViewGroup viewGroup) {

        // The method returns early below API 21, for a null or detached view group, and for any
        // view group that is not one of the three night-shadow layouts.
        boolean nightViewTag = Build.VERSION.SDK_INT < 21
                || viewGroup == null
                || !viewGroup.isAttachedToWindow()
                || !(viewGroup instanceof NightShadowFrameLayout || viewGroup instanceof NightShadowLinearLayout || viewGroup instanceof NightShadowRelativeLayout);

        if (nightViewTag) {
            return;
        }

        Activity context;
        // Falls back to APP.getCurrActivity() when the view's context is not an Activity, and
        // stops if that is also null.
        if (viewGroup.getContext() instanceof Activity) {
            context = (Activity) viewGroup.getContext();
        } else {
            context = APP.getCurrActivity();

        }
        if (context == null)
            return;

        View rootViewg = viewGroup.getRootView();
        if (Build.VERSION.SDK_INT < 21 || rootViewg == null || !rootViewg.isAttachedToWindow()) {
            return;
        }
        // The window is read from the root view's field named mWindow through Util.getField.
        // Anything that is not a Window ends the call.
        Object curWindowObj = Util.getField(rootViewg, "mWindow");
        if (!(curWindowObj instanceof Window)) {
            return;
        }
        Window curWindow = (Window) curWindowObj;
        // Tells the activity's own window apart from another window built on the same context,
        // such as a dialog.
        boolean isActivityWindow = curWindow == context.getWindow();

        //阅读页自身的窗口不做处理
        if (context instanceof Activity_BookBrowser_TXT || context instanceof ActivityCartoon || context instanceof Activity_BookBrowser_HTML || context.getClass()
                .getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2")
                || context instanceof ActivityBookBrowserNotebook) {
            // For the reading activities, only their own window is left untouched; other windows
            // they host still get recolored.
            if (isActivityWindow) {
                return;
            }
        }

        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            // A ratio of 0.6 takes 60% black. With the default white, each color channel becomes
            // 255 × 0.4 = 102, giving 0xFF666666.
            int nightModeNavigationBarColor = ColorUtils.blendARGB(defaultNavigationBarColor, Color.BLACK,
                    0.6f);

            //这些页面不调整导航栏颜色
            if ((context instanceof AppLockActivityBase) || (context instanceof ActivityUploadIconEdit)) {
                // Lock and icon-edit activities keep their own navigation bar color in night mode.
                return;
            }
            setNavigationBarColor(curWindow, nightModeNavigationBarColor);
        } else {
            //这些页面不调整导航栏颜色
            if (context instanceof AppLockActivityBase || (context instanceof ActivityUploadIconEdit)) {
                // The same activities are skipped in day mode as well.
                return;
            }
            // Day mode applies the default color unchanged.
            setNavigationBarColor(curWindow, defaultNavigationBarColor);
        }
    }
}

/*
 * Reading preferences stored as plain public fields, with change and set methods that write one
 * field and then persist everything through ConfigMgr.save(). buildRenderConfig turns the current
 * choices into a RenderConfig for the page engine. It picks colours from the theme map or the
 * custom store, spacing from StyleConfig and margins from LayoutConfig scaled by the screen's dpi.
 * Night mode itself is held in Config_General, which also swaps mUseTheme when it changes.
 */
package com.torbedor.iReader.read.Config;

import android.util.DisplayMetrics;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;

/** Reading settings. Every public non-static field is kept in preferences by ConfigMgr. */
public class Config_Read {

    public enum ReadMode {
        Read, Scroll
    }

    /**
     * Package-private so Config_General can use it as the starting day theme in mReadStyleRec.
     */
    static final String DEFAULT_THEME = "theme_bg_baise";
    /**
     * Config_General.changeReadStyleRec tests themes against this as a prefix, so a theme starting
     * with it is never saved as the day theme to return to.
     */
    static final String NIGHT_THEME = "theme_bg_yejian";

    /**
     * Key into ConfigMgr.getThemes(); Config_General.changeNight overwrites it with
     * mReadNightTheme or the saved day theme.
     */
    public String mUseTheme = DEFAULT_THEME;
    public String mReadNightTheme = NIGHT_THEME;
    public String mUseStyle = "style_2";
    public String mUseLayout = "layout_2";
    /**
     * The four spacing and margin fields only take effect when mUseStyle or mUseLayout is "user",
     * through StyleConfig.getById and LayoutConfig.getById; margins are in inches.
     */
    public float mLineSpace = StyleConfig.defaultLineSpace;
    public float mSectSpace = StyleConfig.defaultSectSpace;
    public float mPaddingLR = LayoutConfig.defaultLeftPadding;
    public float mPaddingTB = LayoutConfig.defaultTopPadding;
    public int mFontSize = 48;
    public String mFontFamily = "系统默认";
    public String mFontEnFamily;
    public boolean mLanguage;
    public boolean mIsVLayout;
    public boolean mEnableTwoPage;
    public boolean mEnableEpubChangeFont;
    public boolean mEnableShowSysBar;
    public boolean mEnableShowImmersive;
    public boolean mEnableShowTopInfobar = true;
    public boolean mEnableShowBottomInfobar = true;
    public boolean mEnableShowPositionByPage;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mEnableCartoonDanmu = true;
    public boolean mProtectEyes;
    public boolean mEnableAutoBrightness = true;
    public boolean mEnableAutoBrightnessForNight = true;
    public float mBrightness = 0.5f;
    public float mBrightnessForNight = 0.2f;
    public int mBookEffectMode;
    public int mReadMode;
    public int mAutoScrollMode;
    public int mAutoScrollSpeed = 5;
    public int mScreenDirection;
    public int mMiddleRidgeWidth = 10;
    public int mRestMindTime;
    public int mCustomReadProgressMode;
    public int mCustomLightUpTime;
    public int mBookShelfSortMode;
    public int mTTSMode;
    public int mTTSSpeed = 50;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSVoiceNameL;
    public String mTTSVoiceNameO;

    /** The spacing of the style in use, refreshed by buildRenderConfig. */
    public transient StyleConfig mRead_Style = new StyleConfig(mLineSpace, mSectSpace);

    /**
     * The night flag lives in the general config, so this reads it through ConfigMgr rather than
     * from a field here.
     */
    public boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public boolean isImmersive() {
        return mEnableShowImmersive;
    }

    public boolean isCartoonDanmuOpened() {
        return mEnableCartoonDanmu;
    }

    /** Bit 0 shows the top infobar, bit 1 the bottom one. */
    public int getEnableFlag() {
        // Example: top shown and bottom hidden gives 1; both shown gives 3; neither gives 0.
        return (mEnableShowTopInfobar ? 1 : 0) | (mEnableShowBottomInfobar ? 2 : 0);
    }

    /**
     * Only records the night theme; mUseTheme takes it the next time
     * Config_General.changeNight(true) runs.
     */
    public void changeReadNight(String theme) {
        mReadNightTheme = theme;
        ConfigMgr.getInstance().save();
    }

    public void changeEpubFont(boolean enable) {
        mEnableEpubChangeFont = enable;
        ConfigMgr.getInstance().save();
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSVoiceNameL = name;
        ConfigMgr.getInstance().save();
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSVoiceNameO = name;
        ConfigMgr.getInstance().save();
    }

    public void setBookShelfSortMode(int mode) {
        mBookShelfSortMode = mode;
        ConfigMgr.getInstance().save();
    }

    /** Colours come from the theme (or the custom theme), spacing from the style, margins from the layout. */
    public RenderConfig buildRenderConfig() {
        RenderConfig rc = new RenderConfig();
        ThemeSummary theme = ConfigMgr.getInstance().getThemes().get(mUseTheme);
        // A key missing from the theme map falls to the custom colours, the same as choosing
        // "theme_user".
        if (theme == null || "theme_user".equals(mUseTheme)) {
            UserConfigStore user = ConfigMgr.getInstance().getConfig_UserStore();
            rc.setBgColor(user.bgColor);
            rc.setFontColor(user.fontColor);
            // Only the custom branch sets a background image; built-in themes supply colours
            // alone.
            rc.isUseBgImgPath(user.useBgImage);
            rc.setBgImgPath(user.bgImage);
        } else {
            rc.setBgColor(theme.bgColor);
            rc.setFontColor(theme.fontColor);
        }
        // getById builds a new object each call, so after this mRead_Style holds the spacing of
        // the style used by the last build.
        mRead_Style = StyleConfig.getById(mUseStyle);
        rc.setLineSpace(mRead_Style.lineSpace);
        rc.setSectSapce(mRead_Style.sectSpace);
        LayoutConfig layout = LayoutConfig.getById(mUseLayout, 0);
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        // Inches times dots per inch gives pixels, truncated by the cast: the default 0.2 in at
        // 320 xdpi is 64 px, and 0.15 in at 320 ydpi is 48 px.
        rc.setPaddingLeft((int) (layout.paddingLeft * dm.xdpi));
        rc.setPaddingRight((int) (layout.paddingLeft * dm.xdpi));
        rc.setPaddingTop((int) (layout.paddingTop * dm.ydpi));
        rc.setPaddingBottom((int) (layout.paddingTop * dm.ydpi));
        rc.setFontSize(mFontSize);
        rc.setFontFamily(mFontFamily);
        rc.setFontEnFamily(mFontEnFamily);
        rc.setEnableShowTopInfoBar(mEnableShowTopInfobar);
        rc.setEnableShowBottomInfoBar(mEnableShowBottomInfobar);
        return rc;
    }
}

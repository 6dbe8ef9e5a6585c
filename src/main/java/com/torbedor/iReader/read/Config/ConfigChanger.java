/*
 * Each public method changes one setting in the shared reading settings that ConfigMgr holds, then
 * persists it. Changes that affect page layout go through apply(), which saves and then pushes the
 * whole render configuration into the attached engine; other changes are only saved. Margin and
 * spacing changes switch the setting to the user layout or style, first copying the values the
 * current preset had. Without an engine (the no-argument constructor), apply() only saves.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;

/** Changes one reading setting at a time, saves it and re-lays the book out when the page changes. */
public class ConfigChanger {

    /**
     * Null when built without an engine; every engine call here checks this first.
     */
    private final LayoutCore mCore;

    public ConfigChanger() {
        this(null);
    }

    public ConfigChanger(LayoutCore core) {
        mCore = core;
    }

    /**
     * Read on each use rather than cached, so each change lands in the single instance ConfigMgr
     * saves.
     */
    private static Config_Read cfg() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    private static void save() {
        ConfigMgr.getInstance().save();
    }

    /** Saves and hands the new page settings to the engine. */
    private void apply() {
        // Saving comes first, so the new value is stored even when there is no engine to update.
        save();
        if (mCore == null) return;
        // Every page setting is sent again, not only the changed one, and applyConfigChange then
        // takes them as one change.
        RenderConfig rc = getRenderConfig();
        mCore.setConfigBg(rc.getBgColor(), rc.getBgImgPath(), rc.isUseBgImgPath());
        mCore.setConfigFontColor(rc.getFontColor());
        mCore.setConfigFontSize(rc.getFontSize());
        mCore.setConfigFontFamily(rc.getFontFamily());
        mCore.setConfigLineSpacePer(rc.getLineSpace());
        mCore.setConfigSectSpacePer(rc.getSectSpace());
        mCore.setConfigPadding(rc.getPaddingLeft(), rc.getPaddingTop(), rc.getPaddingRight(), rc.getPaddingBottom());
        mCore.setConfigIsVerticalLayout(cfg().mIsVLayout);
        mCore.setConfigLanguageMode(cfg().mLanguage ? 1 : 0);
        mCore.applyConfigChange();
    }

    public RenderConfig getRenderConfig() {
        return cfg().buildRenderConfig();
    }

    public void sizeTo(int size) {
        cfg().mFontSize = size;
        apply();
    }

    public void fontFamilyTo(String family, int type) {
        cfg().mFontFamily = family;
        apply();
    }

    public void themeTo(String theme) {
        cfg().mUseTheme = theme;
        apply();
    }

    public void styleTo(String style) {
        cfg().mUseStyle = style;
        apply();
    }

    public void layoutTo(String layout, int pageMode, boolean inited, boolean loaded) {
        cfg().mUseLayout = layout;
        apply();
    }

    public void lineSpaceTo(float space) {
        // Looked up before mUseStyle becomes USER, so the preset the reader was on supplies the
        // section spacing that stays.
        StyleConfig now = StyleConfig.getById(cfg().mUseStyle);
        cfg().mSectSpace = now.sectSpace;
        cfg().mLineSpace = space;
        cfg().mUseStyle = StyleConfig.USER;
        apply();
    }

    public void sectSpaceTo(float space) {
        StyleConfig now = StyleConfig.getById(cfg().mUseStyle);
        // Keeps the current preset's line spacing while the section spacing becomes the user's
        // value.
        cfg().mLineSpace = now.lineSpace;
        cfg().mSectSpace = space;
        cfg().mUseStyle = StyleConfig.USER;
        apply();
    }

    private static float xdpi() {
        return APP.getAppContext().getResources().getDisplayMetrics().xdpi;
    }

    /** Margins come in pixels and are kept in inches. */
    public void paddingLRTo(int padding, boolean loaded) {
        // The other margin is taken from the layout in use before it switches to USER, so only the
        // edited margin changes.
        cfg().mPaddingTB = LayoutConfig.getById(cfg().mUseLayout, 0).paddingTop;
        // Pixels divided by horizontal dpi give inches; for example, 80 px at an xdpi of 320 gives
        // 0.25.
        cfg().mPaddingLR = padding / xdpi();
        cfg().mUseLayout = LayoutConfig.USER;
        apply();
    }

    public void paddingTBTo(int padding, boolean loaded) {
        cfg().mPaddingLR = LayoutConfig.getById(cfg().mUseLayout, 0).paddingLeft;
        cfg().mPaddingTB = padding / xdpi();
        cfg().mUseLayout = LayoutConfig.USER;
        apply();
    }

    private UserConfigStore user() {
        // Any colour or background edit switches the theme to the user theme, whose values live in
        // UserConfigStore.
        cfg().mUseTheme = "theme_user";
        return ConfigMgr.getInstance().getConfig_UserStore();
    }

    public void bgColorTo(int color) {
        user().bgColor = color;
        // Choosing a plain colour turns off the background image, so the colour shows.
        user().useBgImage = false;
        apply();
    }

    public void fontColorTo(int color) {
        user().fontColor = color;
        apply();
    }

    public void bgImgTo(String image) {
        user().bgImage = image;
        apply();
    }

    public void useBgImg(boolean use) {
        user().useBgImage = use;
        apply();
    }

    public void changeHVLayout(boolean vertical) {
        cfg().mIsVLayout = vertical;
        apply();
    }

    public void changeLauguage(boolean traditional) {
        cfg().mLanguage = traditional;
        apply();
    }

    /** Night mode takes the night theme; the day theme comes back when it ends. */
    public void enableNightMode(boolean night, boolean fixedLayout) {
        // The day/night switch is kept in the general settings; apply() then sends the resulting
        // page settings to the engine.
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
        apply();
    }

    public void turnBookEffectTo(int effect) {
        cfg().mBookEffectMode = effect;
        // The page-turn effect goes to the engine directly, without a full re-layout through
        // apply().
        if (mCore != null) mCore.setConfigEffectMode(effect);
        save();
    }

    public void readModeTo(Config_Read.ReadMode mode) {
        // Stored as the enum's ordinal, so reordering Config_Read.ReadMode would change what saved
        // values mean.
        cfg().mReadMode = mode.ordinal();
        save();
    }

    public void autoScrollEffectTo(int mode) {
        // From here down, settings are only saved and are not sent to the engine.
        cfg().mAutoScrollMode = mode;
        save();
    }

    public void autoScrollSpeedTo(int speed) {
        cfg().mAutoScrollSpeed = speed;
        save();
    }

    public void brightnessTo(float brightness) {
        cfg().mBrightness = brightness;
        save();
    }

    public void neightBrightnessTo(float brightness) {
        cfg().mBrightnessForNight = brightness;
        save();
    }

    public void enableAutoBrightness(boolean enable) {
        cfg().mEnableAutoBrightness = enable;
        save();
    }

    public void enableNeightAutoBrightness(boolean enable) {
        cfg().mEnableAutoBrightnessForNight = enable;
        save();
    }

    public void enableFullScreenNextPage(boolean enable) {
        cfg().mEnableFullScreenNextPage = enable;
        save();
    }

    public void screenDirectionTo(int direction) {
        cfg().mScreenDirection = direction;
        save();
    }

    public void ttsModeTo(int mode) {
        cfg().mTTSMode = mode;
        save();
    }

    public void ttsSpeedTo(int speed) {
        cfg().mTTSSpeed = speed;
        save();
    }

    public void ttsVoiceLocalTo(String voice) {
        cfg().mTTSVoiceL = voice;
        save();
    }

    public void ttsVoiceOnlineTo(String voice) {
        cfg().mTTSVoiceO = voice;
        save();
    }
}

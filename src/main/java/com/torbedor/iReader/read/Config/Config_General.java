package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.theme.ITheme;

/** App-wide settings: night mode, skin, app lock and animations. */
public class Config_General {
    public boolean mEnableNight;
    public boolean mEnableAppLock;
    public boolean mDisableAnimation;
    public boolean mDisableBookShelfCoverFlow;
    public String mReaderSkin = ITheme.DEFAULT_SKIN_NAME;
    /** The day theme to go back to when night mode ends. */
    public String mReadStyleRec = Config_Read.DEFAULT_THEME;

    /** Night mode swaps the reading theme for the night theme and back. */
    public void changeNight(boolean night) {
        mEnableNight = night;
        Config_Read read = ConfigMgr.getInstance().getReadConfig();
        read.mUseTheme = night ? read.mReadNightTheme : mReadStyleRec;
        ConfigMgr.getInstance().save();
        GlobalObserver.getInstance().notifyNightChange();
    }

    public void changeReadStyleRec(String theme) {
        if (theme != null && !theme.startsWith(Config_Read.NIGHT_THEME)) mReadStyleRec = theme;
        ConfigMgr.getInstance().save();
    }

    public void changeReaderSkinTo(String skin) {
        mReaderSkin = skin;
        ConfigMgr.getInstance().save();
    }
}

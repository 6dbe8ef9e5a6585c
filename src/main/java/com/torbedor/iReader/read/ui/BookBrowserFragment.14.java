package com.torbedor.iReader.read.ui;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.LayoutConfig;
import com.torbedor.iReader.read.Config.StyleConfig;
import com.torbedor.iReader.read.Config.ThemeBackground;
import com.torbedor.iReader.read.Config.ThemeSummary;
import com.torbedor.iReader.read.Config.UserConfigStore;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public static boolean sEnabled;
    public static boolean dictTestMode = false;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    public String bookPath;
    public boolean isSwitchingBook;
    public MotionEvent lastTouchEvent = null;
    public String bookIdText = "";

    private WindowCustomBackgroundTheme themeWindow;
    private AbsWindow currentWindow;
    private GalleryManager galleryManager;
    private Activity_BookBrowser_TXT activity;
    private boolean isInited;
    private boolean isBookInited;
    private boolean isChapterLoading;
    private boolean isDestroyed;
    private boolean isNewBookJustOpened;
    private View.OnKeyListener keyListener;
    private CountDownTimer countDownTimer;
    private JNIDividePageCallback dividePageCallback;
    private JNINavigationCallback navigationCallback;
    private boolean hasMagazineRead;
    private int chapterIndex = -1;
    private int lastChapterIndex = -1;
    private Time currentTime = new Time();
    private long lastAdttributeTime;
    private boolean isBrightnessChanged;
    private boolean needFinish2 = false;


    class EventKeys {
        static final String CALLBACK_KEY = "callback";
        static final String DATA_KEY = "data";
        static final String BEFORE_CLOSE_KEY = "before_close";
        static final String LOCATION_KEY = "location";

        EventKeys() {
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
    }


    /**
     * 将连载 epub 章节目录填充到排版引擎
     *
     * @return 是否已填充
     */
    private boolean fillCatalog2() {
        // Returns false without touching the engine's catalog when there is no engine, the book is
        // not of this kind, or the chapter list is null or empty. The catalog already in the
        // engine is then kept.
        if (layoutCore == null || !isSpecialBook()) {
            return false;
        }
        List<ChapterItem> itemList = book.getChapterList(false);
        if (itemList == null) {
            return false;
        }
        int count = itemList.size();
        if (count <= 0) {
            return false;
        }

        // The catalog is rebuilt from scratch. The clear, then addCatalogStart, then the items,
        // then addCatalogOver must stay in this order.
        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(book.getCatalogHeadId(), book.getCatalogHeadInfo());
        for (int i = 0; i < count; i++) {
            ChapterItem chapterItem = itemList.get(i);
            // Items that are null or not SerialEpubChapterItem are skipped but do not end the
            // catalog. The remaining chapters are still added.
            if (chapterItem == null || !(chapterItem instanceof SerialEpubChapterItem)) {
                continue;
            }
            SerialEpubChapterItem chapter = (SerialEpubChapterItem) chapterItem;
            layoutCore.addCatalogItem(chapter.mName, chapter.mWordCount, chapter.getChapIndex(),
                    chapter.getEditVersion(), chapter.isDeleted());
            // This writes "" back into the chapter item itself. "".split(";") gives a one-element
            // array holding "", so the engine always gets a non-null file list.
            if (chapter.mChapFiles == null) {
                chapter.mChapFiles = "";
            }
            // Empty word or size strings are passed as null rather than as an empty array.
            layoutCore.addCatalogData(chapter.getChapIndex(),
                    chapter.mLevel,
                    chapter.mChapFiles.split(";"),
                    TextUtils.isEmpty(chapter.mChapWords) ? null : parseIntArray(chapter.mChapWords.split(";")),
                    TextUtils.isEmpty(chapter.mChapSizes) ? null : parseIntArray(chapter.mChapSizes.split(";")));
        }
        layoutCore.addCatalogOver();
        // This flag is only set when the catalog was actually rebuilt.
        isBrightnessChanged = true;
        return true;
    }


    /**
     * Returns null for a null or empty array. Each entry is trimmed, and an entry that is not a
     * number becomes -1, so the result is always as long as the input. For example "12; 34;x"
     * split on ";" gives [12, 34, -1]. ";".split(";") gives an empty array, because Java drops
     * trailing empty strings, so this returns null.
     */
    private static int[] parseIntArray(String[] strs) {
        if (strs == null || strs.length == 0) {
            return null;
        }
        int[] i = new int[strs.length];
        for (int j = 0; j < strs.length; j++) {
            try {
                i[j] = Integer.parseInt(strs[j].trim());
            } catch (NumberFormatException e) {
                i[j] = -1;
            }
        }
        return i;
    }


    /**
     * 显示自定义背景窗口
     */
    private void showBackgroundThemeWindow() {
        // 弹出自定义背景提示引导
        if (GuideHelper2.shouldShowGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        WindowCustomBackgroundTheme win = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        themeWindow = win;
        win.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            {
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

            @Override
            public void onViewClick(View v, int id, ThemeSummary themeSummary) {
                switch (id) {
                    case 3:    // 自定义背景
                        BEvent.event("bkmu_bkg");
                        // The pending task is removed before posting, so repeated clicks within
                        // 200 ms open the image picker only once.
                        getHandler().removeCallbacks(openLocalImageTask);
                        getHandler().postDelayed(openLocalImageTask, 200L);

                        EventMapData mEventMapData2 = new EventMapData();
                        mEventMapData2.page_type = "reading";
                        mEventMapData2.page_name = "书籍阅读页";
                        mEventMapData2.page_key = getBookIdStr();
                        mEventMapData2.cli_res_type = "image";
                        mEventMapData2.block_type = "background";
                        mEventMapData2.block_name = "自定义背景";
                        Util.clickEvent(mEventMapData2);
                        break;
                    case 4:            // 还原默认设置
                        // For a theme name starting with "theme_bg_yejian", night mode is turned
                        // on and the theme is recorded as the night reading theme. Otherwise the
                        // current theme is recorded as the reading style and night mode is turned
                        // off.
                        configChanger.themeTo(themeSummary.themeName);
                        if (themeSummary.themeName.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeSummary.themeName);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }

                        reloadFeeChapter(-2);
                        // After the theme switch, the user's saved background is restored: either
                        // the image (bgImage) or the plain color, and then the saved font color.
                        UserConfigStore c = ConfigMgr.getInstance().getConfig_UserStore();
                        if (c.useBgImage) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(c.bgImage);
                        } else {
                            configChanger.bgColorTo(c.bgColor);
                        }
                        configChanger.fontColorTo(c.fontColor);

                        //更新底部样式
                        WindowReadFont mWindowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                        if (mWindowReadFont != null) {
                            mWindowReadFont.changeThemeSelected(themeSummary);
                        }
                        APP.showToast("设置成功");

                        EventMapData mEventMapData = new EventMapData();
                        mEventMapData.page_type = "reading";
                        mEventMapData.page_name = "书籍阅读页";
                        mEventMapData.page_key = getBookIdStr();
                        mEventMapData.cli_res_type = "recovery";
                        mEventMapData.block_type = "background";
                        mEventMapData.block_name = "自定义背景";
                        Util.clickEvent(mEventMapData);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemClick(final View v, final int type, ThemeSummary themeSummary) {

                WindowReadFont mWindowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                if (mWindowReadFont != null) {
                    mWindowReadFont.changeThemeSelected(themeSummary);
                }

                // The theme is applied for every item type, before the type-specific change below.
                configChanger.themeTo(themeSummary.themeName);

                switch (type) {
                    case 2:
                        if (themeSummary.themeName.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeSummary.themeName);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        // For a background item, an Integer tag means a plain color. Any other tag
                        // is cast to ThemeBackground and used as an image.
                        Object tag = v.getTag();
                        if (tag instanceof Integer) {
                            int color = (Integer) tag;
                            configChanger.bgColorTo(color);
                        } else {
                            ThemeBackground bg = (ThemeBackground) v.getTag();
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(bg.bgImage);
                        }
                        break;
                    case 1:
                        // For a font color item, the tag must be an Integer color.
                        int color = (Integer) v.getTag();
                        configChanger.fontColorTo(color);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("ztys", String.valueOf(color));
                        BEvent.event("bkmu060301", map);
                        // 自定义背景   字体颜色
                        break;
                    default:
                        break;
                }
            }
        });
        win.setWindowInfo(APP.isScreenPortrait, isImmersive2(), chapterIndex, lastChapterIndex);
        mControl.show(900000002, win);
    }

    /**
     * 调整自动滚动速度
     *
     * @param adjustSpeed 调整的速度值
     */
    private void adjustAutoScrollSpeed(int adjustSpeed) {
        // The stored speed is clamped to 1..100 before it reaches the config or the engine.
        int nowSpeed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        nowSpeed += adjustSpeed;

        if (nowSpeed > 100)
            nowSpeed = 100;

        if (nowSpeed < 1)
            nowSpeed = 1;

        // The config is stored first, then pushed to the running layout core, so both hold the
        // same clamped value.
        configChanger.autoScrollSpeedTo(nowSpeed);
        layoutCore.setConfigScrollSpeed(nowSpeed);

        // The toast shows the inverse of the stored value, 101 - speed. A stored 1 shows as 100
        // and a stored 100 shows as 1.
        APP.showToast(APP.getString(com.torbedor.iReader.R.string.tip_scroll_speed) + (101 - nowSpeed));
    }


    /**
     * 显示自定义排版窗口。
     *
     * @param themeSummary 排版主题
     */
    private void showDistanceWindow(final ThemeSummary themeSummary) {
        if (GuideHelper2.shouldShowGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        // The window is kept in currentWindow until its onClosed clears it.
        final WindowReadCustomDistance win = new WindowReadCustomDistance(getActivity().getApplicationContext());
        currentWindow = win;
        win.isImmersive = isImmersive2();
        win.setCustomSummary(themeSummary);
        win.setListenerSeek(new ListenerSeek() {
            {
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

            @Override
            public void onSeek(View v, int progress, int max) {
            }

            @Override
            public void adjust(View seekBar, int seek, int max) {
                // The custom summary's style and layout are applied before the single value below,
                // so the change lands on the custom theme.
                ThemeSummary currentSum = win.getCustomSummary();
                if (currentSum != null) {
                    configChanger.styleTo(currentSum.themeName);
                    configChanger.layoutTo(currentSum.themeName, 0, isBookInited, hasBookLoaded());
                }

                if (win.mDuanLine_SeekBar == seekBar) {
                    // Section and line spacing seek values are in tenths. A seek of 15 gives 1.5.
                    float seekX = seek / 10f;
                    configChanger.sectSpaceTo(seekX);
                } else if (win.mLineLine_SeekBar == seekBar) {
                    float seekX = seek / 10f;
                    configChanger.lineSpaceTo(seekX);
                } else if (win.mUDLine_SeekBar == seekBar) {
                    // Padding seek values are in hundredths of an inch, converted to pixels. A
                    // seek of 25 gives 0.25 in.
                    float seekX = seek / 100f;
                    int spaceint = Util.inToPixel(getActivity().getApplicationContext(), seekX);
                    configChanger.paddingTBTo(spaceint, hasBookLoaded());
                } else if (win.mLRLine_SeekBar == seekBar) {
                    float seekX = seek / 100f;
                    int spaceint = Util.inToPixel(getActivity().getApplicationContext(), seekX);
                    configChanger.paddingLRTo(spaceint, hasBookLoaded());
                }
                //更新底部样式
                WindowReadFont mWindowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                if (mWindowReadFont != null) {
                    mWindowReadFont.changeStyleSelected(currentSum);
                }

                BEvent.event("bkmu0605");
            }
        });
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            {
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

            @Override
            public void onOpened(int iId) {

            }

            @Override
            public void onClosed(int iId) {
                currentWindow = null;
            }
        });
        win.setOnResetListener(new Runnable() {
            {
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

            @Override
            public void run() {
                // Reset reapplies the custom style, then the layout that the font window maps to
                // that style name. The display is then refreshed.
                ThemeSummary currentSum = win.getCustomSummary();
                if (currentSum != null) {
                    configChanger.styleTo(currentSum.themeName);
                    WindowReadFont win = (WindowReadFont) mControl.getWindow(900000001);
                    ThemeSummary temp = win.getStyle2Layout(currentSum.themeName);

                    configChanger.layoutTo(temp.themeName, 0, isBookInited, hasBookLoaded());
                    scheduleRefresh();
                }
                EventMapData mEventMapData = new EventMapData();
                mEventMapData.page_type = "reading";
                mEventMapData.page_name = "书籍阅读页";
                mEventMapData.page_key = getBookIdStr();
                mEventMapData.cli_res_type = "recovery";
                mEventMapData.block_type = "distance";
                mEventMapData.block_name = "自定义间距";
                Util.clickEvent(mEventMapData);
            }
        });
        mControl.show(900000002, win);

        StyleConfig styleConfig = StyleConfig.getById(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        LayoutConfig layoutConfig = LayoutConfig.getById(
                ConfigMgr.getInstance().getReadConfig().mUseLayout,
                0);
        // These values are the inverse of the scales in adjust(): padding x100 and spacing x10.
        // Math.rint rounds to the nearest value, so 0.25F * 100 becomes 25 and not 24.
        float fUTSize = layoutConfig.paddingTop * 100.0F;
        float fLSize = layoutConfig.paddingLeft * 100.0F;
        int paddingtop = (int) Math.rint(fUTSize);
        int paddingLeft = (int) Math.rint(fLSize);
        float fLineheight = styleConfig.lineSpace * 10.0F;
        float fDuanheight = styleConfig.sectSpace * 10.0F;

        int linehight = (int) Math.rint(fLineheight);
        int duanheight = (int) Math.rint(fDuanheight);
        // Arguments are the default position, 0, 1 and the current position. The defaults are
        // truncated by the cast rather than rounded.
        win.setLRDistance(
                (int) (LayoutConfig.defaultLeftPadding * 100.0F),
                0,
                1,
                paddingLeft);
        win.setUDDistance(
                (int) (LayoutConfig.defaultTopPadding * 100.0F),
                0,
                1,
                paddingtop);

        win.setLineDistance((int) (StyleConfig.defaultLineSpace * 10.0F),
                0, 1,
                linehight);
        win.setDuanDistance(
                (int) (StyleConfig.defaultSectSpace * 10.0F),
                0,
                1,
                duanheight);
        // The window is marked as set up only after all four seek bars have their defaults and
        // current values.
        win.setInited(true);
    }


    private final void refreshBookState() {
        if (book != null) {
            // The layout core is attached before checking isReady(), so a load started here uses
            // the current engine.
            book.setLayoutCore(layoutCore);
            if (book.isReady()) {
                // Touch and key listeners are installed only once the book is ready. Otherwise
                // only load() is started.
                initTouchListener();
                initKeyListener();
            } else {
                book.load();
            }
        }
    }

    private final void closeTxtView() {
        activity.showLoadingDelayed();
    }


    private final void exitReading(boolean phoneNotSupport) {
        // Code 4 is used when the phone is not supported and 1 otherwise. It is reported before
        // the fragment finishes.
        failOpenWithCode(phoneNotSupport ? 4 : 1);
        finish();
    }

    private final void finishOnAbort() {
        openBook2(-9527);
    }


    /**
     * Holds the fragment only through a WeakReference, so a registered listener does not keep a
     * closed fragment alive.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment bookBrowserFragment) {
            fragmentRef = new WeakReference<BookBrowserFragment>(bookBrowserFragment);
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

        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> changedChapIds) {
            // The engine config is reapplied and a refresh scheduled only if the fragment is still
            // reachable, has an engine, and its current chapter is among the changed ids.
            if (fragmentRef != null && fragmentRef.get() != null &&
                    fragmentRef.get().layoutCore != null &&
                    changedChapIds.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

}

package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeSummary;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadFont;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
        JNIEventCallback,
        JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public static boolean sEnabled;
    public static boolean dictTestMode = false;
    private Time currentTime = new Time();
    private boolean brightnessChanged = false;
    public MotionEvent lastMotionEvent2 = null;
    private MotionEvent lastTouchEvent = null;
    private WindowBase baseWindow;
    private FrameLayout contentLayout;
    public boolean isSwitchingBook;
    private boolean isFirstLoad;
    private MagazineListPanel bottomBar;
    private GalleryManager galleryManager;
    private boolean isBookLoaded;

    private boolean isExitRenting;
    private GuideHelper guideHelper;
    private boolean isVerticalLayout;
    private Searcher searcher;
    private HighLighter highLighter;
    public String bookPath;
    public BookView bookView;
    private boolean isChapterLoading;
    private boolean isBookOpened;
    private CountDownTimer countDownTimer;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    public ReadBook book;
    public String bookIdText = "";

    /**
     * Holds the fragment weakly so a registered listener does not keep a closed fragment alive.
     * Every callback rechecks the reference and layoutCore before using them.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment f) {
            fragmentRef = new WeakReference<BookBrowserFragment>(f);
        }

        /**
         * Config is re-applied and the page refreshed only when the chapter on screen is in the
         * changed list. isPercent is not consulted.
         */
        @Override public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapters) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null) {
                return;
            }
            // chapters must not be null. currentChapterId is boxed to an Integer for the contains
            // check.
            if (chapters.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    /**
     * Returns without showing anything if any of layouts, themes or styles is empty, because the
     * window's summary map is built from all three.
     */
    private void showFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0
                || ConfigMgr.getInstance().getThemes().size() == 0 || ConfigMgr.getInstance().getStyles().size() == 0)
            return;

        // 0 for non-magazine books, 1 for magazines without horizontal paging, 2 for magazines
        // with horizontal paging.
        int pageMode = 0;

        if (book.isMagazine())
        {
            if (book.isHorizontalPaging())
            {
                pageMode = 2;
            } else {
                pageMode = 1;
            }
        }

        WindowReadFont windowReadFont = new WindowReadFont(getActivity(), book,
                layoutCore.getLanguageMode(), pageMode);
        // onClosed below resets this back to null.
        baseWindow = windowReadFont;

        String curFontName = configChanger.getRenderConfig().getFontFamily();

        if (curFontName != null && curFontName.equals("")) {
        }
        windowReadFont.isImmersive = isImmersive2();
        windowReadFont.setListener(configChanger.getRenderConfig().getFontSize(),
                new ListenerFont() {
                    @Override
                    public void tryLoadFont() {
                        // Dismisses this window by the same id it is shown under at the end of
                        // this method. The plugin starts 300 ms after the dismiss is issued.
                        mControl.dissmiss(900000001);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BEvent.event("more_fonts", 2);
                                Plugin.startFont(getActivity(), null, 18);
                            }
                        }, 300L);
                    }

                    @Override
                    public void onChangeFontSize(int size) {
                        configChanger.sizeTo(size);
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("val", String.valueOf(size));
                        BEvent.event("bkmu0501", map);
                    }

                    @Override
                    public void onChangeFont(String name) {
                        configChanger.fontFamilyTo(name, 0);
                        BEvent.event("bkmu0502", name);
                    }

                    @Override
                    public boolean changeLanguage(boolean isTrad) {
                        boolean isOk = true;
                        // Books that refuse a language change get a toast and false. The config
                        // and search state are left untouched.
                        if (book != null && !book.canChangeLanguage()) {
                            APP.showToast(R.string.book_forbiden_fjc);
                            isOk = false;
                        } else {
                            ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                            hashMap.put("bid", String.valueOf(book.getBookItem().mBookID));
                            hashMap.put("tg", String.valueOf(isTrad ? 0 : 1));
                            BEvent.event("bkmu060302", hashMap);
                            configChanger.changeLauguage(isTrad);

                            // Search state is reset whenever the text form or the layout direction
                            // changes.
                            if (searcher != null) {
                                searcher.reset();
                            }
                        }
                        return isOk;
                    }

                    @Override
                    public void gotoSettings() {
                        mControl.dissmiss(windowReadFont.getId());

                        openReaderSetting();
                    }

                    @Override
                    public boolean changeHVLayout(boolean isVertical) {
                        boolean isOk = true;
                        // Only books whose layout type is 0 may switch between horizontal and
                        // vertical layout.
                        if (book != null && book.getLayoutType() != 0) {
                            APP.showToast(R.string.book_forbiden_layout_type_change);
                            isOk = false;
                        } else {
                            ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                            hashMap.put("tg",
                                    String.valueOf(isVertical ? 0 : 1));
                            BEvent.event("verTyp", hashMap);

                            configChanger.changeHVLayout(isVertical);
                            // The field and the highlighter are kept in step with the config
                            // change.
                            isVerticalLayout = isVertical;
                            if (highLighter != null)
                                highLighter.setIsVertical(isVerticalLayout);

                            // Effect mode 3 is re-applied and its turn effect reloaded after a
                            // direction change. Other modes are left as they are.
                            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                                layoutCore
                                        .setConfigEffectMode(ConfigMgr
                                                .getInstance()
                                                .getReadConfig().mBookEffectMode);
                                layoutCore.reloadTurnEffect();
                                scheduleRefresh();
                            }

                            if (searcher != null) {
                                searcher.reset();
                            }
                        }
                        return isOk;
                    }

                });

        windowReadFont.setUserSet(
                ConfigMgr.getInstance().getReadConfig().mUseTheme,
                ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        windowReadFont.setSummaryMap(ConfigMgr.getInstance().getThemes(),
                ConfigMgr.getInstance().getStyles(),
                ConfigMgr.getInstance().getLayouts());

        windowReadFont.setListenerStyleItem(new StyleItemListener() {

            @Override
            public void onStyleItemClick(final ThemeSummary summary, int type) {
                if (summary == null)
                    return;

                // Type 1 applies a theme and type 2 applies a style. Any other type does nothing.
                ThemeSummary temp;
                switch (type) {
                    case 1:
                        // The theme switch runs behind the fade mask, so the old page image covers
                        // the change.
                        showMaskTransition(new Runnable() {
                            @Override
                            public void run() {
                                // "theme_user" opens the custom background window instead of
                                // applying a theme.
                                if (summary.name
                                        .equalsIgnoreCase("theme_user")) {
                                    showBackgroundThemeWindow();
                                    EventMapData data = new EventMapData();
                                    data.page_type = "reading";
                                    data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                                    data.page_key = getBookIdStr();
                                    data.cli_res_type = "background";
                                    Util.clickEvent(data);
                                } else {
                                    configChanger.themeTo(summary.name);
                                    // Themes whose name starts with "theme_bg_yejian" turn night
                                    // mode on. Any other theme records the read style and turns
                                    // night mode off.
                                    if (summary.name.startsWith("theme_bg_yejian")) {
                                        // 夜间模式
                                        ConfigMgr.getInstance().getReadConfig()
                                                .changeReadNight(summary.name);
                                        ConfigMgr.getInstance()
                                                .getGeneralConfig()
                                                .changeNight(true);
                                    } else {
                                        ConfigMgr
                                                .getInstance()
                                                .getGeneralConfig()
                                                .changeReadStyleRec(
                                                        ConfigMgr.getInstance()
                                                                .getReadConfig().mUseTheme);
                                        // 取消夜间模式
                                        ConfigMgr.getInstance()
                                                .getGeneralConfig()
                                                .changeNight(false);
                                    }
                                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                                    map.put("val", summary.name);
                                    BEvent.event("bkmu0601", map);
                                }

                                // Runs for both branches, including the custom background one.
                                reloadFeeChapter(-2);

                            }
                        });
                        break;
                    case 2:
                        // "theme_user" opens the custom spacing window instead of applying a
                        // style.
                        if (summary.name.equalsIgnoreCase("theme_user")) {
                            //切换到用户自定义格式
                            showDistanceWindow(summary);
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            data.page_key = getBookIdStr();
                            data.cli_res_type = "distance";
                            Util.clickEvent(data);
                        } else {
                            configChanger.styleTo(summary.name);
                            // Each style has a paired layout. Both are applied, then a single
                            // refresh is scheduled.
                            temp = windowReadFont.getStyle2Layout(summary.name);
                            configChanger.layoutTo(temp.name, 0, isBookLoaded,
                                    hasBookLoaded());
                            scheduleRefresh();
                            ArrayMap<String, String> evHashMap = new ArrayMap<String, String>();
                            evHashMap.put("val", summary.name);
                            BEvent.event("bkmu0604", evHashMap);
                        }
                        break;
                }
            }

        });
        setupReadFontWindow(windowReadFont);
        windowReadFont.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // The brightness event is reported at most once per window session. The flag is
                // cleared before reporting.
                if (brightnessChanged) {
                    brightnessChanged = false;

                    Map<String, String> eventMap = new ArrayMap<>();
                    eventMap.put("bar", "mutil");
                    eventMap.put("page_type", "reading");
                    eventMap.put("cli_res_type", "change_brightness");
                    eventMap.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    eventMap.put("book_type", bookIdText);
                    BEvent.clickEvent(eventMap, true, null);
                }

                SystemBarUtil.closeNavigationBar(getActivity());
                if (guideHelper != null
                        && guideHelper.getGuideType() == 19) {
                    guideHelper.dismiss();
                }
                // Cleared last, after the guide is dismissed, so any later window check sees no
                // open window.
                baseWindow = null;
            }

        });
        // Shown under the id that tryLoadFont dismisses.
        mControl.show(900000001, windowReadFont);
        updateReadTypeWindow(windowReadFont.getWindowReadType());
        showOldGuide("guideOld19");
    }

    /**
     * Cross-fades a theme change. Snapshots of the current background and text are laid over
     * bookView, and the runnable applies the change underneath them after 100 ms. The snapshots
     * then fade out over 250 ms and are removed. If either bitmap is missing, the runnable runs at
     * once with no animation. The runnable may be null.
     */
    private void showMaskTransition(final Runnable runnable) {
        Bitmap bgBitmap = layoutCore.getBgBitmap();
        Bitmap fontBitmap = layoutCore.getFontBitmap();

        if (bgBitmap == null || fontBitmap == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        final ImageView bgImg = new ImageView(getActivity());
        final ImageView fontImg = new ImageView(getActivity());

        bgImg.setScaleType(ImageView.ScaleType.FIT_XY);
        fontImg.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImg.setImageBitmap(bgBitmap);
        fontImg.setImageBitmap(fontBitmap);

        // The overlays go directly above bookView, background first and text on top, so views that
        // already sat above bookView stay above them. The text overlay keeps its bitmap height,
        // and FIT_XY stretches it to the full width.
        int index = contentLayout.indexOfChild(bookView);
        contentLayout.addView(bgImg, index + 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(fontImg, index + 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fontBitmap.getHeight()));

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }

                // Alpha runs from 1 to 0, so at 125 ms into the 250 ms run both overlays are at
                // 0.5.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bgImg.setAlpha(1 - (float) animation.getAnimatedValue());
                        fontImg.setAlpha(1 - (float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal is posted to the handler, so it runs after onAnimationEnd has
                        // returned.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeFromParent(bgImg);
                                BookSHUtil.removeFromParent(fontImg);
                            }
                        });
                    }
                });
                animator.setDuration(250L);
                animator.start();
            }
        }, 100);
    }
}

package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ui.adapter.ChapterListWindow;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.ui.AccountSyncHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
        JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean sEnabled;

    private boolean isDrmPending, bookHasQuestion;
    private String adId, bookName, bookId;

    private boolean nightMode, isChapterIndex, isBookOpened, needRelayout;
    private int chapterIndex = -1, lastChapterIndex = -1;

    private boolean isFirstLoad, isSwitchingBook;
    private long startReadTime;
    public boolean isReading;

    public String bookPath;
    public ReadBook book;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;

    public BookView bookView;

    public static boolean dictTestMode = false;

    private TtsController ttsController;

    private Searcher searcher;
    private MotionEvent lastMotionEvent = null;
    public MotionEvent lastMotionEvent2 = null;
    private MotionEvent lastTouchEvent = null;
    private boolean isGalleryTouching = false;
    private HighLighter highLighter;

    private ChapterListWindow dialogHelper;

    private CloudBook2 cloudBook;

    private GalleryManager galleryManager;
    private BookImagePopup autoScrollView;

    private GestureDetector gestureDetector;

    private IReadWidget readWidget;

    private boolean hasReadEndAd;

    private View.OnKeyListener keyListener;

    private Activity_BookBrowser_TXT activity;

    private IdeaManager ideaManager;

    private View rootView;

    private BroadcastReceiver broadcastReceiver;
    private Time currentTime = new Time();

    private int dividerHeight = Util.dipToPixel2(6);

    boolean isRefreshing = false;


    class ReadKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 有弹窗显示时，音量键不由阅读器处理
            if (mControl.hasShowWindow()) {
                // Only the volume keys are handed back (false) while a window is showing, so the
                // system handles them. Every other key still goes to the core.
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return false;
                default:
                    break;
                }
            }
            int jniKeyCode = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(jniKeyCode, action);
        }

    }

    /**
     * While isRefreshing is true, further calls do nothing. Removing refreshPageTask before
     * posting keeps at most one copy queued, and it runs 200 ms later.
     */
    private void scheduleRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            getHandler().removeCallbacks(refreshPageTask);
            getHandler().postDelayed(refreshPageTask, 200);
        }
    }

    private int[] edgePaddings = {0, 0, 0, 0};

    private void applyConfig() {
        ConfigMgr cfgMgr = ConfigMgr.getInstance();
        cfgMgr.load();

        Config_Read configRead = cfgMgr.getReadConfig();
        RenderConfig renderConfig = configRead.buildRenderConfig();

        final int scaledTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // The core's minimum move distance is 1.5 times the platform touch slop, truncated to int;
        // for example, a slop of 16 px gives 24 px.
        core.setMinMoveDistance((int) (scaledTouchSlop * 1.5));

        layoutCore.setConfigEffectMode(configRead.mBookEffectMode);

        layoutCore.setConfigEnableFlag(configRead.getEnableFlag());
        layoutCore.setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
        layoutCore.setConfigFontColor(renderConfig.getFontColor());
        // The inner line spacing is half the outer value; for example, a lineSpace of 0.6 gives
        // 0.3 inner.
        layoutCore.setConfigLineSpaceInnerPer(configRead.mRead_Style.lineSpace * 0.5f);
        layoutCore.setConfigLineSpacePer(configRead.mRead_Style.lineSpace);
        layoutCore.setConfigSectSpaceInnerPer(configRead.mRead_Style.sectSpace);
        layoutCore.setConfigSectSpacePer(configRead.mRead_Style.sectSpace);
        layoutCore.setConfigScrollMode(configRead.mAutoScrollMode);
        layoutCore.setConfigScrollSpeed(configRead.mAutoScrollSpeed);

        layoutCore.setConfigFontFamily(configRead.mFontFamily);
        // When the English font setting is "跟随中文", the main font family is used for English text
        // as well.
        String enFontFamily = "跟随中文".equals(configRead.mFontEnFamily) ? configRead.mFontFamily : configRead.mFontEnFamily;
        layoutCore.setConfigFontEnFamily(enFontFamily);
        layoutCore.setConfigDefFontSize(renderConfig.getDefFontSize());
        layoutCore.setConfigFontSize(renderConfig.getFontSize());
        layoutCore.setConfigInfobarFontSize(renderConfig.getInfobarFontSize());
        layoutCore.setConfigActiveImageBorder(3.0f);
        layoutCore.setConfigMargin(renderConfig.getMarginLeft(), renderConfig.getMarginTop(), renderConfig.getMarginRight(), renderConfig.getMarginBottom());
        boolean hasNavibar = false;
        boolean portrait = true;
        FragmentActivity activity = getActivity();
        // If there is no ActivityBase, the defaults stay as no navigation bar and portrait.
        if (activity != null && activity instanceof ActivityBase) {
            hasNavibar = ((ActivityBase) activity).phoneHasNav();
            portrait = APP.isScreenPortrait;
        }

        // The top padding is replaced only before a book is loaded, with both the top infobar and
        // the system bar hidden, and in portrait or in a multi-window pane that is not the bottom
        // one.
        boolean bTopPadAdj = AppFlags.isSpecialScreen && !configRead.mEnableShowTopInfobar && !configRead.mEnableShowSysBar
                && !hasBookLoaded() && (portrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom));
        boolean bBotPadAdj = AppFlags.isSpecialScreen && !configRead.mEnableShowBottomInfobar && !hasNavibar && !hasBookLoaded()
                && portrait;
        boolean bRightPadAdj = AppFlags.isSpecialScreen && !hasNavibar && !portrait;
        int paddingLeft = renderConfig.getPaddingLeft();
        if (AppFlags.isSpecialScreen && !portrait) {
            // In landscape on a special screen, the left padding is at least 1.2 times
            // edgePaddings[0]; for example, 80 gives 96.
            paddingLeft = (int) Math.max(paddingLeft, edgePaddings[0] * 1.2);
        }
        // The right padding uses integer division; for example, a specialScreenPadding of 90 makes
        // the minimum right padding 60.
        layoutCore.setConfigPadding(paddingLeft, bTopPadAdj ? AppFlags.specialScreenPadding : renderConfig.getPaddingTop(),
                bRightPadAdj ? Math.max(AppFlags.specialScreenPadding * 2 / 3, renderConfig.getPaddingRight()) : renderConfig.getPaddingRight(),
                bBotPadAdj ? AppFlags.specialScreenPadding : renderConfig.getPaddingBottom());


        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), configRead.mMiddleRidgeWidth));

        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));

        // On devices matched by the phone check, in portrait with no navigation bar, the second
        // infobar height gets the 6dp divider added.
        if (AppFlags.isSpecialScreen && Util.isVivoPhone() && portrait && !hasNavibar)
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarHeight(), renderConfig.getInfoBarHeight() + dividerHeight);
        else
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarHeight());

        // A book with its own layout decides vertical or horizontal layout, overriding the user
        // setting.
        if (book != null && book.hasOwnLayout()) {
            isChapterIndex = book.isVerticalLayout();
        } else
            isChapterIndex = configRead.mIsVLayout;
        layoutCore.setConfigIsVerticalLayout(isChapterIndex);

        if (highLighter != null) {
            highLighter.setIsVertical(isChapterIndex);
            highLighter.setCurrentWidth(chapterIndex, lastChapterIndex);
        }

        configChanger = new ConfigChanger(layoutCore);

        // chapterIndex and lastChapterIndex hold the surface width and height once
        // onSurfaceChanged has run; until then they are -1 and display metrics are used. For
        // example, a width of 1080 and an idea width of 200 give left 440 and right 640.
        float screenMeasureLeft = (chapterIndex <= 0 ? DeviceInfor.DisplayWidth(getActivity())
                : chapterIndex - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
        float screenMeasureRight = screenMeasureLeft + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
        // This band has the infobar's height at the bottom of the surface. For example, a height
        // of 1920 and an infobar of 60 give a span from 1860 to 1920.
        float screenMeasureBottom = (lastChapterIndex > 0 ? lastChapterIndex :
                DeviceInfor.DisplayHeight(getActivity())
                - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0))
                - renderConfig.getInfoBarHeight();
        float screenMeasureTop = screenMeasureBottom + renderConfig.getInfoBarHeight();

        RectF rectF = new RectF(screenMeasureLeft, screenMeasureBottom, screenMeasureRight, screenMeasureTop);
        layoutCore.setInformationIdeaRectParam(rectF);
        // Serial full progress is enabled only when mCustomReadProgressMode is 0.
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
    }

    /**
     * 横屏或屏幕高宽比不小于 1.89 时，背景强制按全屏布局
     */
    private void updateFullscreenBg() {
        // The ratio is height / width; for example, 2160 / 1080 = 2.0, which is at least 1.89 and
        // forces the fullscreen background.
        if (activity.isScreenPortrait() && !((float) lastChapterIndex / chapterIndex >= 1.89f)) {
            layoutCore.setForceFullscreenBgContainLayout(false);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true);
        }
    }

    private void initBookView() {
        bookView = (BookView) rootView.findViewById(R.id.bookview);

        // With the read-end ad, the view reaches the bottom. Otherwise a 50dp bottom margin is
        // kept.
        if (hasReadEndAd) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookView.getLayoutParams();
            params.bottomMargin = 0;
        } else {
            ((FrameLayout.LayoutParams) bookView.getLayoutParams()).bottomMargin = Util.dipToPixel2(50);
        }

        // layoutCore is created once and reused. Callbacks are attached before applyConfig pushes
        // settings into it.
        if (layoutCore == null) {
            layoutCore = new LayoutCore(bookView);
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            applyConfig();
        }

        // book and ttsController must be non-null here.
        layoutCore.setFineBook(book.isFineBook());

        ttsController.setLayoutCore(layoutCore);

        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            initSearchListener();
        }

        // Fine books follow the EPUB font setting; all other books always use the system font for
        // main text.
        if (book.isFineBook())
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        else
            layoutCore.setIsMainTextUseSystemFont(true);

        bookView.setSurfaceCallback((SurfaceHolder.Callback) null);
        bookView.setSurfaceListener(new BookView.SurfaceListener() {

            @Override
            public void onCreated() {

            }

            @Override
            public void onDestroyed() {

            }

            @Override
            public void onChanged(SurfaceHolder holder, int format, int width, int height) {
                resetHighlightView(false);
            }

        });

        // The renderer is installed only once per view, since a GLSurfaceView accepts setRenderer
        // a single time.
        if (!bookView.hasRenderer()) {
            bookView.setReaderRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    layoutCore.onSurfaceCreate();
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // The config is re-applied only when the size really changes. The new width
                    // and height are stored first because applyConfig and updateFullscreenBg read
                    // them.
                    if (chapterIndex != width || lastChapterIndex != height) {
                        chapterIndex = width;
                        lastChapterIndex = height;

                        applyConfig();
                        updateFullscreenBg();
                        layoutCore.onSurfaceChange(width, height);
                        // A full relayout has just happened, so any pending re-apply request is
                        // dropped.
                        dictTestMode = false;
                        isDrmPending = true;
                    }
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    // Setting dictTestMode forces one config re-apply at the stored size on the
                    // next frame. Clearing it stops this from repeating every frame.
                    if (layoutCore != null && dictTestMode) {
                        applyConfig();
                        layoutCore.onSurfaceChange(chapterIndex, lastChapterIndex);
                        dictTestMode = false;
                    }

                    layoutCore.onSurfaceDrawFrame();
                    bookView.onFrameDrawn();
                }
            });
        }
    }

    /**
     * The HighLighter is reused across calls. It must run after layoutCore exists, because it
     * registers itself as the core's draw callback.
     */
    private void initHighLighter() {
        if (highLighter == null)
            highLighter = new HighLighter(getHandler());
        highLighter.setIsVertical(isChapterIndex);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setCore(layoutCore);
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(book.getBookMarks());
    }

    private void initTouchListener() {
        // The detector is created even when the early return below skips attaching the listener.
        gestureDetector = new TouchGestureDetector(new ReaderGestureListener());

        if (book == null || bookView == null)
            return;
        bookView.setLongClickable(true);
        bookView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ttsController.onReaderTouched();
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN && readWidget != null) {
                    readWidget.closeMenu();
                }
                int n = event.getPointerCount();
                // Multi-touch goes to the image popup first, then the gallery's multi-touch
                // detector, and only then to the core's two-finger press.
                if (n > 1) {
                    // special case for bookImagePopup
                    if (autoScrollView != null && (autoScrollView.isMultiPoint() || autoScrollView.isShowing())) {
                        // The saved POINTER_DOWN copy is replayed first so the receiver sees the
                        // gesture's start. It is then recycled, since this fragment owns it.
                        if (lastMotionEvent != null) {
                            autoScrollView.onTouch(v, lastMotionEvent);
                            lastMotionEvent.recycle();
                            lastMotionEvent = null;
                        }
                        boolean result = autoScrollView.onTouch(v, event);
                        // The multi-point state ends on any down, up or cancel.
                        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN
                                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                            autoScrollView.setMultiPoint(false);
                        return result;
                    } else if (galleryManager != null && galleryManager.getMultiTouchDetector() != null) {
                        if (lastMotionEvent2 != null) {
                            galleryManager.getMultiTouchDetector().onTouchEvent(lastMotionEvent2);
                            lastMotionEvent2.recycle();
                            lastMotionEvent2 = null;
                        }
                        boolean f = galleryManager.getMultiTouchDetector().onTouchEvent(event);
                        return f;
                    }

                    if (action == MotionEvent.ACTION_POINTER_DOWN && n == 2) {
                        if (layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1),
                                (int) event.getY(1))) {
                            // Once the core takes the two-finger press, the event is changed in
                            // place to CANCEL so the gesture detector abandons its single-finger
                            // gesture. Copies are then saved for a later replay.
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                gestureDetector.onTouchEvent(event);
                            }

                            lastMotionEvent = MotionEvent.obtain(event);
                            lastMotionEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);

                            lastMotionEvent2 = MotionEvent.obtain(event);
                            lastMotionEvent2.setAction(MotionEvent.ACTION_POINTER_DOWN);
                            return true;
                        }
                    }
                }
                if (n == 1) {
                    // A gallery drag that is already in progress keeps receiving moves even when
                    // canHandle would reject them.
                    if (galleryManager != null && (event.getAction() != MotionEvent.ACTION_DOWN && isGalleryTouching
                            || galleryManager.canHandle(event))) {
                        if (lastTouchEvent != null) {
                            galleryManager.onSingleTouch(lastTouchEvent);
                            lastTouchEvent.recycle();
                            lastTouchEvent = null;
                        }
                        boolean f = galleryManager.onSingleTouch(event);
                        if (f) {
                            // Gallery ownership lasts until CANCEL, UP or OUTSIDE.
                            isGalleryTouching = event.getAction() == MotionEvent.ACTION_CANCEL
                                    || event.getAction() == MotionEvent.ACTION_UP
                                    || event.getAction() == MotionEvent.ACTION_OUTSIDE ? false : true;
                            return f;
                        }
                    } else {
                        isGalleryTouching = false;
                    }

                    // Every single-finger DOWN is copied so the gallery can be replayed the start
                    // if it takes over later.
                    if (action == MotionEvent.ACTION_DOWN && n == 1) {
                        lastTouchEvent = MotionEvent.obtain(event);
                        lastTouchEvent.setAction(MotionEvent.ACTION_DOWN);
                    }
                }

                // While an ad popup is showing, touches are not consumed.
                if (!isAdPopupShowing()) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    private void initKeyListener() {
        keyListener = new ReadKeyListener();
    }

    private void registerTimeBatteryReceiver() {
        // The receiver is registered only once until unregisterTimeBatteryReceiver clears it.
        // Registration errors are logged rather than thrown.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // TIME_TICK arrives once a minute, so each tick adds 1 to the read time.
                    // Without layoutCore, the static core setters hold the value.
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        currentTime.setToNow();
                        if (layoutCore == null) {
                            core.setInformationTimeStatic(currentTime.format("%H:%M"));
                        } else {
                            layoutCore.setInformationTimeParam(currentTime.format("%H:%M"));
                        }
                        if (book != null) {
                            BookItem bookItem = book.getBookItem();
                            if (bookItem != null) {
                                AccountSyncHelper.getInstance().addReadTime(bookItem.mName, bookItem.mFile, bookItem.mBookID, 1);
                            }
                        }
                        if (dialogHelper != null) {
                            dialogHelper.onTimeTick();
                        }
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        // Missing extras default to 0 and 100, which gives 0.0. For example, level
                        // 45 and scale 100 give 0.45.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (layoutCore == null) {
                            core.setInformationPowerStatic((float) level / (float) scale);
                        } else {
                            layoutCore.setInformationPowerParam((float) level / (float) scale);
                        }
                    }
                }
            };
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            try {
                getActivity().registerReceiver(broadcastReceiver, filter);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    private void unregisterTimeBatteryReceiver() {
        try {
            // The reference is cleared in finally even if unregistering throws, so a later
            // register creates a fresh receiver.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            broadcastReceiver = null;
        }
    }

}

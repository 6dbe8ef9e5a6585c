package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ui.adapter.BookmarkListAdapter;
import ui.adapter.ChapterListAdapter;
import ui.adapter.ChapterListListener;
import ui.adapter.ChapterListWindow;
import catalog.NoteListAdapter;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.ebk3.Ebk3Callback;
import com.torbedor.iReader.core.ebk3.Ebk3Manager2;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ViewClickListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import java.util.List;
import java.util.Map;
import sync.SyncManager;

/**
 * The reading screen fragment. It receives chapter patch, event and token callbacks from the
 * native layer and observes EPUB font switches.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    private String bookPath;
    private boolean isBookOpened;
    private HighLighter highLighter;
    private Searcher searcher;
    private TtsController ttsController;
    private ReadUiManager readUiManager;
    private ReadViewController readViewController;
    private Activity_BookBrowser_TXT activity;
    private IdeaManager ideaManager;
    private GalleryManager galleryManager;

    public boolean isSwitchingBook;

    private ChapterListWindow dialogHelper;
    private boolean brightnessChanged = false;
    private MotionEvent lastMotionEvent = null;
    private MotionEvent lastTouchEvent = null;

    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public ReadBook book;
    private JNIDividePageCallback dividePageCallback;
    private JNINavigationCallback navigationCallback;
    private View rootView;
    public BookView bookView;
    private long lastTouchTime;
    private AbsWindow bottomWindowE; // WindowReadBrightNew
    public static boolean sEnabled;
    public String bookIdText = "";
    private boolean hasShownDialog = false;

    class ReadKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is showing, volume keys return false so they are not consumed here
            // and never turn pages. All other keys still go to the layout core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                }
            }

            int jniKeyCode = Util.getJNIKeyEventCode(event);
            int jniKeyAction = Util.getJNIKeyEventAction(event);

            // The layout core's result decides whether the key event counts as consumed.
            return layoutCore.onKey(jniKeyCode, jniKeyAction);
        }
    }

    private void showProgressWindow() {
        // Read once when the window opens. The listeners below keep this value even if the setting
        // changes while the window is open.
        final boolean showPositionByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;

        // 显示进度条
        final WindowReadProgress win = new WindowReadProgress(getActivity().getApplicationContext());
        // The last argument is 2 for a two-page layout and 1 otherwise.
        win.init(layoutCore, showPositionByPage, 0, (layoutCore.isTwoPage() ? 2 : 1));
        // Captured once when the window opens. Every seek saves this position rather than the
        // current one, so after several seeks "Reset" still returns to where the reader was when
        // the window appeared.
        final String showTimePosition = layoutCore.getPosition();

        win.setListenerChangeSeek(new ViewClickListener() {
            @Override
            public void onChangeSeek(View view, float curr) {
                book.savePosition(showTimePosition);
                if (showPositionByPage) {
                    book.seekToPage((int) curr);
                } else {
                    // In percent mode the seek value is on a 0–10000 scale: curr 2500 becomes
                    // seekToPercent(0.25). In page mode it is truncated to a page number.
                    book.seekToPercent(curr / 10000f);
                }
                BEvent.event("bkmu1002", (int) curr);
            }
        });

        win.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int cur, int increase, boolean reachMax, boolean reachMin) {
                book.savePosition(showTimePosition);
                // Type 10 differs only when the maximum is reached: it calls openNextChapter
                // instead of gotoNextChapter. The limit checks run before any stepping. In percent
                // mode the buttons step whole chapters, and an increase of 0 does nothing.
                if (book.getBookItem().mType != 10) {
                    if (reachMin) {
                        book.gotoPrevChapter(0, 0);
                    } else if (reachMax) {
                        book.gotoNextChapter(0, 0);
                    } else {
                        if (showPositionByPage) {
                            book.seekToPage(cur + increase);
                        } else {
                            if (increase > 0) {
                                book.gotoNextChapter(0, 0);
                            } else if (increase < 0) {
                                book.gotoPrevChapter(0, 0);
                            }
                        }
                    }
                } else {
                    if (reachMax) {
                        book.openNextChapter();
                    } else if (reachMin) {
                        book.gotoPrevChapter(0, 0);
                    } else {
                        if (showPositionByPage) {
                            book.seekToPage(cur + increase);
                        } else {
                            if (increase > 0) {
                                book.gotoNextChapter(0, 0);
                            } else if (increase < 0) {
                                book.gotoPrevChapter(0, 0);
                            }
                        }
                    }
                }
            }
        });

        win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to String and matched case-insensitively. A click on a view with
                // no tag throws, and any other tag is ignored.
                String tagCommond = (String) v.getTag();
                if (tagCommond.equalsIgnoreCase("Reset")) {
                    String lastPosition = book.getSavedPosition();
                    // Reset does nothing if no position has been saved.
                    if (lastPosition != null) {
                        book.gotoPosition(lastPosition);
                    }
                } else if (tagCommond.equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    // The position is saved before moving so that Reset can return to it. At the
                    // first or last chapter a toast is shown instead.
                    book.savePosition(showTimePosition);
                    if (!book.hasPrevChapter()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        book.openPrevChapter();
                    }
                } else if (tagCommond.equalsIgnoreCase("Next")) {
                    book.savePosition(showTimePosition);
                    BEvent.event("bkmu1001", String.valueOf(1));
                    if (!book.hasNextChapter()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        book.openNextChapter();
                    }
                }
            }
        });

        // The pagination progress callback exists only in page mode. Both the end of pagination
        // and a successful navigation report 99 to the window.
        if (showPositionByPage) {
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    win.onChangeDivideStatus(99);
                }

                @Override
                public void onChange(int percent) {
                    win.onChangeDivideStatus(percent);
                }
            };
        } else {
            // Cleared in percent mode so that a callback bound to an earlier progress window is
            // not kept.
            dividePageCallback = null;
        }

        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                win.onChangeDivideStatus(99);
            }
        };

        // The brightness window uses the same id, and a catalog item click dismisses it.
        mControl.show(900000001, win);
    }

    /**
     * 显示亮度窗口
     */
    private void showBrightnessWindow() {
        final WindowReadBrightNew win = new WindowReadBrightNew(getActivity());
        // Holds the window only while it is open and is cleared again in onClosed.
        bottomWindowE = win;
        win.isImmersive = isImmersive2();
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                /**
                 * 隐藏Navigation Bar
                 */
                SystemBarUtil.closeNavigationBar(getActivity());
                // The analytics event is sent at most once per opening, and only if the slider
                // moved. The flag is reset before sending.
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
                bottomWindowE = null;
            }
        });
        // Night and day modes keep separate auto switches and brightness levels. The stored 0–1
        // fraction is scaled to 0–100 and truncated: 0.456 becomes 45.
        boolean switchIn; int defaultV;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            switchIn = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            defaultV = (int) (ConfigMgr.getInstance().getReadConfig().mBrightnessForNight * 100f);
        } else {
            switchIn = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            defaultV = (int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100f);
        }
        win.init(100, 10, defaultV, 1, switchIn, true);

        // The general night flag comes from the theme name prefix, not from isNightMode(). The
        // recorded read style is updated only in day mode.
        boolean night = false;
        if (ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian")) {
            night = true;
        }
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }

        win.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean isSys) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isSys);
                } else {
                    configChanger.enableAutoBrightness(isSys);
                }
                // Chooses whether the activity follows the system brightness or the configured
                // value.
                if (isSys) {
                    activity.setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    activity.setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean isNight) {
                configChanger.enableNightMode(isNight, book.isFixedLayout());
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", isNight ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float bright) {
                // Moving the slider turns off auto brightness for the current mode and stores
                // bright/100: 60 becomes 0.6. The config value is then applied to the activity.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(bright / 100f);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(bright / 100f);
                    configChanger.enableAutoBrightness(false);
                }
                brightnessChanged = true;
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("val", String.valueOf(bright));
                BEvent.event("bkmu0702", map);
                activity.setBrightnessToConfig();
            }
        });
        mControl.show(900000001, win);
    }

    /**
     * 阅读横竖屏切换
     */
    private void toggleScreenOrientation() {
        // Rotation is refused in multi-window mode and for fixed-layout books, with a toast in
        // each case.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_read_screendir_limit_m);
            return;
        }
        if (!book.isFixedLayout()) {
            // The current requested orientation is stored in the config before landscape is
            // forced. The event then reports the config's screen direction.
            configChanger.screenDirectionTo(activity.getRequestedOrientation());
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(ConfigMgr.getInstance().getReadConfig().mScreenDirection));
            BEvent.event("bkmu_Screen_Rotation", map);
        } else {
            APP.showToast(R.string.tip_read_screendir_limit);
        }
    }

    /**
     * 进入阅读设置
     **/
    private void openReaderSetting() {
        BEvent.event("bkmu12");

        // A render is requested before the 300 ms delay. The settings screen is started through
        // the fragment, so result code 17 comes back to this fragment.
        bookView.requestRender();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreStatusBarOnKitKat();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                BookBrowserFragment.this.startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 300);
    }

    /**
     * 显示catalogWindow
     */
    private void showCatalogWindow(boolean isReload) {
        // An existing window is reused, but its listeners are installed again on every call.
        if (dialogHelper == null) {
            dialogHelper = new ChapterListWindow(getActivity());
            dialogHelper.setIdeaManager(ideaManager);
        }
        dialogHelper.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Releasing and nulling the window on close means the next call builds a fresh
                // one.
                dialogHelper.release();
                dialogHelper = null;
                if (isSpecialBook()) {
                    // Falls back to "0" when the book or its item is missing.
                    String bookId = "0";
                    if (book != null && book.getBookItem() != null) {
                        bookId = book.getBookItem().mBookID + "";
                    }
                    SyncManager.getInstance().sync(bookId, null);
                } else {
                    Ebk3Manager2.getInstance().setCallback((Ebk3Callback) null);
                }
            }
        });
        dialogHelper.setChapterListListener(new ChapterListListener() {
            @Override
            public void onItemClick(Object object, Object adapter, int pos) {
                mControl.dissmiss(900000001);
                // The item object's type follows the adapter type.
                if (adapter instanceof ChapterListAdapter) {
                    ChapterItem absChapter = (ChapterItem) object;
                    layoutCore.onGotoChap(absChapter.getId());
                    FeeManager.getInstance().onEvent("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    // The reported chapter id is one-based: chapter 0 is sent as "1".
                    map.put("cid", String.valueOf(absChapter.getId() + 1));
                    BEvent.event("bkmu0901", map);
                } else if (adapter instanceof BookmarkListAdapter) {
                    BookMark bookMark = (BookMark) object;
                    layoutCore.onGotoPosition(bookMark.mPositon);
                    BEvent.event("bkmarkList");
                } else if (adapter instanceof NoteListAdapter) {
                    // Highlights jump to their start position (positionS), and idea beans jump to
                    // their end position (positionE).
                    if (object instanceof BookHighLight) {
                        layoutCore.onGotoPosition(((BookHighLight) object).positionS);
                    } else {
                        layoutCore.onGotoPosition(((PercentIdeaBean) object).positionE);
                    }
                    BEvent.event("notesList");
                }
            }

            @Override
            public void onItemLongClick(Object object, Object adapter, int pos) {
                // A long click on a chapter item does nothing.
                if (adapter instanceof ChapterListAdapter) {

                } else if (adapter instanceof BookmarkListAdapter) {
                    dialogHelper.handleBookmarkLongClick(getActivity(), object);
                } else if (adapter instanceof NoteListAdapter) {
                    dialogHelper.handleNoteLongClick(getActivity(), object, pos);
                }
            }
        });
        // Passes 0 × 0 as the size while the root view is not yet set.
        dialogHelper.show(mControl, book, layoutCore, configChanger.getRenderConfig(), rootView != null ? rootView.getWidth() : 0, rootView != null ? rootView.getHeight() : 0);
    }

    /**
     * 把章节列表逐项传给Core，构建Catalog
     */
    private boolean fillCatalog() {
        // Returns false without touching the core's catalog when there is no core, no list or an
        // empty list. Otherwise the catalog is cleared, started, filled and closed, in that order.
        boolean success = false;

        if (layoutCore != null) {
            List<ChapterItem> catalogs = book.getChapterList(false);

            if (catalogs != null) {
                int catalogCount = catalogs.size();

                if (0 < catalogCount) {
                    layoutCore.clearCatalogList();
                    layoutCore.addCatalogStart(book.getCatalogName(), book.getCatalogVersion());

                    for (int i = 0; i < catalogCount; ++i) {
                        ChapterItem item = catalogs.get(i);
                        // Only EBK3ChapterItem entries reach the core; others are skipped. The
                        // result is still true even if none were added.
                        if (item != null && item instanceof EBK3ChapterItem) {
                            EBK3ChapterItem t = (EBK3ChapterItem) item;
                            layoutCore.addCatalogItem(t.mName, t.mWordCount, t.getChapIndex(), t.getEditVersion(), t.isDeleted());
                        }
                    }
                    layoutCore.addCatalogOver();
                    success = true;
                }
            }
        }
        return success;
    }

    class CancelListener implements APP.ProgressListener {

        @Override
        public void onCancel(Object obj) {
            // Cancelling the progress dialog reports failure code 2 and then finishes the
            // activity.
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    class EventKeys {
        final static String CALLBACK_KEY = "callback";
        final static String DATA_KEY = "data";
        final static String BEFORE_CLOSE_KEY = "before_close";
        final static String LOCATION_KEY = "location";
    }
}

package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.DictPlugin2;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.Class.IndexedText;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WebCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.WebEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.Relation;
import helper.ReadHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import notes.NoteManager;
import org.json.JSONException;
import org.json.JSONObject;
import relation.RelationLoader;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    private static class ChapterChangeListener implements IdeaManager.OnChaptersChangedListener {
        private WeakReference<BookBrowserFragment> mFragment;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            mFragment = new WeakReference<>(fragment);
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
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            if (mFragment != null && mFragment.get() != null && mFragment.get().layoutCore != null
                    && chapterIds.contains(mFragment.get().mChapterIndex)) {
                mFragment.get().layoutCore.applyConfigChange();
                mFragment.get().scheduleRefresh();
            }
        }
    }

    public interface IdeaListCallback {
        void onDismiss();

        void onIdeaListLoaded(ListView listView, ArrayList<IdeaBean> ideas);
    }

    class CancelListener implements APP.OnCancelListener {
        CancelListener() {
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
        public void onCancel(Object param) {
            BookBrowserFragment.this.failOpenWithCode(2);
            BookBrowserFragment.this.getActivity().finish();
        }
    }

    public static boolean sEnabled;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static boolean sDictTestMode = false;
    private static long sLastBookId = -1L;
    private boolean isCloudBook;
    private String bookName;
    private String bookId;
    private String bookFilePath;
    private boolean isBookLoaded;
    private boolean isExitPending;
    private boolean isLoaded;
    private boolean hasPendingAction;
    private boolean ideaLoadEnded;
    private boolean hasMagazineRead;
    private boolean isDrmFailed;
    private HighLighter highLighter;
    private Searcher searcher;
    private TtsController ttsController;
    private ReadPopupController popupController;
    private ReadPullMarkHelper pullMarkHelper;
    private boolean isAutoScroll;
    private CountDownTimer countDownTimer;
    private View.OnKeyListener keyListener;
    private JNIDividePageCallback dividePageCallback;
    private int currentPage;
    private ReadMenu_Bar readMenuBar;
    private AbsWindow activeWindow;
    private boolean isDragging;
    private int mFontSizeLevel;
    private IdeaManager ideaManager;
    private boolean isIdeaLoading;
    private IdeaDialog ideaDialog;
    private Relation relation;
    private ChapterChangeListener chapterChangeListener;
    private boolean isBattleModeEnabled;
    private int bottomOffset;
    private boolean isBottomOffsetEnabled;
    private boolean isIdeaFailed;
    private boolean brightnessChanged;
    private boolean isFirstLoad;
    private DictPlugin dictPlugin;
    private JNINavigationCallback navigationCallback;
    private BroadcastReceiver broadcastReceiver;
    private GestureDetector gestureDetector;
    private BookImagePopup imagePopup;
    private BookAudioController audioController;
    private JNIChapterPatchCallbackFiller callbackFiller;
    private ViewHighLight viewHighLight;
    private FrameLayout contentLayout;
    private ReadHelper readHelper;
    private LayoutInflater layoutInflater;
    private String currentText;
    private String currentChapter;
    private WindowBase baseWindow;
    private WindowCustomBackgroundTheme themeWindow;
    private AbsWindow popupWindow;
    private ReadMenuHelper menuHelper;
    private GuideHelper guideHelper;
    private String currentPosition;
    private CloudBook2 cloudBook;
    private SystemBarTintManager systemBarTint;
    private GalleryManager galleryManager;
    private boolean hasUrl;
    public boolean isBookOpened;
    private boolean isFlowFree;
    private Dialog progressDialog;
    private boolean isBookmarkChecked;
    private boolean isBookmarkShown;
    private boolean isDrmPending;
    private String drmError;
    private boolean isAddedBook;
    private CommonWindow commonWindow;
    private WindowWebView webView;
    private boolean batchOrderPending;
    private DictPlugin2 dictPlugin2;
    private boolean isLayoutReady;
    private float fontScale;
    private int fontSize;
    private Activity_BookBrowser_TXT activity;
    private View rootView;
    private boolean chapterEndAdShown;
    private IReadWidget readWidget;
    private AbsWindow bottomWindow;
    private AbsWindow autoScrollWindow;
    private AbsWindow bookmarkWindow;
    private ReadTaskManager readTaskManager;
    private ReadTaskManager bookTaskManager;
    private AdProxy adProxy;
    private IAdView adView;
    private FrameLayout adContainer;
    private IAdView pageAdView;
    private IAdView chapterEndAdView;
    private FrameLayout pageAdContainer;
    private boolean hasPageAd;
    private boolean hasReadEndAd;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    public String bookPath;
    private boolean isSwitchingBook;
    private boolean isOpenRetry;
    private int drmTokenChapterId;
    private float touchScale;
    private boolean isOpenCancelled;
    private boolean isBookOverStatus;
    private Rect highlightRect;
    private BookHighLight bookHighLight;
    private long lastTouchTime;
    private boolean isAutoBuy;
    private int lastTouchX = -1;
    private int lastTouchY = -1;
    private Time currentTime = new Time();
    private boolean isSerializedEpub = false;
    private MotionEvent lastMotionEvent = null;
    public MotionEvent downEvent = null;
    private MotionEvent upEvent = null;
    private boolean isMenuEnabled = true;
    private boolean interceptContentRender = false;
    private IndexedText chapterText = new IndexedText();
    private boolean windowEnabled = true;
    private boolean cloudProgressPending = false;
    public String fromSource = "";
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    private boolean isBookmarkAdded = false;
    private int layoutCommand = 1;
    private int mChapterIndex = -1;
    private int lastChapterId = -1;
    private boolean hasShownDialog = false;
    private boolean purchaseRequired = false;
    private int lastRequestCode = -1;
    private int[] edgePaddings = {0, 0, 0, 0};
    private int dividerHeight = Util.dipToPixel2(6);
    private boolean contentReady = false;
    private boolean pagingAnimationEnabled = true;
    private int textPosition = -1;
    private Runnable refreshPageTask = new Runnable() {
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
            BookBrowserFragment.this.layoutCore.onRefreshPage(true);
            BookBrowserFragment.this.isRefreshing = false;
        }
    };
    boolean isRefreshing = false;
    private Runnable openLocalImageTask = new Runnable() {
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
            restoreStatusBarOnKitKat();
            Intent intent = new Intent(getActivity(), ActivityLocalImage.class);
            intent.putExtra("BookPath", "");
            startActivityForResult(intent, 9);
            Util.overridePendingTransition(getActivity(), com.torbedor.iReader.R.anim.push_left_in, com.torbedor.iReader.R.anim.push_left_out);
        }
    };

    private WebCallback webCallback = new WebCallback() {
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
        public void onWebCallback(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                currentPosition = jsonObj.optString("url", "");
                if (TextUtils.isEmpty(currentPosition)) {
                    windowEnabled = false;
                    hasUrl = false;
                } else {
                    hasUrl = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private WindowEventCallback windowCallback = new WindowEventCallback() {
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
        public void onWindowEvent(int event) {
            if (commonWindow != null) {
                switch (event) {
                    case 1:
                        commonWindow.setVisibility(View.VISIBLE);
                        commonWindow.setShowTitleBar(true);
                        int top = webView.getTop();
                        commonWindow.setMaskArea(top);
                        break;
                    case 2:
                        if (commonWindow.isMaskEnabled()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(com.torbedor.iReader.R.color.search_harf_transparent_bg));
                        }
                        break;
                    case 3:
                        if (commonWindow != null) {
                            if (commonWindow.isMaskEnabled()) {
                                commonWindow.setBackgroundColor(APP.getResources().getColor(com.torbedor.iReader.R.color.transparent));
                            }
                        }
                        break;
                    case 4:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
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
                                removeCommonWindow();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private WindowListener jsonCallback = new WindowListener() {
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
        public void onWindowMessage(final String json) {
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().runOnUiThread(new Runnable() {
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
                        if (commonWindow != null && webView != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                final String callback = jsonObj.optString("callback", null);
                                final String data = jsonObj.optString("data", "");
                                final String before_close = jsonObj.optString("before_close", "");
                                final String location = jsonObj.optString("location", "");
                                if (!StringUtil.isEmpty(before_close) && !StringUtil.isEmpty(data)) {
                                    webView.loadUrl("javascript:" + before_close + "(" + data + ")");
                                } else if (!StringUtil.isEmpty(before_close)) {
                                    webView.loadUrl("javascript:" + before_close + "()");
                                }
                                BookCityWindowManager.getInstance().dismiss(4, commonWindow);
                                if (!StringUtil.isEmpty(location)) {
                                    webView.loadUrl(location);
                                } else if (!StringUtil.isEmpty(callback) && !StringUtil.isEmpty(data)) {
                                    webView.loadUrl("javascript:" + callback + "(" + data + ")");
                                } else if (!StringUtil.isEmpty(callback)) {
                                    webView.loadUrl("javascript:" + callback + "()");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    };

    private WebEventCallback webEventCallback = new WebEventCallback() {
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
        public void onWebEvent(WindowWebView webView, int type, Object obj) {
            switch (type) {
                case 2:
                    getActivity().runOnUiThread(new Runnable() {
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
                            if (commonWindow != null) {
                                commonWindow.setShowTitle(true, (String) obj);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private RelationLoader.Callback relationCallback = new RelationLoader.Callback() {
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
        public void onRelation(Relation newRelation) {
            relation = newRelation;
        }
    };

    private ActionObservable.ActionReceiver ideaActionReceiver = new ActionObservable.ActionReceiver() {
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
        public void onReceive(Context context, Intent intent) {
            Bundle data;
            if (intent == null) {
                data = null;
            } else {
                data = intent.getExtras();
            }
            if (data != null) {
                int bookId = data.getInt("bookid");
                if (bookId == book.getBookItem().mBookID) {
                    ideaActionReceiver.abortBroadcastImp();
                    String unique = data.getString("uniquechek");
                    boolean type = data.getBoolean("type");
                    getHandler().post(new Runnable() {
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
                            LocalIdeaBean bean;
                            // type selects between a stored highlight and a local note
                            if (type) {
                                bean = DBAdapter.getInstance().queryHighLightByUnique(bookId, unique);
                            } else {
                                bean = NoteManager.getInstance().queryByUnique(unique);
                            }
                            book.addIdea(bean);
                            scheduleRefresh();
                        }
                    });
                }
            }
        }
    };
    private boolean hasResumed = false;

    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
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

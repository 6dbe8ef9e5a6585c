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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import notes.NoteManager;
import org.json.JSONException;
import org.json.JSONObject;
import relation.RelationLoader;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.ViewGroup;
import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.ToastStrings;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.ReadGuide;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.OnlineBookDownloader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Book.OnlineBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.ReadProgress;
import com.torbedor.iReader.read.Core.Class.ReadState;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import org.json.JSONArray;
import readtype.ReadTypeHelper;
import taskobserver.ReadStyleManager;
import android.app.Activity;
import android.os.Message;
import android.view.KeyEvent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.report.report.ReportField;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import shelf.BookShelfSyncer;
import chapter.ResDownloadTask;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtil;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.ReportManager;
import taskobserver.TaskObservable;
import tracker.BookFileChecker;
import tracker.ChapFeeTracker;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import ui.adapter.ChapterListWindow;
import com.torbedor.iReader.account.ui.AccountSyncHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.AppFlags;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.read.Tts.TtsListener;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.plugin.PluginTTs;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import java.util.Map;
import android.view.Gravity;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import behavior.BehaviorTracker;
import cloud.BookMarkManager;
import cloud.BookUniqueHelper;
import danmaku.bean.DanMuData;
import java.util.UUID;
import android.content.res.Configuration;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.ui.extension.view.listener.ViewClickListener;
import com.torbedor.iReader.ui.window.WindowReadType;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Config.ThemeSummary;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;
import com.torbedor.iReader.ui.window.ListenerFont;
import android.content.SharedPreferences;
import audio.ListenManager;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTS;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;
import ui.adapter.BookmarkListAdapter;
import ui.adapter.ChapterListAdapter;
import ui.adapter.ChapterListListener;
import catalog.NoteListAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.core.ebk3.Ebk3Callback;
import com.torbedor.iReader.core.ebk3.Ebk3Manager2;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import java.util.List;
import sync.SyncManager;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.LayoutConfig;
import com.torbedor.iReader.read.Config.StyleConfig;
import com.torbedor.iReader.read.Config.ThemeBackground;
import com.torbedor.iReader.read.Config.UserConfigStore;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.ad.AdManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.ebk3.MagazineManager;
import com.torbedor.iReader.idea.IdeaLimits;
import com.torbedor.iReader.idea.IdeaPageConfig;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import download.DownloadManager;
import relation.RelationManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import android.graphics.PointF;
import android.view.WindowManager;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmListener;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import android.annotation.TargetApi;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.ui.window.WindowSite;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.tools.ListViewUtil;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.window.WindowIdea;
import util.ColorUtil;
import java.math.BigDecimal;
import android.graphics.drawable.AnimationDrawable;
import android.widget.HeaderViewListAdapter;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.Book.HighlightBook;
import com.torbedor.iReader.tools.BitmapUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import android.text.ClipboardManager;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import java.io.UnsupportedEncodingException;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import statistics.BookStatistics;
import java.net.URLEncoder;
import java.util.HashMap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import com.torbedor.iReader.cloud3.vo.IRemoteLoaded;
import com.torbedor.iReader.core.ebk3.Ebk3TaskManager;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import java.io.File;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.ui.view.bookCityWindow.CloseIconListener;
import android.widget.CheckBox;
import constant.UrlConstants;
import java.io.FilenameFilter;
import android.widget.BaseAdapter;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubKeys;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.idea.IdeaManager.IdeaChangeListener;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.uploadicon.AvatarFrameManager;
import com.torbedor.iReader.chapadv.ChapAdvManager;
import download.DownloadTask;
import download.DrmTokenHelper;
import download.DrmTokenTask;
import download.PresetSDK;
import com.torbedor.iReader.account.AccountRequestHelper;
import com.torbedor.iReader.uploadicon.AvatarUploadManager;
import android.content.res.Resources;
import java.lang.reflect.Field;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {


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
    

    public interface IdeaListCallback {
        void onIdeasLoaded(ListView listView, ArrayList<IdeaBean> ideas);
        void onDataChanged();
    }

    class CancelListener implements APP.CancelListener {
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
    public String bookName;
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

    private int mFontSizeLevel = 1;
    private IdeaManager ideaManager;
    private boolean isIdeaLoading;
    private IdeaDialog ideaDialog;
    private Relation relation;
    private ChapterChangeListener ideaListener;
    private boolean isBattleModeEnabled;
    private int bottomOffset;
    private boolean isBottomOffsetEnabled;
    private boolean isIdeaFailed;
    private boolean brightnessChanged;
    private boolean isFirstLoad = true;
    private DictPlugin2 dictPlugin;
    private JNINavigationCallback navigationCallback;
    private BroadcastReceiver broadcastReceiver;
    private GestureDetector gestureDetector;
    private BookImagePopup autoScrollView;
    private BookAudioController audioView;
    private ViewHighLight viewHighLight;
    private FrameLayout contentLayout;
    private LayoutInflater layoutInflater;
    private String currentText;
    private String currentChapter;
    private WindowBase baseWindow;
    private WindowCustomBackgroundTheme themeWindow;
    private AbsWindow popupWindow;
    private GuideHelper guideHelper;
    private String currentPosition;
    private CloudBook2 cloudBook;
    private SystemBarTintManager systemBarTint;
    private GalleryManager galleryManager;
    boolean hasUrl;
    public boolean isBookOpened;
    private boolean isFlowFree;
    private Dialog progressDialog;
    private boolean isBookmarkChecked;
    private boolean isBookmarkShown;
    private boolean isDrmPending;
    private String drmError;
    private boolean isAddedBook;
    private CommonWindow commonWindow;
    private boolean batchOrderPending;
    private DictPlugin dictPlugin2;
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
    public boolean isSwitchingBook;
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
    public MotionEvent lastMotionEvent = null;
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
    public boolean isRefreshing = false;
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
            restoreStatusBarOnJellyBeanMr2();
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
                        int top = webWindow.getTop();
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
                        if (commonWindow != null && webWindow != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                final String callback = jsonObj.optString("callback", null);
                                final String data = jsonObj.optString("data", "");
                                final String before_close = jsonObj.optString("before_close", "");
                                final String location = jsonObj.optString("location", "");
                                if (!StringUtil.isEmpty(before_close) && !StringUtil.isEmpty(data)) {
                                    webWindow.loadUrl("javascript:" + before_close + "(" + data + ")");
                                } else if (!StringUtil.isEmpty(before_close)) {
                                    webWindow.loadUrl("javascript:" + before_close + "()");
                                }
                                BookCityWindowManager.getInstance().dismiss(4, commonWindow);
                                if (!StringUtil.isEmpty(location)) {
                                    webWindow.loadUrl(location);
                                } else if (!StringUtil.isEmpty(callback) && !StringUtil.isEmpty(data)) {
                                    webWindow.loadUrl("javascript:" + callback + "(" + data + ")");
                                } else if (!StringUtil.isEmpty(callback)) {
                                    webWindow.loadUrl("javascript:" + callback + "()");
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
	public static boolean dictTestMode = false;
	private String statusText;
	private boolean isReady;
	private boolean isLocked;
	private boolean circleGuideShown;
	private boolean circleGuideShownAtOpen;
    private MagazineListPanel bottomBar;
	private DeepLinkHandler linkHandler;
	private boolean isIdeaPending;
	private int pendingCount;
    private ReadPullMarkHelper menuPresenter;
	private ReadGuide readGuide;
	public boolean isActive;
	private String drmErrorTag;
	private FrameLayout adContainer2;
	private boolean isFirstLoad2;
	private boolean isScrolling;
	private long openTime;
	private ReadState readState = new ReadState();
	private boolean isFirstResume = true;
	public String bookIdText = "";
	private boolean isAdPopupShown = false;
	private boolean isDictLoaded = false;
	private int drmChapterId = -1;
	boolean isChanging = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (Activity_BookBrowser_TXT) getActivity();
		isCloudBook = false;
		isSwitchingBook = false;
		isExitPending = false;
		fontSize = 0;
		ChapFeeTracker.getInstance().reset();
		// Arguments are read and the book opened only when no book is held yet, so a view
		// recreated around an existing book keeps its state and position.
		if (book == null) {
			Bundle bundle = getArguments();
			bookPath = bundle.getString(Activity_BookBrowser_TXT.FILE_PATH_KEY);
			bookId = bundle.getString(Activity_BookBrowser_TXT.BOOK_ID_KEY, "");
			int chapIndex = bundle.getInt(Activity_BookBrowser_TXT.CHAP_INDEX_KEY, -1);
			boolean onlineRead = bundle.getBoolean(Activity_BookBrowser_TXT.ONLINE_READ_KEY, false);
			boolean shelfHide = bundle.getBoolean(Activity_BookBrowser_TXT.SHELF_HIDE_KEY, false);
			isCloudBook = bundle.getBoolean(Activity_BookBrowser_TXT.FROM_WEB_KEY, false);
			mChapterIndex = bundle.getInt(Activity_BookBrowser_TXT.GOTO_CHAPTER_KEY, 0);
			// A missing path ends the screen before any view is built; sPendingInit is cleared
			// here too because the normal clear further down is never reached.
			if (bookPath == null || "".equals(bookPath)) {
				Activity_BookBrowser_TXT.sPendingInit = false;
				failOpenWithCode(5);
				getActivity().finish();
				return null;
			}
			book = ReadBook.open(bookPath);
			if (book != null) {
				book.setCloud(isCloudBook);
				// The book id from the arguments wins; only when it is empty is it taken from the
				// book item, and that book is then added to the shelf.
				if(book.getBookItem()!=null&&TextUtils.isEmpty(bookId)){
					bookId =  book.getBookItem().mBookID+"";
					BookShelfManager.getInstance().addBook(book.getBookItem().mBookID);
				}
			}
			// The requested chapter becomes the start position only when it is 0 or more, the book
			// is not read online and sPendingInit is still set; a null position leaves the book's
			// own start.
			if (book != null && chapIndex >= 0) {
				if (!onlineRead) {
					if (Activity_BookBrowser_TXT.sPendingInit) {
						String pos = core.createPosition(chapIndex, 0, false);
						if (pos != null) {
							book.setPosition(pos);
						}
					}
				}
			}

			if (book != null && shelfHide) {
				book.getBookItem().mShelfHide = true;
			}

			// Cleared once consumed so a later view creation does not apply the same start chapter
			// again.
			Activity_BookBrowser_TXT.sPendingInit = false;
		}
		
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		rootView = View.inflate(getActivity(), R.layout.browser_txt, null);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.brower_txt_id);
		adContainer = (FrameLayout) rootView.findViewById(R.id.ad_read_end);
		adContainer2 = (FrameLayout) rootView.findViewById(R.id.fl_ad_container);

		ConfigMgr.getInstance().mBakDBBookOpening = false;
		ReadProgress.getInstance().setBookName("");
		// The storage check comes before the null-book check, so an unmounted card finishes
		// quietly without the open-failed toast.
		if (finishIfSdcardUnavailable()) {
			finish();
			return null;
		}
		if (book == null) {
			APP.showToast(R.string.tip_openbook_fail);
			failOpenWithCode(4);
			finish();
			return null;
		}
		FileDownloadManager.getInstance().removeRecommedDb(bookPath, book.getBookItem().mType, getBookIntId());

		String positon = book.getPosition();
		// A book with no saved position is reported to the presenter as chapter 0.
		int chapIndex = StringUtil.isEmpty(positon) ? 0 : core.getPositionChapIndex(positon);
		bookIdText = ReadTypeHelper.getBookType(book.getBookItem().mType);
		mPresenter.openBook(book.getBookItem(), chapIndex, bookIdText);

		hasMagazineRead = book.getBookItem().mNewChapCount > 0;
		layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFirstLoad2 = false;
		linkHandler = new DeepLinkHandler();
		linkHandler.setBook(book);
		ttsController = new TtsController(APP.getAppContext(), layoutCore, book);
		initTtsListener();
		OnlineBookDownloader.getInstance().setBookId(book.getBookItem().mID);
		// Only on Meizu devices from API 14 up to API 22 is the navigation bar hidden on the
		// content layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
				contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
		// These list and font window indexes are static and outlive the fragment, so they are
		// reset here for each opened book to start on the chapter tab at the top.
		ChapterListWindow.gTabIndex = ChapterListWindow.CHAPTER_INDEX;
		ChapterListWindow.gMarkLastIndex = 0;
		ChapterListWindow.gMarkLastOffset = 0;
		ChapterListWindow.gNotesLastIndex = 0;
		ChapterListWindow.gNotesLastOffset = 0;
		WindowReadFont.gLastItemIndex = 0;
		GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);
		// 初始化想法管理
		ideaListener = new ChapterChangeListener(this);
		ideaManager = new IdeaManager(book.getBookItem());
		// The book gets only a weak reference, so the fragment's field is what keeps the idea
		// manager alive.
		book.setIdeaManager(new WeakReference<>(ideaManager));
		//初始化监听广播
		IntentFilter filter = new IntentFilter("action_delete_idea");
		ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
		circleGuideShown = SPHelperTemp.getInstance().getBoolean("guide_idea_circel_communication", false);
		// Kept as it was at open, while circleGuideShown may change during reading.
		circleGuideShownAtOpen = circleGuideShown;
		readTaskManager = ReadTaskManager.getInstance().forScene("read");
		bookTaskManager = ReadTaskManager.getInstance().forScene("TTS");

		// isAdBlocked returns true when the proxy says no ad should show, so each of these flags
		// is true when its ad position is off.
		chapterEndAdShown = isAdBlocked("CHAPTEREND");
		hasPageAd = isAdBlocked("PAGES");
		hasReadEndAd = isAdBlocked("READEND");

		if (adProxy == null) {
			adProxy = ProxyFactory.createProxy(AdProxy.class);
		}
		LOG.E("YY", " 吸底广告 " + hasReadEndAd);
		if(hasReadEndAd){
			adContainer2.setVisibility(View.GONE);
		} else {
			adContainer2.setVisibility(View.VISIBLE);
			adView = adProxy.getAdView(getActivity(), getHandler(), "READEND");
			if (adView != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// Old children are removed first so a recreated view holds one bottom ad, not a
				// stack of them.
				adContainer.removeAllViews();
				adContainer.addView((View) adView, params);
				Bundle args = new Bundle();
				args.putString("book_id", String.valueOf(getBookIntId()));
				args.putString("book_name", getBookName());
				adView.setExtras(args);
				adView.loadAd();
			}
		}

		LOG.E("YY", " 插页广告 " + hasPageAd);
		// Page and chapter-end ad views are only created here; nothing is added to a container
		// yet.
		if (!hasPageAd) {
			pageAdView = adProxy.getAdView(getActivity(), getHandler(), "PAGES");
		}
		LOG.E("YY", " 章节尾页 " + hasPageAd);
		if (!chapterEndAdShown) {
			chapterEndAdView = adProxy.getAdView(getActivity(), getHandler(), "CHAPTEREND");
		}


		if (book instanceof EpubBook) {
			((EpubBook) book).setEventCallback(this);
		}
		return rootView;
	}

	private void updateCircleInfo() {
		// The last fetch time is stored per book id; the default of 0 makes the first call for a
		// book fetch at once.
		long time = SPHelper.getInstance().getLong("circle_update_time" + book.getBookItem().mBookID, 0);
		final long nowTime = System.currentTimeMillis();
		if (!(nowTime - time > 43200000)) {//12小时，单位：毫秒
			return;
		}
		HttpChannel ch = new HttpChannel();
		ch.setEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpClient, int msgType, Object data) {

				switch (msgType) {
					case 5:
						if (data != null) {
							// The time is saved only when a response with data arrives, and before
							// parsing, so failed requests retry on the next call while unparsable
							// replies still wait the full 12 hours.
							SPHelper.getInstance().setLong("circle_update_time" + book.getBookItem().mBookID, nowTime);
							// 保存书圈最近帖数
							String resultString = (String) data;
							try {
								JSONObject jsonObject = new JSONObject(resultString);
								int count = jsonObject.optInt("recentCount");
								SPHelper.getInstance().setInt("circle_recent_count" + book.getBookItem().mBookID, count);

								//获取最新帖子，保存在sp里
								if (book != null && book instanceof OnlineBook) {
									JSONArray comments = jsonObject.optJSONArray("chapterDiscussion");
									if (comments != null && comments.length() > 0) {
										JSONObject comment = (JSONObject) comments.get(0);
										if (comment != null) {
											String text = comment.optString("text");
											SPHelper.getInstance().setString("circle_read_chap_end_text", text);
										} else {
											SPHelper.getInstance().setString("circle_read_chap_end_text", null);
										}
									} else {
										SPHelper.getInstance().setString("circle_read_chap_end_text", null);
									}
								}
							} catch (Exception e) {

							}
						}
						break;
				}
			}
		});
		String url = URL.URL_CIRCLE_RECENT_COUNT;
		url += "&bid=" + book.getBookItem().mBookID;
		url = URL.appendURLParam(url);
		ch.get(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any Throwable while building the book view or highlighter finishes the activity instead
		// of showing a half-built reader.
		try {
			initBookView();
			initHighLighter();
		} catch (Throwable throwable) {
			getActivity().finish();
		}
	}

	private boolean isAdBlocked(String positionID) {
		if (adProxy == null) {
			adProxy = ProxyFactory.createProxy(AdProxy.class);
		}
		Bundle args = new Bundle();
		args.putString("position_id", positionID);
		args.putString("init", "BOOK_BROWSER");
		return !adProxy.isShowAd(args);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Skipped entirely while finishing, since the later steps use the book and views.
		if (isFinishing()) {
			return;
		}
		isIdeaPending = false;
		syncAutoOrderState();
		initDictPlugin();
		if (finishIfSdcardUnavailable()) {
			return;
		}
		// A downloadable book that is not an EBK3 file is closed and the screen finished before
		// its download starts; EBK3 files go on being read.
		if (OnlineBookDownloader.getInstance().isDownloadable()) {
			isCloudBook = false;
			if(!OnlineBookDownloader.getInstance().isEbk3File()){
				ReadBook.closeBook(book.getBookItem());
				finish();
				OnlineBookDownloader.getInstance().startDownload();
				return;
			}
		}
		if (FeeManager.getInstance().hasPendingFee()) {
			isSwitchingBook = true;
			if(FeeManager.getInstance().isAutoOrder() && book.getBookItem()!=null){
				book.getBookItem().mAutoOrder = 1;
			}
			boolean isEBK3Downlaod = FeeManager.getInstance().isEbk3Download();
			String currDownloadPath = FeeManager.getInstance().getDownloadPath();
			// With the dialog already shown, the pending fee is dropped and the chapter reopened;
			// otherwise the fee state is refreshed and the download link may be recorded on the
			// item.
			if (hasShownDialog) {
				FeeManager.getInstance().resetPendingFee();
				ChapFeeTracker.getInstance().reset();
				ChapFeeTracker.getInstance().log("chapFee,onResume,bookId=" + book.getBookItem().mBookID + ",chapter=-9527");
				openChapter(book.getBookItem().mBookID, -9527);
			} else {
				if (isEBK3Downlaod && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(currDownloadPath))) {
					book.getBookItem().mDownStatus = 3;
					book.getBookItem().mDownUrl = FeeManager.getInstance().getDownloadUrl();
				}
				FeeManager.getInstance().refreshFeeState();
			}
			// For EBK3 downloads, another file of resource type 1 only refreshes the bottom bar;
			// any other case finishes the screen unless the dialog was shown.
			if (isEBK3Downlaod) {
				if (book.getBookItem().mResourceType == 1 && !book.getBookItem().mFile.equals(currDownloadPath)) {
					if (bottomBar != null) {
						bottomBar.notifyDataChanged();
					}
				} else {
					if (!hasShownDialog) {
						finish();
						return;
					}
				}
			}
			// Reset on every pending-fee pass so the dialog branch is taken at most once per shown
			// dialog.
			hasShownDialog = false;
		} else if (Ebk3DownloadManager.getInstance().isBlocking()) {
			isCloudBook = false;
			Ebk3DownloadManager.getInstance().setBlocking(false);
			finish();
			return;
		}

		if (SyncManager.getInstance().hasPendingSync()) {
			isSwitchingBook = true;
			SyncManager.getInstance().setPendingSync(false);
		}
		refreshMenuEyeProtect();
		applySystemBarMode();
		registerTimeBatteryReceiver();
		keepScreenOn();
		bookView.setEnabled(true);
		ExperienceOpenBookManager.getInstance().openBook(book.getBookItem());

		closeNavigationBarIfNoWindow();
		activity.setBrightnessToConfig();
		if (bottomBar != null) {
			bottomBar.notifyDataChanged();
		}
		if (bottomBar != null && bottomBar.orderView != null) {
			bottomBar.orderView.setEnabled(true);
		}
		if (layoutCore != null && mControl != null && !mControl.isShowing(900000001)) {
			layoutCore.onResumeAutoScroll();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && menuPresenter != null) {
			if(!getHandler().hasMessages(910038)){
				if (bookView != null && bookView.getTranslationY() != 0) {
					menuPresenter.onPullRelease(1);
				}
			}
		}
		// Reading-task timing runs only while TTS is not speaking; an empty bookId falls back to
		// the item's numeric id.
		if (ttsController == null || !ttsController.isSpeaking()) {
			String t = TextUtils.isEmpty(bookId) ? book.getBookItem().mBookID + "" : bookId;
            readTaskManager.setBookId(t).setBookType(bookIdText).setBookSource(book.getBookItem().mBookSrc);
            readTaskManager.execute();
		}
		// The deferred DRM action runs once, then its flag and chapter id go back to their idle
		// values.
		if (hasPendingAction) {
			resumeDrm();
			hasPendingAction = false;
			drmChapterId = -1;
		}
		loadSerialNotifyState();

		if (ideaDialog != null && ideaDialog.isShowing()) {
			ideaDialog.resume();
		}
		
		if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }

	}

	private void handleDrmFailure(final boolean isFromDrm, final int drmFailChapterId) {
		// Runs only for special books with a DRM sync pending; the listener closes the progress
		// dialog on every update.
		if (isSpecialBook() && SyncManager.getInstance().hasDrmSync()) {
			isSwitchingBook = true;
			SyncManager.getInstance().startDrmSync();
			APP.showProgressDialog(getActivity(), ToastStrings.openingTip, new SyncManager.SyncCancelListener());
			DownloadManager.getInstance().addTaskListener(new ReadStyleManager() {
				@Override
				public void onTaskUpdate(TaskObservable observable, boolean finish, Object object) {
					APP.hideProgressDialog();
					if (finish) {
						// When sync is done, a book that is not a serialized EPUB finishes; a
						// serialized one reopens the failed chapter if the failure came from DRM,
						// and otherwise reports it as not downloaded and reloads.
						if (!isSerializedEpub) {
							finishOnAbort();
						}else {
							if (isFromDrm && book != null && book.getBookItem() != null) {
								ChapFeeTracker.getInstance().reset();
								ChapFeeTracker.getInstance().log("chapFee,tryStartSerializedEpubOrderTask,bookId=" + book.getBookItem().mBookID + ",chapter=" + drmFailChapterId);
								openChapterWithDrm(book.getBookItem().mBookID, drmFailChapterId, true);
							} else {
								drmErrorTag = "tryStartSerializedEpubOrderTask";
								onChapterDownloaded(getBookIntId(), drmFailChapterId, false);
								reloadFeeChapter(-1);
							}
						}
					} else {
						// An unfinished update stops auto scroll and tells the core the chapter
						// download failed.
						layoutCore.onStopAutoScroll();
						layoutCore.notifyDownLoadChapFinish(false);
					}
				}
			});
		}
	}

	private void refreshMenuEyeProtect() {
		AbsWindow window = mControl.getMenuWindows();
		if (window != null && window instanceof WindowMenu_Bar) {
			((WindowMenu_Bar) window).refreshEyeProtectImage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isIdeaPending = true;
		hideAdvPopView();
		if (layoutCore != null) {
			layoutCore.onSuspendAutoScroll();
			layoutCore.exitHighlight();
		}

		if (mControl != null) {
			mControl.dissmiss(900000003);
		}

		if (book != null) {
			// The view size is set to zero while paused.
			book.setReadPercent(0, 0);
		}
		unregisterTimeBatteryReceiver();
		stopRestReminder();

		if (ExperienceOpenBookManager.getInstance().isOpen()) {
			ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), isDragging);
		}

		if (ttsController != null && ttsController.hasStatus(TTSStatus.Play)) {
			BEvent.event("bkmu1304");
		}

		// Cancelled on pause and started again in onResume, so reading time is only counted while
		// in front.
		readTaskManager.cancel();
		if (ideaDialog != null && ideaDialog.isShowing()) {
			ideaDialog.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		readTaskManager.setActive(false);
	}

	/**
	 * 按自动购买记录同步书籍的自动订阅状态
	 */
	private void syncAutoOrderState() {
		if (book != null) {
			BookItem book1 = book.getBookItem();

			if (book1 != null) {
				// The auto-order flag is overwritten only when a purchase record exists; without
				// one the item's value stays.
				boolean hasRecord = AutoBuyManager.getInstance().hasRecord(book1.mBookID);
				if (hasRecord) {
					book1.mAutoOrder = AutoBuyManager.getInstance().isAutoBuy(book1.mBookID) ? 1 : 0;
				}
			}
		}
	}

    private boolean forceExit;

    private String adId;

    private boolean hasStarted;
    BookVideoController mAdPopup;

    private ChapterListWindow dialogHelper;

    private String pendingPosition;

    private WindowWebView webWindow;

    private boolean addedToShelf;

    private boolean isRestored;

    private boolean isFirstLoad3;

    private int chapterIndex = -1;

    private int lastChapterIndex = -1;

    public MotionEvent lastMotionEvent2 = null;

    private com.torbedor.iReader.read.Core.Class.IndexedText openFailInfo = new com.torbedor.iReader.read.Core.Class.IndexedText();

    private boolean isAutoScrollEnabled = true;

    private int currentChapterId = -1;

    private boolean isPayPending = false;

    private boolean isDownloading = false;

    boolean needRelayout = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放资源
        BookCityWindowManager.getInstance()
                .setWindowListener((com.torbedor.iReader.ui.view.bookCityWindow.WindowListener) null);
        com.torbedor.iReader.read.ui.AutoBuyManager.getInstance().clear();
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);

        if (highLighter != null) {
            highLighter.recycle();
        }
        if (ttsController != null) {
            ttsController.stop(BID.TTSStopBy.notRecord, true);
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (mControl != null) {
            mControl.clear();
        }
        dismissReadPanel();
        // Hands screen brightness back to the system setting when the reader goes away.
        activity.setBrightnessToSystem();
        // TTS was already stopped above. Here it is exited and released, and its listener is
        // cleared last.
        if (ttsController != null) {
            ttsController.exit();
            ttsController.release();
            ttsController.setListener((com.torbedor.iReader.read.Tts.TtsListener) null);
        }

        if (null != ideaManager) {
            ideaManager.release(currentChapterId);
        }
        ideaManager = null;
        ideaListener = null;

        // Clearing the handler reference stops the book from posting to this destroyed fragment.
        if (book != null) {
            book.setHandlerRef((WeakReference) null);
        }

        // Any exception from unregistering is ignored, so the rest of the teardown still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(ideaActionReceiver);
        } catch (Exception e) {

        }
        com.torbedor.iReader.core.fee.FeeManager.getInstance().release();

        if (adView != null) {
            adView.onDestroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press restarts the screen-on timer.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }
        // In immersive mode, a back press while this window is showing dismisses it and consumes
        // the event. finish() then runs 100 ms later on the handler, not inside this dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && mControl.isShowing(900000000) && isImmersive2()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);

            // 沉浸式下后退键不给子view处理
            getHandler().postDelayed(new Runnable() {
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
                    BookBrowserFragment.this.finish();
                }
            }, 100);
            return true;

        } else {
            // While the guide is showing, back dismisses it and every other key is swallowed.
            if (guideHelper != null && guideHelper.isShowing()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    guideHelper.dismiss();
                    return true;
                }

                if ((ttsController.isPlaying() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
                        .getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP))
                        || (guideHelper != null && guideHelper.isShowing())) {
                    return true;
                }
            }
            // The control gets the key before the default dispatch; a true result ends dispatch
            // here.
            if (mControl.dispathKey(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handlers are tried in a fixed order: gallery, auto scroll, ad popup, then audio. The
        // first one to claim the key wins.
        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }
        if (autoScrollView != null && autoScrollView.onKey(keyCode, event)) {
            return true;
        }
        if (mAdPopup != null && mAdPopup.onKeyDown(keyCode, event)) {
            return true;
        }

        if (audioView != null && audioView.isAudioPlaying() && audioView.onVolumeKeyDown(keyCode, event)) {
            return true;
        }

        // The web window and common window branches consume any key, not only back. The bottom bar
        // branch reacts only to back.
        if (webWindow != null && webWindow.canGoBack() == true) {
            webWindow.goBack();
        } else if (commonWindow != null && commonWindow.isShown()) {
            BookCityWindowManager.getInstance().handleKey(
                    KeyEvent.KEYCODE_BACK, commonWindow);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bottomBar != null && bottomBar.isShowing()) {
            bottomBar.dismissView();
        } else {
            // The listener is called with a null view.
            if (keyListener != null && keyListener.onKey(null, keyCode, event) == true) {
                return true;
            }

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_SEARCH:
                    // Search opens only when no other window is showing, and the key still goes to
                    // super.
                    if (mControl.hasShowWindow() == false) {
                        openSearchWindow();
                    }
                    break;

            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The ad popup sees key-up before the shared key listener.
        if (mAdPopup != null && (mAdPopup.onKeyUp(keyCode, event))) {
            return true;
        }

        if (keyListener != null && keyListener.onKey(null, keyCode, event) == true) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The Y of every down event is stored in fontScale, and any touch restarts the
            // screen-on timer.
            fontScale = ev.getY();
            activity.restScreenOn();
        }

        // If message 8000 is still queued when the finger lifts, it is dropped and the highlight
        // selection is cleared.
        if (ev.getAction() == MotionEvent.ACTION_UP && getHandler() != null
                && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            clearHighlightSelection();
        }

        // The highlight view gets a copy of the event while showing; normal dispatch still
        // follows.
        if (viewHighLight != null && viewHighLight.isShowing()) {
            viewHighLight.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9:
                applyConfig();
                initViewListeners();
                dictTestMode = true;
                bookView.requestRender();
                if (themeWindow != null) {
                    themeWindow.resetCurrentTheme();
                    WindowReadFont windowReadFont = (WindowReadFont) mControl
                            .getWindow(900000001);
                    if (windowReadFont != null) {
                        windowReadFont.changeThemeSelected(themeWindow.getCustomSummary());
                    }
                }
                break;
            case 17:
            // Unlike request 9, these also close the navigation bar when no window is open and
            // request a new layout.
            case 18:
                applyConfig();
                closeNavigationBarIfNoWindow();
                initViewListeners();
                dictTestMode = true;
                bookView.requestRender();
                bookView.requestLayout();
                break;
            case 4096:
                if (resultCode == Activity.RESULT_CANCELED) {
                    layoutCore.onStopAutoScroll();
                    // Message 627 is sent only once, because hasUrl is cleared right after.
                    if (hasUrl && isAutoScrollEnabled) {
                        getHandler().sendEmptyMessage(627);
                        hasUrl = false;
                    }
                    ttsController.stop(BID.TTSStopBy.fee, true);
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                    // A cancel during download always ends the reader, except for a special
                    // serialized epub. Without a download, only non-serialized books close.
                    if (isDownloading) {
                        isDownloading = false;
                        drmChapterId = -1;

                        if (isSpecialBook() && isSerializedEpub) {
                            return;
                        }

                        finish();
                        return;
                    }
                    if (!isSerializedEpub) {
                        finish();
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
                        requestChapPackDownload();
                    }
                    if (isDownloading && !isSpecialBook()) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    // This must run before the flags are reset below, because it reads the current
                    // download state and chapter id.
                    handleDrmFailure(isDownloading, drmChapterId);
                    if (data != null && data.getBooleanExtra("from_login", false)) {
                        buyPack(0);
                    }
                    if (dialogHelper != null) {
                        SyncManager.getInstance().sync(getBookIdStr(), getChapPackFeeConfig());
                    }
                }
                isDownloading = false;
                drmChapterId = -1;

                isAutoScrollEnabled = true;
                break;

            case 8451:
                layoutCore.onStopAutoScroll();
                // An OK result during download sends message 413 and returns early. That leaves
                // isDownloading set and skips applySystemBarMode().
                if (isDownloading) {
                    if (Activity.RESULT_OK == resultCode) {
                        getHandler().sendEmptyMessage(413);
                        return;
                    }
                    isDownloading = false;
                    drmChapterId = -1;
                    if (isSpecialBook() && isSerializedEpub) {
                        return;
                    }
                    finish();
                    return;
                }
                break;
            case 8457:
                if (Activity.RESULT_OK == resultCode && data != null && data.getStringExtra("gift") != null) {
                    try {
                        String gift = data.getStringExtra("gift");
                        // optInt and optString return 0 or "" for missing keys. Malformed gift
                        // JSON is dropped silently.
                        JSONObject jsonObject = new JSONObject(gift);
                        DanMuData danMu = new DanMuData();
                        danMu.giftId = jsonObject.optInt("gift_id");
                        danMu.image = jsonObject.optString("image");
                        danMu.userName = jsonObject.optString("user_name");
                        danMu.userNick = jsonObject.optString("user_nick");
                        danMu.commentStyle = jsonObject.optInt("comment_style");
                        danMu.defaultComment = jsonObject.optString("default_comment");
                        danMu.giftName = jsonObject.optString("gift_name");
                        danMu.arc = jsonObject.optInt("arc");
                        handleDanMu(danMu);
                    } catch (Exception e) {

                    }
                }
                break;

            case 28672:
                if (Activity.RESULT_OK == resultCode && ideaDialog != null && ideaDialog.isShowing()) {
                    // Retry happens only if the dialog is still showing and marked needRetry.
                    if (ideaDialog.needRetry) {
                        ideaDialog.retry();
                    }
                }
                break;

            case 36866:
                if (Activity.RESULT_OK == resultCode) {
                    changeUpdateNotifyState();
                }
                break;
        }
        // This checks the result code alone, for any request code, and needs a non-null book. For
        // example, mBookID 1024 gives a posid of "1024_pos_" followed by the read position.
        if (resultCode == 8449) {
            ArrayMap<String, String> map = DeviceInfor.getBaseParams(getActivity());
            map.put("p1", Account.getInstance().getUserKey());
            map.put("user", Account.getInstance().getUserName());
            map.put("type", String.valueOf(1));
            map.put("adid", adId);
            map.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapterIndex());
            com.torbedor.ad.AdManager.getInstance().onAdEvent(getActivity(), 4, map);
        }
        // Runs after every result except the early returns above.
        applySystemBarMode();
    }

    /**
     * Uses the same tests as the shelf-prompt branch in finish(), except for the addedToShelf
     * check; keep the two in step.
     */
    private boolean isCloudBookPending() {
        BookItem dbItem = null;
        if (book != null && book.getBookItem() != null) {
            dbItem = DBAdapter.getInstance().queryBookIDWithoutPath(book.getBookItem().mBookID, book.getBookItem().mFile);
        }
        boolean isOnlineBook = isCloudBook && book != null && book.isCloudFile();
        if (isOnlineBook && !isSwitchingBook && dbItem == null) {
            BookItem item = book == null ? null : book.getBookItem();
            String bookPath = item == null ? String.valueOf(hashCode()) : item.mFile;
            boolean isDownloadKey = com.torbedor.iReader.core.ebk3.Ebk3Manager2.getInstance().hasDownloadKey(bookPath);
            return !com.torbedor.iReader.core.ebk3.ReaderEventController.getInstance().isPending()
                    && !isDownloadKey
                    && !ConfigMgr.getInstance().mBakDBBookOpening;
        }
        return false;
    }

    @Override
    public void finish() {
        boolean isOnlineBook = false;
        try {
            if (ttsController != null) {
                ttsController.exit();
            }
            // Exit goes ahead only if the core is absent, the book finished opening, or forceExit
            // is set, and confirmExitWithDownloadTask() is false. Otherwise this call does nothing apart from
            // stopping TTS.
            if ((layoutCore == null || layoutCore.isBookOpened() || forceExit) && !confirmExitWithDownloadTask()) {
                DownloadManager.getInstance().cancelAll();
                if (isCloudBook && book != null && book.isCloudFile()) {
                    isOnlineBook = true;
                }
                BookItem item = book == null ? null : book.getBookItem();
                // When there is no book item, the fragment's hash code is used as the key, so
                // hasDownloadKey() still receives a non-null path.
                String bookPath = item == null ? String.valueOf(hashCode()) : item.mFile;
                boolean isDownloadKey = com.torbedor.iReader.core.ebk3.Ebk3Manager2.getInstance().hasDownloadKey(bookPath);
                // For a cloud book that is not being switched, a pending reader event is used up
                // once and the exit continues. Without a download key, an existing database record
                // for the book is deleted. If there is no record and the book has not been added
                // to the shelf, the shelf dialog is shown and the reader stays open.
                if (isOnlineBook && !isSwitchingBook) {
                    if (com.torbedor.iReader.core.ebk3.ReaderEventController.getInstance().isPending()) {
                        com.torbedor.iReader.core.ebk3.ReaderEventController.getInstance().setPending(false);
                    } else if (!isDownloadKey) {
                        BookItem cloudBook = null;
                        if (item != null) {
                            cloudBook = DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
                        }
                        if (cloudBook != null) {
                            DBAdapter.getInstance().deleteBook(cloudBook.mID);
                        } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !addedToShelf) {
                            showAddToShelfDialog();
                            return;
                        }
                    }
                }
                if (BookBrowserPresenter.sCache != null) {
                    BookBrowserPresenter.sCache.clear();
                }
                exitReader();
            }
        } catch (Exception e) {
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    private void exitReader() {
        APP.clearBookStatus();
        // Everything in this try is best effort. Any exception, including one from a null book, is
        // only logged. The caches below are still cleared and the activity still finishes.
        try {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            String bookId = String.valueOf(book.getBookItem().mBookID);
            // For resource type 1, bid is the resource id and cid is the book id. Otherwise cid is
            // the chapter index at the current layout position.
            if (book.getBookItem().mResourceType == 1) {
                map.put("bid", String.valueOf(book.getBookItem().mResourceId));
                map.put("cid", bookId);
            } else {
                map.put("bid", bookId);
                map.put("cid",
                        String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", map);

            if (ExperienceOpenBookManager.getInstance().isExperienceMode()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(),
                        book.getBookItem(), isDragging);
            }

            isSwitchingBook = false;
            isCloudBook = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (book != null) {
                book.setReadPercent(0F, 0F);
                // The read percent is reset and the pending open is cancelled before the core is
                // closed further down.
                layoutCore.cancelOpen();

                if (book instanceof com.torbedor.iReader.read.Book.EpubBook) {
                    com.torbedor.iReader.read.Book.EpubBook epubBook = (com.torbedor.iReader.read.Book.EpubBook) book;
                    epubBook.cancelImageDownload();
                    epubBook.stopChapterDownload();
                }
            }

            if (highLighter != null) {
                highLighter.recycle();
            }

            if (layoutCore != null) {
                layoutCore.close();
            }

            // Result 4 is set only when neither first-load flag is raised, so a failed open keeps
            // the result written by failOpenWithDetail().
            if (!isFirstLoad2 && !isFirstLoad3) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isReadOver());
                setResult(4, intent);
                getActivity().setResult(4, intent);
                isFirstLoad2 = false;
            }
            BookItem bookItem = book.getBookItem();
            readrecord.DeviceRecordManager.getInstance().record(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            com.torbedor.iReader.core.ebk3.Ebk3Manager2.getInstance().removeKey(bookItem.mFile);
            if (bottomBar != null) {
                bottomBar.cancelLoad();
            }
            if (APP.mBookShelfHandler != null) {
                com.torbedor.iReader.bookshelf.item.BookShelfAnimBean mBookShelfAnimBean = new com.torbedor.iReader.bookshelf.item.BookShelfAnimBean();
                mBookShelfAnimBean.resourceType = bookItem.mResourceType;
                mBookShelfAnimBean.filePath = bookItem.mFile;
                mBookShelfAnimBean.coverPath = bookItem.mCoverPath;
                mBookShelfAnimBean.type = bookItem.mType;
                mBookShelfAnimBean.name = bookItem.mName;
                mBookShelfAnimBean.bookId = bookItem.mBookID;
                mBookShelfAnimBean.isFolder = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);
                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = mBookShelfAnimBean;
                APP.mBookShelfHandler.sendMessage(msg);
            }
            if (readWidget != null) {
                readWidget.finish();
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        BookBrowserPresenter.sReadOrders.clear();

        DownloadManager.getInstance().cancelAll();

        BookBrowserPresenter.sCache.clear();

        getActivity().finish();
        // The exit animation is applied after finish(), as overridePendingTransition requires.
        Util.overridePendingTransition(getActivity(), 0,
                com.torbedor.iReader.R.anim.anim_book_read_out);
    }

    private void failOpenWithCode(int error) {
        failOpen(error, null);
    }

    private void failOpen(int error, String errorMsg) {
        failOpenWithDetail(error, errorMsg, "");
    }

    private void failOpenWithDetail(int error, String errorMsg, String msg) {
        // First-load failures report result code 0; any later failure reports 4, the same code
        // exitReader() uses for a normal close.
        int resultCode = isFirstLoad2 ? 0 : 4;

        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", error);
        intent.putExtra("OpenFailMessage", errorMsg);
        setResult(resultCode, intent);

        openFailInfo.index = error;
        openFailInfo.text = errorMsg;

        // Setting isFirstLoad3 makes exitReader() skip its own setResult(4), so the failure code
        // and message stored in this intent stay the activity's result.
        isFirstLoad3 = true;
        // A book that failed to open never becomes opened, so finish() is told to leave anyway.
        forceExit = true;
        reportOpenFailure(msg);
    }

    private void reportOpenFailure(String msg) {
        // Index 0 means no failure was recorded, so nothing is reported, logged as an event or
        // toasted.
        if (openFailInfo == null || openFailInfo.index == 0) {
            return;
        }

        ZLError errorException;

        int errorCode = openFailInfo.index;
        String errorMsg = openFailInfo.text;
        switch (errorCode) {
            case 1:
            case 9:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail);
                if (!isOpenCancelled && BookFileChecker.shouldReport(bookPath)) {
                    ArrayMap<String, String> original = new ArrayMap<String, String>();
                    original.put("book_id", getBookIdStr());
                    original.put("bookPath", bookPath);

                    if (isSpecialBook()) {
                        errorException = layoutCore.getLastError();
                        original.put("serialized_epub_mark", String.valueOf(1));
                        original.put("chapter_id", String.valueOf(core
                                .getPositionChapIndex(layoutCore.getPosition()) + 1)); // 错误章节从1开始计算
                    } else {
                        errorException = layoutCore.getOpenError();
                    }
                    if (errorException != null && errorException.code > 0) {
                        // Error 408 only marks the book for re-download; it sends no error report.
                        if (errorException.code == 408) {
                            APP.setReDownloadBookItem(book.getBookItem());
                        } else {
                            original.put("scene_reason_code", String.valueOf(errorException.code));
                            String zlerror = errorException.toString();
                            if (isSpecialBook()) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("getLastError=");
                                sb.append(zlerror);
                                sb.append(" ; getOpenError=");
                                sb.append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                                zlerror = sb.toString();
                            }

                            StringBuilder sb = new StringBuilder();
                            sb.append(msg == null ? "" : msg).append(zlerror);
                            original.put("error_msg", sb.toString());
                            // Scene reason is "6" for open error 1 and "7" for open error 9.
                            // Serialized epubs go to their own reporter; everything else goes to
                            // the open-book report.
                            original.put("scene_reason", errorCode == 1 ? "6" : "7");
                            original.put("isOpenBook", isSerializedEpub ? "0" : "1");
                            if (isSerializedEpub) {
                                ChapFeeTracker.getInstance().report(original);
                            } else {
                                com.torbedor.report.ReportManager.report(ReportField.OPEN_BOOK, original);
                            }
                        }
                    }
                }
                break;

            case 2:
            case 3:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail);
                break;

            case 4:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_nosupport);
                break;

            case 6:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_net_invalid);
                break;

            case 7:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_no_timestamp);
                break;

            case 8:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_invalid);
                break;

            case 10:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_net_error);
                break;

            // Keeps a message supplied by the caller and falls back to the expired-rights text
            // only when it is empty.
            case 20704:
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_expired);
                }
                break;

            // Code 20706 keeps whatever message was passed in; if that is null or empty, no toast
            // is shown.
            case 20706:
                break;

            case 20707:
                errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail_drm_usr_invalid);
                break;

            default:
                if (isSpecialBook() && isSerializedEpub) {
                    errorMsg = getString(com.torbedor.iReader.R.string.chapter_accept_fail);
                } else {
                    errorMsg = getString(com.torbedor.iReader.R.string.tip_openbook_fail);
                }
                break;
        }

        ArrayMap<String, String> data = new ArrayMap<String, String>();
        data.put("reason", String.valueOf(errorCode));
        data.put("bookid", bookId);
        data.put("bookname", bookPath);
        BEvent.event("open_error", data);

        if (!TextUtils.isEmpty(errorMsg)) {
            APP.showToast(errorMsg);
        }
    }
    private Time time = new Time();

    /**
     * Forwards key events from the reading view to the native layout core.
     */
    class ReadKeyListener implements View.OnKeyListener {
        ReadKeyListener() {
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
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown, returning false for the volume keys leaves them unconsumed,
            // so they fall through to default handling instead of reaching the layout core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                }
            }
            // Converts the Android key code and action into the native codes before passing them
            // on; the core's return value decides whether the event is consumed.
            int key = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(key, action);
        }
    }

    /**
     * Asks whether to add the book to the shelf before leaving, then restores the back layout 200
     * ms later.
     */
    private void showAddToShelfDialog() {
        String message = APP.getString(R.string.wether_add_shelf);
        // Uses the alternate prompt text when a reading pendant is shown.
        if (readWidget != null && readWidget.isHaveReadingPendant()) {
            message = APP.getString(R.string.wether_add_shelf_hava_readingpendant);
        }
        APP.showDialog(APP.getString(R.string.add_to_bookshelf), message, new IDefaultFooterListener() {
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
            public void onEvent(int what, Object msg) {
                BookItem item = null;
                // && binds tighter than ||, so what == 1 is handled only for a special book that
                // is not a serialized EPUB; in every other case it is ignored and the reader stays
                // open.
                if (what != 1 || isSpecialBook() && !isSerializedEpub) {
                    switch (what) {
                        case 1:
                        case 12:
                        case 13:
                            // item stays null when no book is open; addToShelf still receives it,
                            // but the shelf add and sync below are skipped.
                            if (book != null) {
                                item = book.getBookItem();
                            }
                            ReadBook.addToShelf(item);
                            if (item != null) {
                                BookShelfManager.getInstance().addBook(item.mBookID);
                                BookShelfSyncer.getInstance().syncBook(item.mBookID);
                            }
                            break;
                        // Logs a confirm click on the add-to-shelf window with the current book ID
                        // as the page key.
                        case 11:
                            ArrayMap<String, String> param = new ArrayMap<>();
                            param.put("page_type", "reading");
                            param.put("page_key", String.valueOf(book.getBookItem().mBookID));
                            param.put("cli_res_type", "confirm");
                            param.put("block_type", "window");
                            param.put("block_name", "加入书架弹窗");
                            BEvent.clickEvent(param, true, null);
                            break;
                        default:
                            break;
                    }

                    // Runs for every event that passes the check above, including codes the switch
                    // does not list, so each of them closes the reader.
                    exitReader();
                }
            }
        }, null);
        getHandler().postDelayed(new Runnable() {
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
                // Checked because menuPresenter may still be unset when the delayed task runs.
                if (menuPresenter != null) {
                    menuPresenter.restoreBackLayout();
                }
            }
        }, 200L);
    }

    class EventKeys {
        static final String LOCATION_KEY = "location";
        static final String DATA_KEY = "data";
        static final String CALLBACK_KEY = "callback";
        static final String BEFORE_CLOSE_KEY = "before_close";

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
     * taskUrl must be the download URL as a String. Cancelling stops auto scroll and tells the
     * engine the chapter failed.
     */
    class DownloadCancelListener implements APP.CancelListener {
        DownloadCancelListener() {
        }

        @Override
        public void onCancel(Object taskUrl) {
            Ebk3Manager.getInstance().cancelDownload((String) taskUrl);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
    private boolean isSwitchingChapter;
    private String chapterTitle;
    private String launchSource;
    private boolean isMenuShowing;
    private boolean isCatalogReady;
    private View.OnKeyListener onKeyListener;
    private boolean isAdInserted;
    private LayoutInflater inflater;
    private String lastChapterName;
    private boolean isAutoScrolling;
    private float touchDownY;
    private boolean isLongPressing;
    private boolean isTouchMoved;
    private boolean isPaused;
    public String openSource = "";
    boolean isGuideShown = false;

    /**
     * Returns true for every code handled here, including early returns.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = true;
        switch (msg.what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                // Only a download started through 413 resets its state here and may close the
                // book. Otherwise the toast is all that happens.
                if (this.isDownloading) {
                    this.isDownloading = false;
                    this.drmChapterId = -1;
                    // The book closes unless it is a special book that is also a serialized epub.
                    if (!isSpecialBook() || !this.isSerializedEpub) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer, and the value 1 marks the catalog as finished.
                this.book.getBookItem().mBookOverStatus = (Integer) msg.obj;
                this.layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111:
                try {
                    // For special books, msg.obj is the chapter file path. A missing file closes a
                    // non-serialized book, while a serialized epub only reports the failure to the
                    // engine.
                    if (isSpecialBook()) {
                        String chapPathName = (String) msg.obj;
                        if (!StringUtil.isEmpty(chapPathName) && FILE.isExist(chapPathName)) {
                            this.layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!this.isSerializedEpub) {
                            failOpenWithDetail(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            this.layoutCore.onStopAutoScroll();
                            this.layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        // For other books, currentPage holds the chapter id whose download is
                        // awaited (set by 362). A finish for any other chapter breaks out at once,
                        // so it skips reloadFeeChapter and hideProgressDialog.
                        int chapId = PATH.getChapIDByChapPathName((String) msg.obj);
                        if (chapId != this.currentPage) {
                            break;
                        }
                        // Cleared to -1 so that a second finish message for the same chapter is
                        // ignored.
                        this.currentPage = -1;
                        String filePath = PATH.getChapPathName(this.book.getBookItem().mBookID, chapId);
                        LOG.E("LOG", "append chap:" + filePath);
                        ZLError error = new ZLError();
                        boolean isOpen = this.layoutCore.appendChap(filePath, this.book.getBookItem().mType, error);
                        this.layoutCore.notifyDownLoadChapFinish(isOpen);
                        // A failed append is reported only when the checker accepts this book
                        // path, and never for error code 205.
                        if (BookFileChecker.shouldReport(this.bookPath) && !isOpen && error.code != 205) {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("book_id", getBookIdStr());
                            params.put("bookPath", this.bookPath);
                            // If a ".error" copy of the chapter file exists, the report points at
                            // that copy instead.
                            if (FILE.isExist(filePath + ".error")) {
                                filePath = filePath + ".error";
                            }
                            params.put("chapPath", filePath);
                            params.put("scene_reason_code", String.valueOf(error.code));
                            params.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            params.put("scene_reason", String.valueOf(4));
                            ReportManager.report(ReportField.OPEN_BOOK, params);
                        }
                    }
                    reloadFeeChapter(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112: {
                int chapId = PATH.getChapIDByChapPathName((String) msg.obj);
                // A failure for the awaited chapter shows a toast and clears the wait. A failure
                // for any other chapter posts 118, which this handler consumes without action. The
                // engine is told of the failure either way.
                if (chapId == this.currentPage) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    this.currentPage = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                this.layoutCore.notifyDownLoadChapFinish(false);
                break;
            }
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            // These codes are consumed with no action, so they never reach the base handler.
            case 117:
            case 118:
            case 363:
            case 450:
            case 1000:
            case 90039:
            case 90040:
            case 90059:
            case 90060:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DOWNLOAD_INFO download_info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                // Progress is shown only for the chapter file of the last request, whose path ends
                // with "<bookId>/c-<lastRequestCode>.zycp", and only when it is over 150000 bytes.
                // That also keeps the divisor at 1500 or more. Percent is curr / (total / 100) in
                // integer math: 50000 of 200000 gives 50000 / 2000 = 25.
                if (this.lastRequestCode > 0) {
                    String tag = this.bookId + "/c-" + this.lastRequestCode + ".zycp";
                    if (!(download_info == null || TextUtils.isEmpty(download_info.filePathName)
                        || !download_info.filePathName.endsWith(tag) || download_info.fileTotalSize <= 150000)) {
                        if (download_info.downloadStatus == 1 || download_info.downloadStatus == 4) {
                            APP.showProgressDialog(
                                "\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 " + download_info.fileCurrSize / (download_info.fileTotalSize / 100) + "% ");
                        }
                    }
                }
                if (this.bottomBar != null) {
                    this.bottomBar.refreshItem(download_info.filePathName);
                    break;
                }
                break;
            }
            case 122:
                if (this.bottomBar != null) {
                    this.bottomBar.notifyDataChanged();
                    break;
                }
                break;
            case 123:
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj) + getResources().getString(R.string.download_complete));
                break;
            case 124:
                if (this.bottomBar != null) {
                    this.bottomBar.refreshItem((String) msg.obj);
                    break;
                }
                break;
            case 141:
                if (fillCatalog()) {
                    insertChapPageAdv();
                    // The catalog is flagged as updated only when msg.obj is Boolean true.
                    if (msg.obj != null && (msg.obj instanceof Boolean) && ((Boolean) msg.obj).booleanValue()) {
                        this.layoutCore.setCatalogUpdated();
                        break;
                    }
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                this.currentPage = -1;
                break;
            case 300:
                this.layoutCore.onRefreshPage(false);
                break;
            case 309:
                if (!(this.highLighter == null || this.book == null)) {
                    this.highLighter.setBookMarks(this.book.getBookMarkList());
                }
                break;
            case 361:
                Ebk3Manager.getInstance().startDownload(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                // currentPage is set to the chapter being fetched so that 111, 112 and 250 can
                // match its result.
                int bookID = this.book.getBookItem().mBookID;
                int chapID = ((Integer) msg.obj).intValue();
                PATH.getChapPathName(bookID, chapID);
                this.currentPage = chapID;
                Ebk3Manager.getInstance().setDownloadMode(bookID, 1);
                // Any running download of this chapter is cancelled before the new one starts.
                Ebk3Manager.getInstance().cancelDownload(PATH.getChapPathName(bookID, chapID));
                String taskId = Ebk3Manager.getInstance().startDownload(bookID, chapID, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), taskId);
                break;
            }
            case 405:
                hideProgressDialog();
                if (!isSpecialBook() || !this.isSerializedEpub) {
                    finish();
                }
                break;
            case 406:
                hideProgressDialog();
                if (!isSpecialBook() || !this.isSerializedEpub) {
                    finish();
                }
                break;
            case 410:
                this.book.refresh();
                break;
            case 411:
                this.layoutCore.reloadChapterPatchItem(false);
                scheduleRefresh();
                break;
            case 413: {
                if (isFinishing()) {
                    return true;
                }
                if (this.book == null || this.book.getBookItem() == null) {
                    return true;
                }
                // isDownloading lets a later -119 reset this state and close the book.
                this.isDownloading = true;
                this.hasShownDialog = true;
                int tmpBookId = this.book.getBookItem().mBookID;
                if (isSpecialBook()) {
                    // Special books need a chapter id of 1 or more before a token is requested.
                    if (this.drmChapterId < 1) {
                        return true;
                    }
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new SyncManager.SyncCancelListener() {
                        @Override
                        public void onCancel(Object Obj) {
                            super.onCancel(Obj);
                            if (!BookBrowserFragment.this.isSerializedEpub) {
                                BookBrowserFragment.this.finish();
                            }
                        }
                    }, null);
                    ChapFeeTracker.getInstance().log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + tmpBookId + ",chapter=" + this.drmChapterId);
                    // When the token request ends, the dialog is hidden, and any book that is not
                    // a serialized epub is closed through finishOnAbort.
                    SyncManager.getInstance().requestToken(tmpBookId, this.drmChapterId, new ReadStyleManager() {
                        @Override
                        public void onTaskUpdate(TaskObservable taskObservable, boolean taskFinish, Object data) {
                            APP.hideProgressDialog();
                            if (!BookBrowserFragment.this.isSerializedEpub) {
                                BookBrowserFragment.this.finishOnAbort();
                            }
                        }
                    }, false);
                    break;
                }
                // Books that are not special open through the epub link built from the book id.
                this.linkHandler.openLink(getActivity(), this.book,
                    "iReaderEpub://book?bookid=" + tmpBookId);
                break;
            }
            case 451: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_RestMinder.class);
                if (!(this.book == null || this.book.getBookItem() == null)) {
                    intent.putExtra("bname", this.book.getBookItem().mName);
                    intent.putExtra("bid", this.book.getBookItem().mBookID);
                }
                startActivity(intent);
                // Any pending reminder is removed before a new one is scheduled. A time of 30
                // minutes gives 1800000 ms, and a time of 0 or less schedules none.
                getHandler().removeMessages(451);
                long interval = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (interval > 0) {
                    getHandler().sendEmptyMessageDelayed(451, interval * 60000);
                    break;
                }
                break;
            }
            case 600:
                BookCityWindowManager.getInstance().setWebCallback(this.webCallback);
                // The fee screen opens while TTS is running, or while the fragment is active with
                // the book view enabled. Otherwise the pending fee is cancelled.
                if (this.ttsController.isRunning() || (!isStoped() && this.bookView.isEnabled())) {
                    if (this.ttsController.isRunning()) {
                        this.ttsController.setInterrupted(false);
                        this.ttsController.pause();
                        this.ttsController.setInterrupted(true);
                    }
                    Intent intent1 = new Intent(getActivity(), ActivityFee.class);
                    intent1.putExtra("start_from", 1);
                    startActivityForResult(intent1, 4096);
                    // The book view stays disabled until the fee screen (request 4096) returns.
                    this.bookView.setEnabled(false);
                    if (!(this.bottomBar == null || this.bottomBar.orderView == null)) {
                        this.bottomBar.orderView.setEnabled(false);
                    }
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelPendingFee();
                }
                APP.hideProgressDialog();
                break;
            case 607:
                this.isSwitchingBook = true;
                break;
            case 627:
                // With no position or no network the message is consumed without hiding the
                // progress dialog. Every other path breaks, so nothing runs into 1141.
                if (TextUtils.isEmpty(this.currentPosition)) {
                    return true;
                } else if (Device.getNetType() == -1) {
                    return true;
                } else {
                    // The re-fee screen opens only while the fragment is active and the book view
                    // is enabled. Otherwise the pending fee is cancelled.
                    if (isStoped() || !this.bookView.isEnabled()) {
                        FeeManager.getInstance().cancelPendingFee();
                    } else {
                        Intent intent2 = new Intent(getActivity(), ActivityReFee.class);
                        intent2.putExtra("url", this.currentPosition);
                        startActivityForResult(intent2, 4097);
                        this.bookView.setEnabled(false);
                        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                    }
                    APP.hideProgressDialog();
                    break;
                }
            case 1141:
                // Serialized epubs hide the dialog before the finishing check, so it is hidden
                // even when the fragment is closing.
                if (this.isSerializedEpub) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                if (this.isOpenRetry) {
                    hideProgressDialog();
                    finishOnAbort();
                } else if (this.isSerializedEpub) {
                    // Book status is 1 when the serialized catalog is complete and 0 when it is
                    // not, and the engine gets the same flag.
                    if (fillCatalog2()) {
                        insertChapPageAdv();
                        boolean serializedEpubCatalogFinished = ((CacheCheckableBook) this.book).isCatalogComplete();
                        if (!(this.book.getBookItem() == null)) {
                            this.book.getBookItem().mBookOverStatus = serializedEpubCatalogFinished ? 1 : 0;
                        }
                        this.layoutCore.setCatalogStatus(serializedEpubCatalogFinished);
                        this.layoutCore.setCatalogUpdated();
                    }
                    showCloudProgressSync();
                }
                if (this.dialogHelper != null) {
                    // Zero width and height are passed when the root view is not present.
                    this.dialogHelper.update(this.mControl, this.book, this.layoutCore, this.configChanger.getRenderConfig(),
                        this.rootView != null ? this.rootView.getWidth() : 0, this.rootView != null ? this.rootView.getHeight() : 0);
                    break;
                }
                break;
            case 2000:
                if (msg.obj == null) {
                    return true;
                }
                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                // Only line select mode adds a highlight, in the stored color. The selection is
                // cleared in every mode.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        this.book.addHighlight((String) null, color);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                clearHighlightSelection();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                if (this.layoutCore == null) {
                    return true;
                }
                // The engine's highlight items are cleared first, and then the book's highlights
                // are reloaded.
                this.layoutCore.clearHighlightItems();
                this.book.reloadHighlights();
                if (this.mControl != null && this.layoutCore.isBookOpened()) {
                    resetHighlightView(true);
                }
                if (this.ideaManager != null) {
                    this.ideaManager.refresh();
                }
                showCloudProgressSync();
                break;
            case 7007:
                if (this.viewHighLight != null && msg.obj != null && (msg.obj instanceof TwoPointF)) {
                    this.viewHighLight.setPoints((TwoPointF) msg.obj, msg.arg1);
                }
                break;
            case 7008:
                if (this.viewHighLight != null) {
                    this.viewHighLight.invalidate();
                    break;
                }
                break;
            case 7009:
                logVisibilityChange(msg.arg1 == 1);
                break;
            case 8000:
                addHighLightView();
                break;
            case 8001:
                removeHighLightView();
                break;
            case 10101:
                String filename = (String) msg.obj;
                handleResourcePath(filename, false, true);
                break;
            case 10102:
                filename = (String) msg.obj;
                handleResourcePath(filename, true, false);
                break;
            case 90001:
                refreshBookState();
                break;
            case 90002:
                closeTxtView();
                break;
            case 90003:
                exitReading(false);
                break;
            case 90004:
                try {
                    finishOnAbort();
                    break;
                } catch (Throwable e3) {
                    e3.printStackTrace();
                    break;
                }
            case 90005:
                exitReading(true);
                break;
            case 90006:
                showFirstPageTip();
                break;
            case 90007:
                onReachBookEnd(false);
                break;
            case 90008:
                onReachBookEnd(true);
                break;
            case 90009:
                // A chapter is loaded on demand only for serialized epubs or when fontSize is at
                // most 2. Anything else fails the open with code 9 and closes.
                if (this.isSerializedEpub || this.fontSize <= 2) {
                    loadChapterByTurn(msg.arg1, msg.arg2);
                    break;
                }
                failOpenWithDetail(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                finish();
                break;
            case 90010:
                loadChapterByScroll(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                openBookmarkMenu(msg.arg1);
                break;
            case 90014:
                showAutoScroll();
                break;
            case 90016:
                if (!isSpecialBook()) {
                    loadBookInBackground(msg.arg1);
                }
                break;
            case 90017:
                enableScreenOn();
                break;
            case 90018:
                stopAutoRead();
                break;
            case 90019:
                adjustAutoScrollSpeed(-1);
                break;
            case 90020:
                adjustAutoScrollSpeed(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                onHighLightClick(msg.arg1);
                break;
            case 90024: {
                // The index passed on is 1-based: it is msg.obj's x plus 1 when present, else the
                // current chapter plus 1. For example, x = 0 gives 1.
                int chapterIndex = msg.obj != null ? ((JNIMessageInts) msg.obj).x + 1 : this.layoutCore.getChapIndexCur() + 1;
                onActionRectClick(msg.arg1, msg.arg2, chapterIndex, this.highlightRect);
                break;
            }
            case 90025:
                showActionPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90026:
                handleBookMessage((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showAudioPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90029:
                showVideoPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90030:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, this.highlightRect, false);
                break;
            case 90031:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, this.highlightRect, true);
                break;
            case 90032:
                handleImageMessage((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90034:
                notifyDividePageProgress(msg.arg1);
                break;
            case 90035:
                refreshInfobarAndFonts();
                break;
            case 90036: {
                JNIMessageInts messageInts = (JNIMessageInts) msg.obj;
                setHighlightRect(msg.arg1, msg.arg2, messageInts.x, messageInts.y);
                break;
            }
            case 90037:
                try {
                    hideAdvPopView();
                    // The ad popup is dismissed before the chapter end is handled. Any throwable
                    // is swallowed.
                    onReachChapterEnd(msg.arg1 == 1);
                    if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                        // The reset button is active only while the position differs from where
                        // the book opened.
                        this.readMenuBar.setResetButtonStatus(!this.book.getPosition().equals(this.book.getInitialPosition()));
                    }
                    if (this.readWidget != null) {
                        this.readWidget.onPaging();
                    }
                    break;
                } catch (Throwable e32) {
                    e32.printStackTrace();
                    break;
                }
            case 90038:
                increaseScrollLongCount();
                break;
            case 90041:
                this.ttsController.stop(BID.TTSStopBy.notRecord, false);
                // The TTS window's timeout is set to 0 before the window is dismissed.
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window != null && (window instanceof WindowReadTTS)) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    this.mControl.dissmiss(900000004);
                    break;
                }
                break;
            case 90042:
                this.ttsController.stop(BID.TTSStopBy.back, true);
                break;
            case 90043:
                this.ttsController.resume();
                break;
            case 90044:
                this.ttsController.pauseByUser();
                break;
            case 90045:
                this.ttsController.setInterrupted(false);
                this.ttsController.pause();
                this.ttsController.setInterrupted(true);
                break;
            case 90046:
                this.ttsController.restart();
                break;
            case 90047:
                this.ttsController.exit(true);
                break;
            case 90048:
                dispatchTtsEvent((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                if (this.guideHelper != null && this.guideHelper.isShowing()) {
                    this.guideHelper.dismiss();
                }
                // This acts as a toggle: a showing TTS window is dismissed, otherwise TTS is
                // shown.
                if (this.mControl.isShowing(900000004)) {
                    this.mControl.dissmiss(900000004);
                    break;
                }
                showTts(0);
                break;
            case 90050:
                loadChapterByTts(msg.arg1, msg.arg2);
                break;
            case 90052:
                if (this.galleryManager != null) {
                    this.galleryManager.showGallery(this.highlightRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (this.galleryManager != null) {
                    this.galleryManager.showGallery(this.highlightRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (this.galleryManager != null) {
                    this.galleryManager.showGallery(this.highlightRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                onChapterAdShow((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                ChapFeeTracker.getInstance().reset();
                // Special books pass the chapter as arg2 + 1. Other books pass the fixed value
                // -9527. The log is reset first so that it holds only this request.
                ChapFeeTracker.getInstance().log("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter=" + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                openChapter(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                requestDrmTimeStamp();
                break;
            case 90058:
                ChapFeeTracker.getInstance().reset();
                // Same chapter rule as 90056: arg2 + 1 for special books, -9527 otherwise.
                ChapFeeTracker.getInstance().log("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter=" + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                reopenChapter(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90062: {
                JNIMessageStrs split = (JNIMessageStrs) msg.obj;
                if (split != null) {
                    // str1 is the key and str2 the value, and a repeated key overwrites the
                    // earlier value.
                    this.extraParams.put(split.str1, split.str2);
                }
                break;
            }
            case 90064:
                showLinkPanel((JNIMessageStrs) msg.obj, this.highlightRect);
                break;
            case 90065:
                onChapterAdClick((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                // Config is reloaded before the render config is built, so the info bar height
                // comes from the stored settings.
                configMgr.load();
                RenderConfig config = configMgr.getReadConfig().buildRenderConfig();
                // the idea popup is centered horizontally and sits just above the info bar
                float left = (this.chapterIndex <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : this.chapterIndex
                    - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                float right = left + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
                float bottom;
                // With no stored position the popup sits on the bottom of the screen, above the
                // status bar when that bar is shown. Example: height 1920 with a 60 px bar gives
                // bottom 1860. With an info bar of 40, top is 1820.
                if (this.lastChapterIndex <= 0) {
                    bottom = DeviceInfor.DisplayHeight(getActivity())
                        - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0);
                } else {
                    bottom = this.lastChapterIndex;
                }
                float top = bottom - config.getInfoBarHeight();
                showIdeaPopup(new Rect((int) left, (int) top, (int) right, (int) bottom), false,
                    this.layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            case 90067: {
                // The resource is first downloaded to the version-0 path. The version is then read
                // from the file, and the file is renamed to the path for that version.
                final int resBookId = msg.arg1;
                int arg2 = msg.arg2;
                String downUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + resBookId;
                final String tmpFilePath = PATH.getSerializedEpubResPathName(resBookId, 0);
                ResDownloadTask downloadTask = new ResDownloadTask(resBookId, downUrl, tmpFilePath);
                DownloadManager.getInstance().addTask(downloadTask, new ReadStyleManager() {
                    @Override
                    public void onTaskUpdate(TaskObservable taskObservable, boolean taskFinish, Object data) {
                        APP.hideProgressDialog();
                        String filePath = "";
                        boolean renameRet = taskFinish;
                        String errMsg = "";
                        if (taskFinish) {
                            // A book that is not a serialized epub is closed when the download
                            // left no file while public resources exist for it.
                            if (!BookBrowserFragment.this.isSerializedEpub && !FILE.isExist(tmpFilePath)
                                && SerializedEpubUtil.hasPublicRes(resBookId)) {
                                BookBrowserFragment.this.finishOnAbort();
                                return;
                            }
                            int version = core.getSerialEpubPubResVersion(tmpFilePath);
                            filePath = PATH.getSerializedEpubResPathName(resBookId, version);
                            // This message is built before the rename, so it shows the state
                            // before the move. The second message, built on failure, shows the
                            // state after it.
                            errMsg = BookBrowserFragment.this.buildRenameErrorInfo(tmpFilePath, filePath, true);
                            renameRet = FILE.rename(tmpFilePath, filePath);
                            // A failed rename still counts as success when the versioned file is
                            // already there.
                            if (!renameRet) {
                                renameRet = FILE.isExist(filePath);
                            }
                            if (renameRet) {
                                if (BookBrowserFragment.this.isSerializedEpub) {
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                } else {
                                    BookBrowserFragment.this.finishOnAbort();
                                }
                            }
                        }
                        if (!renameRet) {
                            StringBuilder testMsg;
                            // On failure a serialized epub stays open and the engine is told the
                            // load failed. Other books report code 9 with the details and close.
                            if (BookBrowserFragment.this.isSerializedEpub) {
                                BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                return;
                            }
                            testMsg = new StringBuilder();
                            testMsg.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=").append(taskFinish);
                            if (taskFinish) {
                                testMsg.append(" \uff1b ").append(Util.testWriteFile());
                                testMsg.append(" \uff1b ").append(errMsg);
                                testMsg.append(" \uff1b ").append(BookBrowserFragment.this.buildRenameErrorInfo(tmpFilePath, filePath, false));
                            } else {
                                testMsg.append(" ; data=");
                                testMsg.append(data == null ? "null" : data.toString());
                            }
                            testMsg.append("::");
                            BookBrowserFragment.this.failOpenWithDetail(9, null, testMsg.toString());
                            BookBrowserFragment.this.finish();
                        }
                    }
                });
                break;
            }
            case 90069:
                if (this.ttsController != null) {
                    this.ttsController.stop(BID.TTSStopBy.notRecord, true);
                    // TTS stops first, and the engine jumps only when arg1 names a different
                    // chapter.
                    if (this.book.getChapterIndex() != msg.arg1) {
                        this.layoutCore.onGotoChap(msg.arg1);
                        break;
                    }
                }
                break;
            case 90070:
                stopAutoScroll();
                // The page turns only when the book's chapter differs from arg1.
                if (this.book.getChapterIndex() != msg.arg1) {
                    this.layoutCore.onNextPage(0, 0);
                    break;
                }
                break;
            case 90071:
                if (msg.obj != null) {
                    if (!(this.book == null || this.book.isLocalBook())) {
                        ReadOrder readOrder = (ReadOrder) msg.obj;
                        // The order is kept only for a non-local book and only when it belongs to
                        // the open book. The key joins the two ids as text: book 123, chapter 45
                        // gives "12345".
                        if (readOrder != null && readOrder.downloadInfo != null && readOrder.downloadInfo.bookId == this.book.getBookItem().mBookID) {
                            String key = String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId;
                            ReadOrder oldOrder = (ReadOrder) BookBrowserPresenter.sReadOrders.get(key);
                            if (oldOrder != null) {
                                BookBrowserPresenter.sReadOrders.remove(oldOrder);
                                // The new order takes over the old order's preview text unless
                                // that text is empty or the load-error marker.
                                if (!(TextUtils.isEmpty(oldOrder.mPreReadValue) || "fee_preview_load_error".equals(oldOrder.mPreReadValue))) {
                                    readOrder.mPreReadValue = oldOrder.mPreReadValue;
                                }
                            }
                            BookBrowserPresenter.sReadOrders.put(String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId, readOrder);
                            if (readOrder.downloadInfo != null && readOrder.chargingInfo != null && readOrder.chargingInfo.price > 0.0F) {
                                // feeUnit still being 0 means no priced order was seen yet. Only
                                // that first priced order reloads the fee chapter with -2.
                                boolean s_hasFeeChap = ((BookBrowserPresenter) this.mPresenter).feeUnit == 0;
                                ((BookBrowserPresenter) this.mPresenter).feeUnit = readOrder.downloadInfo.feeUnit;
                                if (s_hasFeeChap) {
                                    reloadFeeChapter(-2);
                                }
                            }
                            // A free chapter ends here: no preview is loaded and no chapter is
                            // reloaded.
                            if (readOrder.chargingInfo != null && readOrder.chargingInfo.price == 0.0F) {
                                return true;
                            }
                            // With no preview text, the preview is fetched when a URL exists.
                            // Otherwise the chapter is reloaded straight away. isPreReadLoading
                            // records which of the two happened.
                            if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                                if (!TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
                                    ((BookBrowserPresenter) this.mPresenter).isPreReadLoading = true;
                                    ((BookBrowserPresenter) this.mPresenter).loadPreRead(String.valueOf(readOrder.downloadInfo.bookId), readOrder);
                                    break;
                                }
                                ((BookBrowserPresenter) this.mPresenter).isPreReadLoading = false;
                                reloadFeeChapter(readOrder.downloadInfo.chapterId);
                                break;
                            }
                            ((BookBrowserPresenter) this.mPresenter).isPreReadLoading = true;
                            break;
                        }
                    }
                    return true;
                }
                return true;
            case 90072:
                if (!(this.book == null || this.book.isLocalBook())) {
                    int downloadBookId = msg.arg1;
                    if (downloadBookId == this.book.getBookItem().mBookID) {
                        int chapterId = msg.arg2;
                        String key = String.valueOf(downloadBookId) + chapterId;
                        ReadOrder readOrder = (ReadOrder) BookBrowserPresenter.sReadOrders.get(key);
                        // A preview that failed to load is stored as the load-error marker, so
                        // 90071 will not copy it into a later order. An order that already has
                        // preview text is left alone.
                        if (readOrder == null) {
                            ReadOrder errorOrder = new ReadOrder();
                            errorOrder.mPreReadValue = "fee_preview_load_error";
                            BookBrowserPresenter.sReadOrders.put(key, errorOrder);
                            reloadFeeChapter(chapterId);
                        } else if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                            readOrder.mPreReadValue = "fee_preview_load_error";
                            reloadFeeChapter(chapterId);
                        }
                    }
                }
                if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                return true;
            case 90073:
                try {
                    if (!(msg.obj == null || this.book == null || this.book.isLocalBook())) {
                        int chapterId = ((Integer) msg.obj).intValue();
                        reloadFeeChapter(chapterId);
                    }
                    break;
                } catch (Exception e4) {
                    return true;
                }
            case 910034:
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                // The guide is dismissed only when the one showing is type 19.
                if (this.guideHelper != null && this.guideHelper.getGuideType() == 19) {
                    this.guideHelper.dismiss();
                }
                break;
            case 920001:
                // The engine is told the chapter is ready only when no batch order is pending and
                // arg1 is 1. The pending flag is cleared in either case.
                if (!this.batchOrderPending && msg.arg1 == 1) {
                    this.layoutCore.notifyDownLoadChapFinish(true);
                }
                reloadFeeChapter(-1);
                this.batchOrderPending = false;
                break;
            case 920002:
                if (this.isOpenRetry) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                break;
            case 920003:
                // The dialog is skipped while a batch order is pending. Both cases then fall into
                // the 920004 handling.
                if (!this.batchOrderPending) {
                    APP.showProgressDialog(ToastStrings.dealingTip, new SyncManager.SyncCancelListener());
                }
                // falls through
            case 920004:
                if (!this.isSerializedEpub) {
                    finish();
                } else if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                break;
            case 920005:
                if (!this.isSerializedEpub) {
                    String content;
                    if (msg.obj == null) {
                        content = "";
                    } else {
                        content = String.valueOf(msg.obj);
                    }
                    // The failure text is cut to 3000 characters, so a 5000-character message
                    // keeps its first 3000.
                    failOpenWithDetail(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + (content.length() > 3000 ? content.substring(0, 3000) : content));
                    finish();
                } else {
                    this.layoutCore.onStopAutoScroll();
                    this.layoutCore.notifyDownLoadChapFinish(false);
                }
                if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                break;
            case 920008:
                closeNavigationBarIfNoWindow();
                break;
            case 920017:
                showDeleteContentDialog();
                break;
            case 920018:
                handleChapPackFee(msg);
                break;
            default:
                processed = false;
                break;
        }
        // Codes not handled above go to the base handler. Early returns of true skip it entirely.
        if (processed || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

    private boolean bookHasQuestion;

    private boolean isChapterIndex;
    private long startReadTime;
    public boolean isReading;
    public MotionEvent lastTouchEvent = null;
    private boolean isGalleryTouching = false;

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
        layoutCore.setConfigLanguageMode(configRead.mLanguage ? 1 : 0);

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
        highLighter.setBookMarks(book.getBookMarkList());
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
	private boolean isFlagAA = false;
	private boolean isFlagI, isFlagJ;
	/**
	 * 注册TTS状态回调
	 */
	private void initTtsListener() {
		ttsController.setTtsListener(new TtsListener() {
			@Override
			public void onTtsStatusChanged(TTSStatus status) {
				// Pause and Stop both stop the book task; any other status is ignored.
				switch (status){
					case Play:
						// Falls back to the book item's ID when no bookId was set.
						String bookID = TextUtils.isEmpty(bookId) ? String.valueOf(book.getBookItem().mBookID) : bookId;
						String currentId =String.valueOf(getCurrentChapterId());
						bookTaskManager.setBookId(bookID).setChapterId(currentId);
						bookTaskManager.start();
						break;
					case Pause:
					case Stop:
						bookTaskManager.stop();
						break;
				}
			}

			@Override
			public void onTtsShow() {
				if (!mControl.isShowing(900000004)) {
					showTts(1);
				}
			}

			@Override
			public void onTtsHide() {
				if (mControl.isShowing(900000004)) {
					mControl.dissmiss(900000004);
				}
			}

			@Override
			public void onTtsPlayStarted() {
				scheduleRestReminder();

				// This local shadows the bookId field, so the read task always uses the book
				// item's ID, unlike the Play case.
				String bookId = String.valueOf(book.getBookItem().mBookID);
				String currentId =String.valueOf(book.getChapterIndex());
				// The book task is disabled while playback runs so that only the read task counts
				// this time.
				bookTaskManager.setEnable(false);
				readTaskManager.setBookId(bookId).setSource(bookIdText).setChapterId(currentId);
				readTaskManager.start();
			}

			@Override
			public void onTtsPlayStopped() {
				removeRestReminderMessage();

				// Shows the TTS panel only while a book is open and the panel is not already on
				// screen.
				if (isBookOpened && !mControl.isShowing(900000004)) {
					showTts(0);
				}

				String bookId = String.valueOf(book.getBookItem().mBookID);
				String.valueOf(book.getChapterIndex());

				// Playback ended, so the read task stops and the book task starts again with the
				// current book and source.
				readTaskManager.stop();
				bookTaskManager.setBookId(bookId).setSource(bookIdText);
				bookTaskManager.start();

			}

			@Override
			public void onTtsModeChanged(int mode) {
				// The new mode is applied to the config first; the panel text is refreshed only if
				// the panel is showing.
				configChanger.ttsModeTo(mode);
				if (mControl.isShowing(900000004)) {
					AbsWindow tmpWindow = mControl.getWindow(900000004);
					if (tmpWindow != null && tmpWindow instanceof WindowReadTTS) {
						((WindowReadTTS) tmpWindow).setTTSCheckText(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL, ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
					}
				}

			}
			@Override
			public void onTtsTimeout(int timeout) {
				if (mControl.isShowing(900000004)) {
					AbsWindow tmpWindow = mControl.getWindow(900000004);
					if (tmpWindow != null && tmpWindow instanceof WindowReadTTS) {
						((WindowReadTTS) tmpWindow).setTTSTimeout(timeout);
					}
				}
			}
		});
	}

	private void initSearchListener() {
		searcher.setListener(new Searcher.OnSearchListener() {
			// Returns null when no window is registered under this ID or it is not a search
			// window, so the callbacks below do nothing.
			private WindowReadSearch getSearchWindow() {
				AbsWindow window;
				window = mControl.getWindow(800000000);
				if (window instanceof WindowReadSearch)
					return (WindowReadSearch) window;
				else
					return null;
			}
			@Override
			public void onSearchStart() {
				WindowReadSearch w = getSearchWindow();
				if(w!=null)
					w.onSearchStart();
			}
			@Override
			public void onSearchComplete(boolean end, boolean hasNext) {
				WindowReadSearch w = getSearchWindow();
				if (w != null) {
					// At the end of a search, hasNext is passed on; otherwise the window gets a
					// partial result.
					if (end){
						w.onSearchEnd(hasNext);
					}else {
						w.onSearchOK();
					}
				}
			}
			@Override
			public void onSearchChange() {
				WindowReadSearch w = getSearchWindow();
				if(w != null)
					w.onSearchChange();
			}
		});
	}

	private void initViewListeners() {
		if (bookView != null) {
			bookView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so the view's own handling
					// still runs.
					return false;
				}
			});
			keyListener = new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning false leaves key events unconsumed.
					return false;
				}
			};
		}
	}
	@Override
	public void onEpubFontSwitchRefresh(boolean isSwitchOn) {
		// The layout is updated only when it exists, but the click event is still reported.
		if (layoutCore != null) {
			if (book instanceof CacheCheckableBook && book.isCacheCheckable()) {
				layoutCore.setIsMainTextUseSystemFont(isSwitchOn);
			} else {
				layoutCore.setIsMainTextUseSystemFont(isSwitchOn);
			}
		}
		EventMapData data = new EventMapData();
		data.page_type = "font";
		data.cli_res_type = "font_change";
		ArrayMap<String, String> map = new ArrayMap<>();
		// Records whether the switch was turned on or off.
		map.put("type", isSwitchOn ? "open" : "close");
		data.ext = map;
		Util.clickEvent(data);
	}
    public MotionEvent pendingMotionEvent = null;
    private boolean isInited;
    private boolean isAudioExposed;

    private boolean nightMode;
    private boolean isReadStarted;
    private boolean isWindowOpened;
    boolean isMenuShown = false;

    class OpenCancelListener implements APP.CancelListener {

        OpenCancelListener() {
        }

        @Override
        public void onCancel(Object param) {
            // Cancelling the open dialog reports failure code 2 and closes the activity.
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    public void showReadMenu() {
        // Does nothing until the layout core has an opened book.
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }

        // No menu is opened while a guide is showing.
        if (guideHelper != null && guideHelper.isShowing()) {
            return;
        }

        // 延迟显示引导
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0) {
                    if (layoutCore.isCurtPageSupportWriteIdea()) {
                        boolean needShowGuide = GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001);
                        if (needShowGuide) {
                            if (guideHelper == null) {
                                guideHelper = new GuideHelper();
                            }
                            guideHelper.showGuide(getActivity(), contentLayout, "guide_idea_menu_bottom");
                        }
                    }
                }
            }
        }, 200);

        hideAdvPopView();
        // 检查是否可以关闭菜单，优先关闭菜单。
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }

        // When the menu cannot be opened, opening goes ahead only if window 900000004 is showing.
        // That window is dismissed first.
        if (!mControl.canOpenMenu()) {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }

        SystemBarUtil.openNavigationBar(getActivity());
        boolean isEnableImmersive = isImmersive2();
        // The menu is built in a posted task, delayed 100 ms when immersive mode is on and run at
        // once otherwise. The close and open checks are repeated inside because the menu state can
        // change between posting and running.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }
                if (!mControl.canOpenMenu()) {
                    if (!mControl.isShowing(900000004)) {
                        return;
                    }
                    mControl.dissmiss(900000004);
                }
                // Gifting can be on only for EPUB books that have it enabled.
                boolean isGiftSwitchOn = book instanceof EpubBook && ((EpubBook) book).isGiftEnabled();
                int maxValue = 0;
                int minValue = 0;
                int curProgress = 0;
                // Progress values are copied from the previous menu bar into the new one, so the
                // bar keeps its range across openings. On the first opening all three stay 0.
                if (readMenuBar != null) {
                    maxValue = readMenuBar.mMaxValue;
                    minValue = readMenuBar.mMinValue;
                    curProgress = readMenuBar.mCurProgress;
                }
                readMenuBar = new ReadMenu_Bar(getActivity(), book.getBookItem().mBookID, layoutCore.isCurtPageSupportWriteIdea(), isGiftSwitchOn);
                readMenuBar.setProgress(maxValue, minValue, curProgress);
                readMenuBar.isImmersive = isEnableImmersive;
                // The add-to-shelf button shows only if the book was not added during this session
                // and isCloudBookPending is true.
                readMenuBar.setAddBkVisible(!addedToShelf && isCloudBookPending());
                // Night mode is taken from the theme name prefix, not from a separate flag.
                nightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
                readMenuBar.setNightCheck(nightMode);
                readMenuBar.setListenerBright(new ListenerBright() {
                    @Override
                    public void onSwitchSys(boolean autoBrightness) {
                        configChanger.enableAutoBrightness(autoBrightness);
                        // Reads the config after enableAutoBrightness, so the branch follows the
                        // value just set.
                        if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness) {
                            activity.setBrightnessToSystem();
                            ArrayMap<String, String> params3 = new ArrayMap<>();
                            params3.put("tg", "1");
                            BEvent.event("bkmu0703", params3);
                        } else {
                            activity.setBrightnessToConfig();
                            ArrayMap<String, String> params4 = new ArrayMap<>();
                            params4.put("tg", "0");
                            BEvent.event("bkmu0703", params4);
                        }
                    }

                    @Override
                    public void onSwitchNight(boolean isCheckNight) {
                        configChanger.enableNightMode(isCheckNight, book.isLocalBook());
                        ArrayMap<String, String> params2 = new ArrayMap<>();
                        params2.put("tg", isCheckNight ? "1" : "0");
                        BEvent.event("bkmu0701", params2);
                    }

                    @Override
                    public void onChangeBright(float value) {

                    }
                });
                readMenuBar.setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
                    @Override
                    public void menuOpen(int height) {
                        // Opening the menu clears isLayoutReady.
                        if (isLayoutReady) {
                            isLayoutReady = false;
                        }
                    }

                    @Override
                    public void menuClose(int height) {

                    }
                });

                setupReadMenu(readMenuBar);

                LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                // With the system bar hidden by config, it is shown while the menu is open and the
                // menu is padded by the header height. onClosed hides it again under the same
                // config check.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                    activity.showSystemStatusBar();
                    readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                }
                readMenuBar.setMenus(IMenu.initReadMenu());
                // The page content is read once, when the menu is built. An idea written later
                // from this menu quotes the page that was shown when the menu opened, not the page
                // current at click time.
                String ideaFrom = layoutCore.getPageContent();
                readMenuBar.setIdeaOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ideas are refused on fee preview pages.
                        if (layoutCore.isHtmlFeePageCur()) {
                            APP.showToast(R.string.book_pre_read_idea);
                            return;
                        }
                        boolean publicAble = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
                        // Syncing is allowed only for books with a positive id.
                        boolean syncEable = book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0;
                        Bundle mBundle = IdeaDialog.createArguments(ideaFrom, "", publicAble, syncEable);
                        addIdeaInfo(mBundle);
                        ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaDialogListener() {
                            @Override
                            public void onSubmit(String text, String from, boolean isPublic) {
                                mControl.dissmiss(900000002);
                                // The idea window is dismissed before saving. The idea text is
                                // always passed to saveIdeaText, but an idea is saved only for
                                // non-empty text.
                                saveIdeaText(text, from, isPublic);

                                if (!TextUtils.isEmpty(text)) {
                                    saveIdea(text, from, isPublic);
                                }
                            }
                        }, mBundle);
                        ideaDialog.show();
                        ArrayMap<String, String> params1 = new ArrayMap<>();
                        params1.put("way", "0");
                        BEvent.event("bkmu_idea", params1);
                        if (mControl.canCloseMenu()) {
                            mControl.dissmiss(900000000);
                        }
                    }
                });
                readMenuBar.setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int tag) {

                    }

                    @Override
                    public void onClosed(int tag) {
                        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
                            activity.hideSystemStatusBar();
                        }

                        // The navigation bar is closed only when window 900000001 is not showing
                        // and the activity is still alive and not finishing.
                        boolean isTagShowing = mControl.isShowing(900000001);
                        if (!isTagShowing && getActivity() != null && !getActivity().isFinishing()) {
                            SystemBarUtil.closeNavigationBar(getActivity());
                        }
                    }
                });
                readMenuBar.setListenerMenuBar(new ListenerMenuBar() {
                    @Override
                    public void onMenuBar(int tag, int item, int x, int y) {
                        switch (item) {
                            case 1: {
                                // back: leave the reader
                                BEvent.event("bkmu01");
                                mControl.dissmiss(tag);
                                // Finishing is delayed 100 ms after the menu is dismissed.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 100);
                                break;
                            }
                            case 2:
                                BEvent.event("bkmu02");
                                openSearchWindow();
                                break;
                            case 3:
                                if (layoutCore.isHtmlFeePageCur()) {
                                    APP.showToast(R.string.book_pre_read_book_mark);
                                    return;
                                }
                                BEvent.event("bkmu03");
                                TaskMgr.getInstance().addFeatureTask(7);
                                // Null and zero arguments refer to the current reading position.
                                // An existing mark there, or a failed add, only shows the failure
                                // toast.
                                if (book.isBookMarkExist(null, 0.0f, 0.0f)) {
                                    APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                } else {
                                    if (book.addBookMark(null, 0.0f, 0.0f)) {
                                        if (highLighter != null) {
                                            highLighter.setBookMarks(book.getBookMarkList());
                                        }

                                        // The page is redrawn so the bookmark shows, except in
                                        // single-page layout under effect mode 3.
                                        if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                            layoutCore.onRefreshPage(false);
                                        }
                                    } else {
                                        APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 4: {
                                BEvent.event("func_more");
                                float density = getResources().getDisplayMetrics().density;
                                int dipVal;
                                // The menu offset depends on screen density: 170 dp at density 1.5
                                // or lower, 150 dp above it. For example, density 1.5 uses 170 dp
                                // and density 2.0 uses 150 dp.
                                if (density <= 1.5) {
                                    dipVal = 170;
                                } else {
                                    dipVal = 150;
                                }
                                int x2 = Util.dipToPixel(APP.getAppContext(), dipVal);
                                ReadMoreMenu menu = new ReadMoreMenu(book);
                                // Marking is offered only for non-local books with mBookOverStatus
                                // 0 and a non-zero id.
                                boolean isMarkAbailable = book != null && !book.isLocalBook() && book.getBookItem().mBookOverStatus == 0 && book.getBookItem().mBookID != 0;
                                boolean isSearchAvailable = true;
                                boolean isDownloadAvailable = true;
                                boolean isBookMarkVisble = true;
                                menu.showMenuTxt(getActivity(), mControl, this, isMarkAbailable, isLoaded, isSearchAvailable, isDownloadAvailable, y, x2, highLighter.currPageIsHasBookMark(), isBookMarkVisble);
                                break;
                            }
                            case 6:
                                mControl.dissmiss(tag);
                                mPresenter.openBookDetail();
                                break;
                            case 8:
                                if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                                    // Clears this book's recent circle count, which the red dot on
                                    // menu 4 reads through getCircleRecentCount.
                                    SPHelper.getInstance().setInt("circle_recent_count" + book.getBookItem().mBookID, 0);
                                }
                                openBbsDelayed();
                                break;
                            case 9:
                                mControl.dissmiss(tag);
                                // When ideas are supported, the user picks how to read from a
                                // dialog. Otherwise TTS starts directly.
                                if (isIdeaSupported()) {
                                    showReadTypeDialog();
                                } else {
                                    startTts();
                                }

                                // The analytics call catches every Throwable, so a missing book
                                // item or a reporting failure cannot stop the menu action.
                                try {
                                    ArrayMap<String, String> mapTts = new ArrayMap<>();
                                    mapTts.put("page_type", "reading");
                                    mapTts.put("page_name", book.getBookItem().mName);
                                    mapTts.put("page_key", bookId);
                                    mapTts.put("cli_res_type", "treader");
                                    mapTts.put("cli_res_name", "真人朗读");
                                    mapTts.put("block_type", "window");
                                    mapTts.put("block_name", "tts弹窗");
                                    BEvent.clickEvent(mapTts, true, null);
                                } catch (Throwable e) {

                                }
                                break;
                            case 10:
                                BEvent.event("check_issues");
                                showCheckIssues(tag);
                                break;
                            case 11:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 12: {
                                ArrayMap<String, String> params2 = new ArrayMap<>();
                                String tempPos = String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal());
                                params2.put("pos", tempPos);
                                params2.put("bid", String.valueOf(book.getBookItem().mBookID));
                                // The chapter index is sent one-based. For example, index 0 is
                                // reported as "1".
                                params2.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                                params2.put("type", "book");
                                BEvent.event("bkReward", params2);
                                // The book id is appended directly after the base reward URL, and
                                // the fixed query parameters follow it.
                                String url = URL.URL_BOOK_REWARD + book.getBookItem().mBookID + "&pk=client_reReward&type=book";
                                UrlRouter.open(getActivity(), url, false, false);//打赏地址
                                break;
                            }
                            case 14: {
                                SPHelper.getInstance().setIdeaSwitch(false);
                                // Hiding ideas only turns off the switch and refreshes. No ideas
                                // are reloaded.
                                scheduleRefresh();
                                ArrayMap<String, String> params7 = new ArrayMap<>();
                                params7.put("tg", "0");
                                BEvent.event("bkmu_hide", params7);
                            }
                            break;
                            case 15: {
                                SPHelper.getInstance().setIdeaSwitch(true);
                                // currentChapterId is already the one-based id that ideas use,
                                // so the current chapter's ideas are loaded.
                                ideaManager.loadIdeas(currentChapterId, ideaListener);
                                scheduleRefresh();
                                ArrayMap<String, String> params8 = new ArrayMap<>();
                                params8.put("tg", "1");
                                BEvent.event("bkmu_hide", params8);
                            }
                            break;
                            case 16: {
                                BEvent.event("bkmu03");
                                TaskMgr.getInstance().addFeatureTask(7);
                                ArrayList<BookMark> currPageBooks = new ArrayList<>();
                                ArrayList<BookMark> bks = highLighter.getBookMarks();
                                for (BookMark bookMark : bks) {
                                    boolean isInPage = layoutCore.isPositionInCurPage(bookMark.mPositon);
                                    if (isInPage) {
                                        currPageBooks.add(bookMark);
                                    }
                                }
                                // Only bookmarks that fall inside the current page are deleted. On
                                // success they are removed from the highlighter's list and synced.
                                // On failure the highlighter reloads the list from the book, so
                                // the display matches what was stored. With no bookmark on the
                                // page, nothing is deleted or refreshed.
                                if (currPageBooks.size() > 0) {
                                    boolean ret = book.deleteBookMarks(currPageBooks);
                                    if (ret) {
                                        highLighter.getBookMarks().removeAll(currPageBooks);
                                        syncBookMarks(currPageBooks);
                                    } else {
                                        highLighter.setBookMarks(book.getBookMarkList());
                                    }

                                    // refresh page.
                                    if ((layoutCore.getcurrentEffectMode() != 3) || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);

                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                            }
                            break;
                            case 18: {
                                // Only the in-memory flag is set here. The next menu built hides
                                // the add-to-shelf button through setAddBkVisible.
                                addedToShelf = true;
                                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));

                                ArrayMap<String, String> eventMap =
                                        new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                                eventMap.put("cli_res_type", "fn_join_bookshelf");
                                PluginRely.clickEvent(eventMap, true, null);
                                break;
                            }
                            case 21:
                                // Without a login, the login page opens and the notification
                                // toggle is not touched.
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(getActivity());
                                    return;
                                }

                                boolean isNotifyOn = PushHelper.isNotifyEnabled();
                                // The permission dialog appears only when notifications are off
                                // and isLoaded is false. In every other case the setting is
                                // toggled.
                                if (!isNotifyOn && !isLoaded) {
                                    showPushPermissionDialog();
                                } else {
                                    changeUpdateNotifyState();
                                }

                                break;
                            case 22:
                                openBookReport();
                                break;
                            case 38:
                                mControl.dissmiss(tag);
                                openSendGiftPage();
                                break;
                            default:
                                break;
                        }
                    }
                });
                readMenuBar.setIWindowMenu(new IWindowMenu() {
                    @Override
                    public void onClickItem(MenuItem item, View view) {
                        if (item == null) {
                            return;
                        }
                        switch (item.mId) {
                            case 1:
                                BEvent.event("bkmu12");
                                showFontWindow();
                                break;
                            case 3:
                                if (book != null && book.getBookItem() != null) {
                                    BehaviorCollector.reportClick("reading", book.getBookItem().mName, bookId, "light", "亮度", "button_bar", "底部按钮栏", null);
                                }
                                showBrightnessWindow();
                                break;
                            case 5:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BEvent.event("bkmu_catalog");
                                        showCatalogWindow(false);
                                    }
                                }, 200);
                                break;
                            case 6:
                                openReaderSetting();
                                break;
                            case 7:
                                toggleScreenOrientation();
                                break;
                            case 9:
                                showTts(0);
                                break;
                            case 14:
                                toggleNightMode();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onLongClickItem(MenuItem item, View view) {

                    }
                });
                readMenuBar.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
                    @Override
                    public void onViewShow(int menuId, View redIcon) {
                        switch (menuId) {
                            case 4: {
                                int count = ReadMoreMenu.getCircleRecentCount(getBookIntId());
                                if (count > 0) {
                                    redIcon.setVisibility(View.VISIBLE);
                                } else {
                                    redIcon.setVisibility(View.GONE);
                                }
                            }
                            break;
                            case 9: {

                                String name = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                                FileDownload fileDownload = FileDownloadManager.getInstance().getTask(name);

                                // 插件的本地版本号
                                float versionOld = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0f);
                                PluginTTs plugin = new PluginTTs("plugin_tts");
                                double version = PluginUtil.getPluginNewestVersion("plugin_tts");
                                // The red dot needs three things: a download task for the plugin,
                                // a stored local version lower than the newest published one, and
                                // the plugin reporting an update. Because the stored version
                                // defaults to 0.0, any positive newest version counts as newer
                                // when nothing has been recorded.
                                if (fileDownload != null && (versionOld < version)
                                        && plugin.hasUpdate(version)) {
                                    redIcon.setVisibility(View.VISIBLE);
                                } else {
                                    redIcon.setVisibility(View.GONE);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
                readMenuBar.setAudioShowClickListener(new PlayTrendsView.AudioShowClickListener() {
                    @Override
                    public void onShow() {
                        // The audio exposure event is sent at most once for the life of this
                        // fragment.
                        if (!isAudioExposed) {
                            Map<String, String> mapExpose = new ArrayMap<>();
                            mapExpose.put("page_type", "reading");
                            mapExpose.put("page_key", getBookIdStr());
                            mapExpose.put("cli_res_type", "expose");
                            mapExpose.put("block_type", "fn_play");
                            BEvent.showEvent(mapExpose, true, null);
                            isAudioExposed = true;
                        }
                    }

                    @Override
                    public void onClick() {
                        Map<String, String> mapClick = new ArrayMap<>();
                        mapClick.put("page_type", "reading");
                        mapClick.put("page_key", getBookIdStr());
                        mapClick.put("cli_res_type", "fn_play");
                        BEvent.clickEvent(mapClick, true, null);
                    }
                });
                // The menu is shown first. The magazine flag and pack-order entry are set on the
                // bar afterwards.
                mControl.show(900000000, readMenuBar);
                readMenuBar.isMagazine(book.getBookItem().mResourceType == 1);
                if (book.getBookItem().mType == 10 || book.getBookItem().mType == 24) {
                    readMenuBar.VISIBLEPackOrder();
                }
                // The gift guide runs 200 ms after the menu appears. It is skipped once the
                // guide_send_gift flag is true, and needs gifting enabled plus either no menu bar
                // or a visible gift entry.
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isGiftSwitchOn = false;
                        if (book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0) {
                            boolean hasShowed = SPHelperTemp.getInstance().getBoolean("guide_send_gift", false);

                            if (!hasShowed) {
                                if (book instanceof EpubBook && ((EpubBook) book).isGiftEnabled()) {
                                    isGiftSwitchOn = true;
                                }
                                if (isGiftSwitchOn && (readMenuBar == null || readMenuBar.isGiftShown())) {
                                    if (guideHelper == null) {
                                        guideHelper = new GuideHelper();
                                    }
                                    guideHelper.showGuide(getActivity(), contentLayout, "guide_send_gift");
                                }
                            }
                        }
                    }
                }, 200);
            }
        }, isEnableImmersive ? 100 : 0);
    }
    private boolean isPauseStop;

    /**
     * Shows the push-permission prompt and reports its exposure, cancel and go-to-settings clicks.
     */
    public void showPushPermissionDialog() {
        AlertDialogController pushDialogController = new AlertDialogController();
        String msg = getString(R.string.warn_push_permission);
        String msgBody = "";

        pushDialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object bundle) {
                // Code 12 is reported as a cancel and code 11 opens settings; any other code does
                // nothing.
                if (eventCode == 12) {
                    if (book != null && book.getBookItem() != null) {
                        ArrayMap<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_name", book.getBookItem().mName);
                        eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));

                        eventMap.put("cli_res_type", "cancel"); //取消
                        eventMap.put("block_type", "window");
                        eventMap.put("block_name", "禁用提示弹窗");
                        eventMap.put("block_id", "");
                        eventMap.put("block_pos", "");
                        PluginRely.clickEvent(eventMap, true, null);
                    }

                } else {
                    if (getActivity() != null && eventCode == 11) {
                        Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                        getActivity().startActivityForResult(intent, 36866);
                        PluginRely.overridePendingTransition();

                        if (book != null && book.getBookItem() != null) {
                            ArrayMap<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_name", book.getBookItem().mName);
                            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));

                            eventMap.put("cli_res_type", "set"); //设置
                            eventMap.put("block_type", "window");
                            eventMap.put("block_name", "禁用提示弹窗");
                            eventMap.put("block_id", "");
                            eventMap.put("block_pos", "");
                            PluginRely.clickEvent(eventMap, true, null);
                        }
                    }
                }
            }
        });
        pushDialogController.showDialog(getActivity(), msg, msgBody, getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);

        // The exposure event is sent once per call, right after the dialog is shown, and only when
        // the book item is known.
        if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", book.getBookItem().mName);
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));

            eventMap.put("cli_res_type", "expose"); //曝光
            eventMap.put("block_type", "window");
            eventMap.put("block_name", "禁用提示弹窗");
            eventMap.put("block_id", "");
            eventMap.put("block_pos", "");
            PluginRely.showEvent(eventMap, true, null);
        }
    }

    /**
     * 切换更新提醒状态
     */
    public void changeUpdateNotifyState() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        // The set flag asks for the opposite of the current state: 1 when reminders are off, 0
        // when they are on, so each call toggles.
        String requestUrl = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (isLoaded ? 0 : 1);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, T paramT, Object... objects) {
                // A null payload becomes the text "null", which fails JSON parsing and ends in the
                // failure toast.
                String data = String.valueOf(paramT);
                switch (eventId) {
                    case 0:
                        // Toasts are posted to the application handler rather than shown directly
                        // from the HTTP callback.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                    case 5:
                        if (data != null) {
                            try {
                                JSONObject result = new JSONObject(data);
                                int code = result.optInt("code");
                                // Only code 0 counts as success; the break below skips the failure
                                // toast. If body is missing, the toast still shows the unchanged
                                // previous state.
                                if (code == 0) {
                                    JSONObject body = result.optJSONObject("body");
                                    if (body != null) {
                                        isLoaded = body.optBoolean("state");
                                        // The server's state is saved locally so
                                        // fetchUpdateNotifyState can fall back to it when offline.
                                        CartoonHelper.saveUpdateNotifyState(bookId, isLoaded);
                                        if (book != null && book.getBookItem() != null) {
                                            reportUpdateNoticeEvent(bookId, book.getBookItem().mName, isLoaded);
                                        }
                                    }
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(isLoaded ? R.string.toast_update_notify_on
                                                    : R.string.toast_update_notify_off);
                                        }
                                    });
                                    break;
                                }
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(false, requestUrl, listener, null);
    }

    private void handleDanMu(DanMuData data) {
    }

    /**
     * Reports a reminder switch, with ext type "open" or "close".
     */
    public static void reportUpdateNoticeEvent(String bookId, String bookName, boolean isOpen) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookName;
        data.page_key = bookId;

        data.cli_res_type = "update_notice";
        ArrayMap<String, String> ext = new ArrayMap<String, String>();
        ext.put("type", isOpen ? "open" : "close");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 获取更新提醒状态
     */
    public void fetchUpdateNotifyState() {
        // 无网络时从本地记录读取
        if (Device.getNetType() == -1) {
            loadSerialNotifyState();
            return;
        }
        String requestUrl = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, T paramT, Object... objects) {
                String data = String.valueOf(paramT);
                switch (eventId) {
                    case 5:
                        if (data != null) {
                            try {
                                JSONObject result = new JSONObject(data);
                                int code = result.optInt("code");
                                // Only a successful reply with a body updates isLoaded; failures
                                // and other events leave it unchanged and show nothing.
                                if (code == 0) {
                                    JSONObject body = result.optJSONObject("body");
                                    if (body != null) {
                                        isLoaded = body.optBoolean("state");
                                    }
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(false, requestUrl, listener, null);
    }

    /**
     * Sets isLoaded from the comma-separated "serialNotify" record; an empty record means off.
     */
    private void loadSerialNotifyState() {
        String spNotify = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtil.isEmpty(spNotify)) {
            isLoaded = false;
            return;
        }
        String[] bookIds = spNotify.split(",");
        if (bookIds.length == 0) {
            isLoaded = false;
            return;
        }
        String userName = Account.getInstance().getUserName();
        // With no user or no book id the state is left as it was, unlike the empty-record cases
        // above, which force it to false.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(bookId))
            return;

        // The local record stores decimal hash codes of bookId + userName, not raw ids, so a match
        // needs the same user as well as the same book. A negative hash is stored with its minus
        // sign, e.g. "-12345".
        int hashcode = (bookId + userName).hashCode();
        for (String id : bookIds) {
            if (id.equals(String.valueOf(hashcode))) {
                isLoaded = true;
                return;
            }
        }
        isLoaded = false;
    }

    /**
     * Shows the reading-mode chooser: type 1 starts speech, type 2 hands off to the real-person
     * reader.
     */
    private void showReadTypeDialog() {
        // A dialog that is already showing is neither rebuilt nor reported again.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog == null) {
                progressDialog = ZYDialog.newDialog(getActivity())
                        .setRootView(new ReadTypeDialogView(getActivity(), new ReadTypeDialogView.OnReadTypeListener() {
                            @Override
                            public void onReadTypeSelected(int type) {
                                switch (type) {
                                    case 1:
                                        // 语音朗读
                                        startTts();
                                        try {
                                            ArrayMap<String, String> params = new ArrayMap<>();

                                            params.put("page_type", "reading");
                                            params.put("page_name", book.getBookItem().mName);
                                            params.put("page_key", bookId);

                                            params.put("cli_res_type", "tts");
                                            params.put("cli_res_name", "语音朗读");

                                            params.put("block_type", "window");
                                            params.put("block_name", "阅读方式弹窗");

                                            BEvent.clickEvent(params, true, null);

                                        } catch (Throwable e) {
                                        }
                                        break;

                                    case 2:
                                        // 真人朗读
                                        if (ListenManager.getInstance().startListen(relation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                                            ttsController.stop(BID.TTSStopBy.notRecord, true);
                                        }
                                        try {
                                            ArrayMap<String, String> params = new ArrayMap<>();

                                            params.put("page_type", "reading");
                                            params.put("page_name", book.getBookItem().mName);
                                            params.put("page_key", bookId);

                                            params.put("cli_res_type", "treader");
                                            params.put("cli_res_name", "真人朗读");

                                            params.put("block_type", "window");
                                            params.put("block_name", "阅读方式弹窗");

                                            BEvent.clickEvent(params, true, null);
                                        } catch (Throwable e) {
                                        }
                                        break;

                                    default:
                                        break;
                                }

                                // The per-book counter is increased for every selection, including
                                // types other than 1 and 2.
                                int clickCount = SPHelper.getInstance().getInt("bookRelation" + bookId, 0);
                                SPHelper.getInstance().setInt("bookRelation" + bookId, clickCount + 1);
                                // The dialog is dropped after a choice, so the next call builds a
                                // new one.
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }))
                        .setGravity(Gravity.CENTER)
                        .create();
            }
            progressDialog.show();

            // Tracking failures, such as a missing book item, are swallowed so they never stop the
            // dialog.
            try {
                ArrayMap<String, String> params = new ArrayMap<>();

                params.put("page_type", "reading");
                params.put("page_name", book.getBookItem().mName);
                params.put("page_key", bookId);

                params.put("cli_res_type", "expose");

                params.put("block_type", "window");
                params.put("block_name", "阅读方式弹窗");

                BEvent.showEvent(params, true, null);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Stores a note for the visible page range, from the minimum to the maximum position.
     */
    private void saveIdea(String commText, String source, boolean isCircle) {
        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = book.getBookItem().mID;
        idea.percent = layoutCore.getPageMaxPercentInChapter();
        // Chapter ids in ideas are one-based, so index 0 is stored as chapter 1.
        idea.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        idea.positionS = layoutCore.getPageMinPosition();
        idea.positionE = layoutCore.getPageMaxPosition();
        // style carries the creation time in milliseconds.
        idea.style = System.currentTimeMillis();
        // With no chapter name, a label is built from the one-based index, e.g. index 4 gives
        // chapter 5.
        idea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) :
                layoutCore.getChapterNameCur();
        idea.remark = commText;
        idea.noteType = isCircle ? 1 : 2;
        // The key joins the page percent and a random UUID, e.g. "0.35_<uuid>", so two ideas on
        // the same page never share it.
        idea.unique = idea.percent + "_" + UUID.randomUUID().toString();
        idea.summary = source;
        ideaManager.addIdea(idea, false, null);
        BehaviorTracker.getInstance().trackIdea(idea);
        // Listeners are told only after the idea is stored and tracked; the info bar is then
        // refreshed before the guide is shown.
        ideaManager.notifyIdeaAdded(idea);
        layoutCore.onRefreshInfobar();
        showCircleGuide(isCircle);
    }

    /**
     * Sends the keys of the given bookmarks for this book to the bookmark sync manager.
     */
    private void syncBookMarks(ArrayList<BookMark> bms) {
        // Books of type 3 or 4 are never synced.
        if (book.getBookItem().mType != 3
                && book.getBookItem().mType != 4) {
            final String unique = BookUniqueHelper.getBookUnique(book.getBookItem());

            // Without a book unique key nothing is synced.
            if (!StringUtil.isEmptyNull(unique)) {
                ArrayList<String> uniques = new ArrayList<>();
                // A null list is treated as empty, so an empty set of mark keys is still sent.
                int size = bms == null ? 0 : bms.size();
                for (int i = 0; i < size; i++) {
                    BookMark bm = bms.get(i);

                    // Each mark key is derived from the book key and the mark's position, so two
                    // marks at one position give the same key.
                    String tmpUnique = BookUniqueHelper.getMarkUnique(unique, bm.mPositon);

                    uniques.add(tmpUnique);
                }
                BookMarkManager.getInstance().syncDelete(1, unique, uniques);
            }
        }
    }

    /**
     * Switches day and night inside the mask transition, then updates highlighter, config, menu
     * bar and brightness.
     */
    private void toggleNightMode() {
        showMaskTransition(new Runnable() {

            @Override
            public void run() {
                // The flag is flipped first; every step below reads the new value.
                nightMode = !nightMode;
                if (highLighter != null) {
                    highLighter.setNightMode(nightMode);
                }

                configChanger.enableNightMode(nightMode, book.isFixedLayout());


                // The menu bar may not exist yet; it is refreshed only when present.
                if (readMenuBar != null) {
                    readMenuBar.refreshWhenNightChanged();
                }
                activity.setBrightnessToConfig();

                ArrayMap<String, String> argsMap = new ArrayMap<>();
                argsMap.put("tg", nightMode ? "1" : "0");
                BEvent.event("bkmu0701", argsMap);

                Map<String, String> params = new ArrayMap<>();
                params.put("bar", "mutil");
                params.put("page_type", "reading");
                params.put("cli_res_type", "switch_day_and_night");
                // The reported mode is read from the global config after enableNightMode has run,
                // so it reflects the applied setting.
                params.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                params.put("book_type", bookIdText);

                BEvent.clickEvent(params, true, null);

                reloadFeeChapter(-2);
            }
        });

    }

    public static boolean sIsOpened;
    public static final String TYPE_DICT = "dict";
    private String filePath;
    private boolean isAutoScrollPending;
    public boolean isOnlyView;
    private long startTime;

    /**
     * Wires up the page-turn window inside the font window. Every listener here reads book,
     * layoutCore and configChanger when it fires, so those must be set before the window is used.
     */
    private void setupReadFontWindow(WindowReadFont configWindow) {

        final WindowReadType win = configWindow.getWindowReadType();
        win.isImmersive = isImmersive2();
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowId) {
            }

            @Override
            public void onClosed(int windowId) {
                // Hides the navigation bar again each time the page-turn window closes.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        win.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag must be an Integer, or this cast throws. The checks run in order
                // and each one returns before the selector, config or engine is touched, so a
                // rejected choice leaves everything unchanged. In landscape with two-page mode on,
                // any effect other than 1 is refused. Effect 3 is refused for vertical layout, the
                // current fee page, and books with scrolling disabled.
                int effect = (Integer) v.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                boolean screenIsH = false;
                Configuration mConfiguration = getResources().getConfiguration();
                if (mConfiguration != null) {
                    screenIsH = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
                if ((effect != 1) && screenIsH && enableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                } else if (effect == 3 && book.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                } else if ((effect == 3) && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                } else if ((effect == 3) && book.isScrollDisabled()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                // The selector and analytics come first, then the config, then the engine is given
                // the effect and reloads its turn effect. A refresh is scheduled last.
                win.setPageItemSelector(v);
                ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                hashMap.put("set", String.valueOf(effect));
                BEvent.event("mu050804", hashMap);
                configChanger.turnBookEffectTo(effect);
                // Read mode follows the effect: 3 maps to Scroll, and every other value maps to
                // Read.
                if (effect == 3) {
                    configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                } else {
                    configChanger.readModeTo(Config_Read.ReadMode.Read);
                }
                layoutCore.setConfigEffectMode(effect);
                layoutCore.reloadTurnEffect();
                scheduleRefresh();
            }
        });
        win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if ("TTS".equals(tag)) {
                    startTts();
                } else if ("AUTO".equals(tag)) {
                    // The fee-page check comes before the window closes, so the window stays open
                    // behind this toast. The later refusals close it first.
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(R.string.book_pre_read_auto_scroll);
                        return;
                    }
                    configWindow.closeWithoutAnimation();
                    if (layoutCore.isTwoPage()) {
                        APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                    } else if (book.isVerticalLayout()) {
                        APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                    } else {
                        // If the analytics call fails, the error is swallowed so that auto scroll
                        // still starts.
                        try {
                            ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                            hashMap.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                            BEvent.event("auto_flip", hashMap);
                        } catch (Exception e) {
                            //吞掉异常
                        }
                        TaskMgr.getInstance().addFeatureTask(11);
                        showAutoScrollTip();
                        layoutCore.onTryStartAutoScroll();
                    }
                } else if ("SCREEN".equals(tag)) {
                    configWindow.closeWithoutAnimation();
                    toggleScreenOrientation();
                } else if ("PROTECT_EYES".equals(tag)) {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    // The logged flag is the state before the toggle: "1" means protection is
                    // being turned on.
                    hashMap.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                    BEvent.event("ep_cartoon", hashMap);
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    // This rereads mProtectEyes after the change call, so the icon and description
                    // show whatever state that call left.
                    if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                        win.setEyeProctectBg(R.drawable.menu_eyes_icon2);
                        Util.setContentDesc(v,"eye_protect/on");
                    } else {
                        win.setEyeProctectBg(R.drawable.menu_eyes_icon1);
                        Util.setContentDesc(v,"eye_protect/off");
                    }

                } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                    // isChecked is the requested new state. The icon and event use it before the
                    // config is changed.
                    boolean isChecked = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                    if (isChecked) {
                        win.setFullScreenNextPage(R.drawable.menu_fullscreen_flip_y);
                        Util.setContentDesc(v,"full_screen_paging/on");
                    } else {
                        win.setFullScreenNextPage(R.drawable.menu_fullscreen_flip);
                        Util.setContentDesc(v,"full_screen_paging/off");
                    }
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("tg", isChecked ? "1" : "0");
                    BEvent.event("mu050813", hashMap);
                    configChanger.enableFullScreenNextPage(isChecked);
                } else if ("SETTING".equals(tag)) {
                    BEvent.event("moreSetup");
                    configWindow.close();
                    openReaderSetting();
                }

            }
        });

        win.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only PROTECT_EYES consumes the long press. Other tags return false, so Android's
                // normal click handling still runs.
                boolean ret = false;
                String tag = (String) v.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    mControl.dissmiss(configWindow.getId());
                    BEvent.event("mu050801");
                    Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                    getActivity().startActivity(intent);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    ret = true;
                }
                return ret;
            }
        });
    }

    private void updateReadTypeWindow(WindowReadType readTypeWindow) {
        boolean isScreenPortrait = activity.isScreenPortrait();
        // The label text depends on the current orientation. The icon is the same in both cases.
        readTypeWindow.setAdjustScreenStatus(isScreenPortrait, R.drawable.menu_screen_icon_h, isScreenPortrait ? APP.getString(R.string.dialog_menu_read_screen_H) : APP.getString(R.string.dialog_menu_read_screen_V));

        // The selector is restored from the saved effect mode, not from the last tap.
        readTypeWindow.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    private void startTts() {
        // TTS is refused on the current fee page, then for a book that disables it. A null book
        // skips the second check.
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
        } else if (book != null && !book.isTtsEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
        } else {
            String filePath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
            FileDownload t = FileDownloadManager.getInstance().getTask(filePath);
            // With the default of 0.0, any positive newest version counts as newer the first time.
            float version = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
            PluginInstaller pluginInstaller = new PluginInstaller("plugin_tts");
            // An installed plugin below version 2.0 always takes the old path, whatever updates
            // exist.
            if (pluginInstaller.isInstall(0.0, false) && pluginInstaller.getCurrVersion() < 2.0) {
                ttsController.startWithOldPlugin();
            } else {
                double newestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
                // The update path needs all three: an existing download task, a stored version
                // older than the newest, and an update reported by the installer. The newest
                // version is stored before starting, so this path is taken once per newest
                // version.
                if (t != null && version < newestVersion && pluginInstaller.hasUpdate(newestVersion)) {
                    SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) newestVersion);
                    ttsController.startWithPluginUpdate();
                } else {
                    ttsController.start();
                }
            }
        }
    }

    private void setupReadMenu(final ReadMenu_Bar readMenu) {

        // Both values are captured once, when the menu is set up. A later change to the position
        // setting only takes effect after setupReadMenu runs again. Each jump records
        // showTimePosition as the last position, so "Reset" returns to where the menu was opened.
        final boolean showPositionByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        readMenu.initWindowReadProgress(layoutCore, showPositionByPage, 0, layoutCore.isTwoPage() ? 2 : 1);
        final String showTimePosition = layoutCore.getPosition();
        readMenu.setListenerChangeSeek(new ViewClickListener() {
            @Override
            public void onChangeSeek(View v, float progress) {
                book.setLastPosition(showTimePosition);
                // In page mode the progress is truncated to a page number. Otherwise it is divided
                // by 10000, so 2500 becomes 0.25.
                if (showPositionByPage) {
                    // 整数
                    book.jumpToPage((int) progress);
                } else {
                    // 除于10000
                    book.jumpToPercent(progress / 10000.0F);
                }
                BEvent.event("bkmu1002");
            }
        });

        readMenu.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int cur, int curChapPageCount, boolean isNextTitlePress, boolean isPreTitlePress) {
                book.setLastPosition(showTimePosition);
                if (book.getBookItem().mType != 10) {
                    boolean isLast = isNextTitlePress;
                    if (isPreTitlePress) { // 章头（首页）
                        book.openPrevChapter();
                    } else if (isLast) {  //章尾（尾页）
                        book.openNextChapter();
                    } else if (showPositionByPage) {
                        // The target is the sum, so cur 12 with a count of -1 jumps to page 11.
                        book.jumpToPage((cur + curChapPageCount));
                    } else {
                        // Outside page mode only the sign of the count matters, and a count of
                        // zero does nothing.
                        if (curChapPageCount > 0) {
                            book.openNextChapter();
                        } else if (curChapPageCount < 0) {
                            book.openPrevChapter();
                        }
                    }
                } else {
                    if (isNextTitlePress) {
                        book.openNextChapter();
                    } else if (isPreTitlePress) {
                        book.openPrevChapter();
                    } else if (showPositionByPage) {
                        book.jumpToPage((cur + curChapPageCount));
                    } else {
                        if (curChapPageCount > 0) {
                            book.openNextChapter();
                        } else if (curChapPageCount < 0) {
                            book.openPrevChapter();
                        }
                    }
                }

            }
        });


        readMenu.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagCommond = (String) v.getTag();
                // The tag must be a non-null String, because equalsIgnoreCase is called on it.
                if (tagCommond.equalsIgnoreCase("Reset")) {
                    String position = book.getLastPosition();
                    // With no saved position, Reset leaves the page where it is.
                    if (position != null) {
                        book.jumpToPosition(position);
                    }
                    updateIdeaEntrance(readMenu);
                } else if (tagCommond.equalsIgnoreCase("Pre")) {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("tg", String.valueOf(0));
                    hashMap.put("cid", String.valueOf(book.getBookItem().mBookID));
                    BEvent.event("bkmu1001", hashMap);
                    // The last position is saved before the chapter check, so Reset still returns
                    // here when there is no earlier chapter.
                    book.setLastPosition(showTimePosition);
                    if (!book.hasPrevChapter()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        book.openPrevChapter();
                    }
                    updateIdeaEntrance(readMenu);
                } else if (tagCommond.equalsIgnoreCase("Next")) {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("tg", String.valueOf(1));
                    hashMap.put("cid", String.valueOf(book.getBookItem().mBookID));
                    BEvent.event("bkmu1001", hashMap);
                    book.setLastPosition(showTimePosition);
                    FeeManager.getInstance().onEvent("CLI_bkmu1001", "ReadMenu");
                    if (!book.hasNextChapter()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        book.openNextChapter();
                    }
                    updateIdeaEntrance(readMenu);
                }
            }
        });

        // The divide-progress callback exists only in page mode and is null otherwise. onEnd sends
        // 99, the same value navigation success sends.
        if (showPositionByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    readMenu.onChangeDivideStatus(99);
                }

                @Override
                public void onChange(int percent) {
                    readMenu.onChangeDivideStatus(percent);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                readMenu.onChangeDivideStatus(99);
            }
        };
    }

    /**
     * INVISIBLE keeps the entrance's space in the layout.
     */
    private void updateIdeaEntrance(ReadMenu_Bar readMenu) {
        boolean isNotCover = layoutCore.isCurtPageSupportWriteIdea();

        readMenu.setIdeaEntranceVisibility(isNotCover ? View.VISIBLE : View.INVISIBLE);
        if (isNotCover) {
            // The guide is offered only for books with a positive ID. It is posted, and support is
            // checked again when it runs, because the page may change in between.
            if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutCore.isCurtPageSupportWriteIdea()) {
                            if (GuideHelper2.shouldShow("guide_idea_menu_bottom", 1001)) {
                                // The helper is created on first use and reused after that.
                                if (guideHelper == null) {
                                    guideHelper = new GuideHelper();
                                }
                                guideHelper.show(getActivity(), contentLayout, "guide_idea_menu_bottom");
                            }
                        }
                    }
                });
            }
        }
    }

    private boolean isExitRenting;
    private boolean isVerticalLayout;
    private boolean isChapterLoading;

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
                                if (summary.themeName
                                        .equalsIgnoreCase("theme_user")) {
                                    showBackgroundThemeWindow();
                                    EventMapData data = new EventMapData();
                                    data.page_type = "reading";
                                    data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                                    data.page_key = getBookIdStr();
                                    data.cli_res_type = "background";
                                    Util.clickEvent(data);
                                } else {
                                    configChanger.themeTo(summary.themeName);
                                    // Themes whose name starts with "theme_bg_yejian" turn night
                                    // mode on. Any other theme records the read style and turns
                                    // night mode off.
                                    if (summary.themeName.startsWith("theme_bg_yejian")) {
                                        // 夜间模式
                                        ConfigMgr.getInstance().getReadConfig()
                                                .changeReadNight(summary.themeName);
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
                                    map.put("val", summary.themeName);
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
                        if (summary.themeName.equalsIgnoreCase("theme_user")) {
                            //切换到用户自定义格式
                            showDistanceWindow(summary);
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            data.page_key = getBookIdStr();
                            data.cli_res_type = "distance";
                            Util.clickEvent(data);
                        } else {
                            configChanger.styleTo(summary.themeName);
                            // Each style has a paired layout. Both are applied, then a single
                            // refresh is scheduled.
                            temp = windowReadFont.getStyle2Layout(summary.themeName);
                            configChanger.layoutTo(temp.themeName, 0, isBookLoaded,
                                    hasBookLoaded());
                            scheduleRefresh();
                            ArrayMap<String, String> evHashMap = new ArrayMap<String, String>();
                            evHashMap.put("val", summary.themeName);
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
                                BookSHUtil.removeView(bgImg);
                                BookSHUtil.removeView(fontImg);
                            }
                        });
                    }
                });
                animator.setDuration(250L);
                animator.start();
            }
        }, 100);
    }

    public static boolean sOpened;

    // Code for dict.
    public static final String DICT_DIR_NAME = "dict";

    private void initBrightnessWindow(final WindowReadBright win) {
        win.isImmersive = isImmersive2();
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // The navigation bar is hidden again each time this window closes.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

        boolean isEnableAuto;
        int mCurrBright;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            isEnableAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            // Brightness is stored as a fraction and shown as a whole percent; the cast truncates,
            // e.g. 0.357 gives 35.
            mCurrBright = (int) (ConfigMgr.getInstance().getReadConfig().mBrightnessForNight * 100);
        } else {
            isEnableAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            mCurrBright = (int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100);
        }
        // The window gets the night or day values, whichever matches the current mode.
        win.init(100, 10, mCurrBright, 1, isEnableAuto);

        // The general night flag follows the read theme name: any theme starting with
        // "theme_bg_yejian" counts as night.
        boolean temp = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(temp);

        // The read style is recorded only for day themes, so a night theme never replaces it.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        win.setListenerBright(new ListenerBright() {
            @Override
            public void onSwitchSys(boolean on) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(on);
                } else {
                    configChanger.enableAutoBrightness(on);
                }
                if (on) {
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
            public void onSwitchNight(boolean on) {
                configChanger.enableNightMode(on, book.isFixedLayout());
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", on ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float b) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider's 0..100 value is divided back to a fraction, e.g. 35 becomes
                    // 0.35.
                    configChanger.neightBrightnessTo(b / 100);
                    // A manual change turns auto brightness off for the current mode. The switch
                    // is then redrawn from the stored flag.
                    configChanger.enableNeightAutoBrightness(false);
                    win.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    configChanger.brightnessTo(b / 100);
                    configChanger.enableAutoBrightness(false);
                    win.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }
                win.setEnableSysBright(false);
                // Marks that the user set brightness by hand in this session.
                brightnessChanged = true;
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("val", String.valueOf(b));
                BEvent.event("bkmu0702", map);
                activity.setBrightnessToConfig();
            }
        });

        win.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayMap<String, String> hashMap = new ArrayMap<>();
                hashMap.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                hashMap.put("pos", "2");
                BEvent.event("mu05080101", hashMap);

                // The stored flag is flipped first; the icon below is then picked from the stored
                // value, not the value shown before the click.
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    win.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    win.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                }
            }
        });

        win.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The menu window closes before the eye protection settings screen opens.
                mControl.dissmiss(win.getId());
                Intent i = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(i);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    //自动滚屏
    private void showAutoScroll() {
        // Auto scroll is paused while this window is open; onClosed resumes it only when the
        // closing window is this one.
        layoutCore.onSuspendAutoScroll();
        final WindowAutoScroll win = new WindowAutoScroll(getActivity().getApplicationContext());
        autoScrollWindow = win;
        // The slider runs opposite to the stored speed: progress = 101 - speed, so speed 1 shows
        // as 100 and speed 100 shows as 1.
        win.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        win.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeSpeed(int progress, int action) {
                // The same formula turns progress back into speed, e.g. progress 80 gives speed
                // 21.
                final int speed = 101 - progress;
                configChanger.autoScrollSpeedTo(speed);
                layoutCore.setConfigScrollSpeed(speed);
                // Only action 1 (speed up) or -1 (slow down) is reported; any other action just
                // applies the new speed.
                if (action == 1 || action == -1) {
                    if (book != null && book.getBookItem() != null) {
                        BehaviorCollector.reportClick("reading", book.getBookItem().mName, book.getBookItem().mBookID + "",
                                action == 1 ? "add" : "reduce", action == 1 ? "加速" : "减速",
                                "window", "自动翻页弹窗",
                                null);
                    }
                }
            }

            @Override
            public void changeScrollStatus(boolean isStart) {
                layoutCore.onStopAutoScroll();
                win.close();
                // Analytics failures are swallowed so they cannot disturb stopping the scroll.
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> hashMap = new ArrayMap<>();
                    hashMap.put("tg", String.valueOf(0));
                    hashMap.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", hashMap);
                } catch (Exception e) {

                }
            }
        });
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowID) {

            }

            @Override
            public void onClosed(int windowID) {
                // autoScrollWindow is cleared for any closed id, but scrolling resumes only for
                // this window's id.
                if (win.getId() == windowID) {
                    layoutCore.onResumeAutoScroll();
                }
                autoScrollWindow = null;
            }
        });
        final SharedPreferences ini = APP.getAppContext().getSharedPreferences("ReadSetting",
                APP.getPreferenceMode());
        win.setAutoScrollListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles between modes 0 and 1; any stored nonzero mode becomes 0.
                int now = ini.getInt("AutoScrollMode", 0) == 0 ? 1 : 0;
                ArrayMap<String, String> map = new ArrayMap<>();
                // The event sends "2" for mode 0 and "1" for mode 1.
                map.put("set", now == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);
                configChanger.autoScrollEffectTo(now);
                layoutCore.setConfigScrollMode(now);
                layoutCore.reloadScrollEffect();
                win.setAotoScrollText(now);
                mControl.dissmiss(win.getId());
            }
        });
        mControl.show(900000001, win);
        win.setAotoScrollText(ini.getInt("AutoScrollMode", 0));
    }

    /**
     * 展示Tts窗口
     */
    private void showTts(final int type) {
        ArrayMap<String, String> hashmap = new ArrayMap<>();
        hashmap.put("tg", String.valueOf(type));
        BEvent.event("bkmu1302", hashmap);// 弹出tts菜单

        // Notifications are off only around this pause, so pausing for the menu does not report a
        // state change; they are turned back on right after.
        if (ttsController.isStatus(TTSStatus.Play)) {
            ttsController.setStateNotify(false);
            ttsController.pause();
            ttsController.setStateNotify(true);
        }
        ConfigMgr cmgr = ConfigMgr.getInstance();
        Config_Read readConfig = cmgr.getReadConfig();
        // Any nonzero stored TTS mode is shown as mode 1.
        int mode = readConfig.mTTSMode != 0 ? 1 : 0;
        final WindowReadTTS win = new WindowReadTTS(getActivity().getApplicationContext());
        bottomWindow = win;
        if (isBookOpened) {
            win.showRelationTing();
        }
        win.setListener(new ListenerTTS() {

            @Override
            public void onReadToTing() {
                // TTS stops only if listening actually started, so a failed start leaves reading
                // aloud running. The chapter index is sent plus one, e.g. index 4 is sent as 5.
                if (ListenManager.getInstance().startListen(relation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                    ttsController.stop(BID.TTSStopBy.notRecord, true);
                }
                // 900000004 is the id this TTS window is shown under below.
                mControl.dissmiss(900000004);

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("bid", "" + bookId);
                BEvent.event("read_to_ting", map);
            }

            @Override
            public void onExit() {
                ttsController.stop(BID.TTSStopBy.menu, true);
                // Closing is posted to the handler so it runs after this callback returns, not
                // inside the window's own listener.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        win.close();
                    }
                });
            }

            @Override
            public void onChangeVoice(int mode, String voice, String modeName) {
                // Mode 0 saves a local voice and mode 1 an online one. Any other mode saves
                // nothing but still switches the voice and logs the online event.
                if (mode == 0) {
                    configChanger.ttsVoiceLocalTo(voice);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(modeName);
                } else if (mode == 1) {
                    configChanger.ttsVoiceOnlineTo(voice);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(modeName);
                }
                ttsController.changeVoice(voice);
                ArrayMap<String, String> hashmapMode = new ArrayMap<>();
                hashmapMode.put("val", modeName);
                BEvent.event(mode == 0 ? "bkmu13020101" : "bkmu130202", hashmapMode);
            }

            @Override
            public void onChangeSpeed(int value) {
                configChanger.ttsSpeedTo(value);
                ttsController.changeSpeed(value);
            }

            @Override
            public boolean onChangeMode(int value, final String name) {
                // Switching to mode 1 is refused when Device.getNetType() returns -1; false tells
                // the caller nothing was saved.
                if (value == 1 && Device.getNetType() == -1) {
                    APP.showToast(R.string.tts_tip_auto_switch_local);
                    return false;
                } else {
                    configChanger.ttsModeTo(value);
                    ttsController.changeMode(value);
                    return true;
                }
            }

            @Override
            public void onShowTimeout() {
                //应用层弹窗
                WindowReadTTSTimeOut timeoutWindow = new WindowReadTTSTimeOut(getActivity());
                timeoutWindow.init(ttsController.getTimeout());
                timeoutWindow.setListener(new ListenerTTSTimeout() {

                    @Override
                    public void onChangeTTSTimeout(int newTimeMin) {
                        // The new timeout is stored before the restart so the restarted timer uses
                        // it; the lock is held only around the restart.
                        ttsController.setTimeout(newTimeMin);
                        ttsController.setTimerLock(true);
                        ttsController.restartTimer();
                        ttsController.setTimerLock(false);
                        win.setTTSTimeout(newTimeMin);
                    }
                });
                mControl.show(900000002, timeoutWindow);
            }
        });
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowID) {

            }

            @Override
            public void onClosed(int windowID) {
                // The timer is restarted only when the window closing is this TTS window.
                if (win.getId() == windowID) {
                    ttsController.restartTimer();
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                bottomWindow = null;
            }
        });
        win.init(readConfig.mTTSSpeed, ttsController.getTimeout(),
                ttsController.getLocalVoices(),
                ttsController.getOnlineVoices(),
                ttsController.getLocalVoiceNames(),
                ttsController.getOnlineVoiceNames(),
                ttsController.getTimeoutOptions());
        mControl.show(900000004, win);
        win.setTTSCheckText(mode, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO);

        // book.getBookItem() may be null here; any failure in this exposure event is swallowed,
        // after the window is already shown.
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", bookId);
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "tts弹窗");
            BEvent.showEvent(map, true, null);
        } catch (Throwable e) {
        }
    }

    private boolean isShowTool;
    private AbsWindow bottomWindowE; // WindowReadBright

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
                book.setLastPosition(showTimePosition);
                if (showPositionByPage) {
                    book.jumpToPage((int) curr);
                } else {
                    // In percent mode the seek value is on a 0–10000 scale: curr 2500 becomes
                    // seekToPercent(0.25). In page mode it is truncated to a page number.
                    book.jumpToPercent(curr / 10000f);
                }
                BEvent.event("bkmu1002", (int) curr);
            }
        });

        win.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int cur, int increase, boolean reachMax, boolean reachMin) {
                book.setLastPosition(showTimePosition);
                // Type 10 differs only when the maximum is reached: it calls openNextChapter
                // instead of gotoNextChapter. The limit checks run before any stepping. In percent
                // mode the buttons step whole chapters, and an increase of 0 does nothing.
                if (book.getBookItem().mType != 10) {
                    if (reachMin) {
                        book.openPrevChapter();
                    } else if (reachMax) {
                        book.openNextChapter();
                    } else {
                        if (showPositionByPage) {
                            book.jumpToPage(cur + increase);
                        } else {
                            if (increase > 0) {
                                book.openNextChapter();
                            } else if (increase < 0) {
                                book.openPrevChapter();
                            }
                        }
                    }
                } else {
                    if (reachMax) {
                        book.openNextChapter();
                    } else if (reachMin) {
                        book.openPrevChapter();
                    } else {
                        if (showPositionByPage) {
                            book.jumpToPage(cur + increase);
                        } else {
                            if (increase > 0) {
                                book.openNextChapter();
                            } else if (increase < 0) {
                                book.openPrevChapter();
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
                    String lastPosition = book.getLastPosition();
                    // Reset does nothing if no position has been saved.
                    if (lastPosition != null) {
                        book.jumpToPosition(lastPosition);
                    }
                } else if (tagCommond.equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    // The position is saved before moving so that Reset can return to it. At the
                    // first or last chapter a toast is shown instead.
                    book.setLastPosition(showTimePosition);
                    if (!book.hasPrevChapter()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        book.openPrevChapter();
                    }
                } else if (tagCommond.equalsIgnoreCase("Next")) {
                    book.setLastPosition(showTimePosition);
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
        final WindowReadBright win = new WindowReadBright(getActivity());
        // The eye protection switch and its long press come from initBrightnessWindow; the
        // settings below replace the rest.
        initBrightnessWindow(win);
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
                restoreStatusBarOnJellyBeanMr2();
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
    private AbsWindow currentWindow;
    private boolean isBookInited;
    private boolean isDestroyed;
    private boolean isNewBookJustOpened;
    private long lastAdttributeTime;
    private boolean isBrightnessChanged;
    private boolean needFinish2 = false;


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
        layoutCore.addCatalogStart(book.getCatalogName(), book.getCatalogVersion());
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
            if (book.isLoaded()) {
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
    private boolean feeForAllChapters = true;
    boolean pendingFlag = false;
    /**
     * Resets per-open state first so flags from an earlier attempt do not carry over.
     */
    private final void openBook2(final int chapIndex) {
        activity.clearCurrActivity();
        drmTokenChapterId = -1;
        isOpenRetry = false;
        isOpenCancelled = false;
        
        // A special book with a cached catalog fills it before openBook. An uncached one fills it
        // only after a successful open, further down. Both paths assume a special book is a
        // CacheCheckableBook.
        if(isSpecialBook())
        {
            if(book.isCached() && fillCatalog2()) {
                insertChapPageAdv();
                layoutCore.setCatalogStatus(((CacheCheckableBook) book).isCatalogComplete());
                if (book.getBookItem() != null) {
                    // mBookOverStatus is 1 for a complete catalog and 0 otherwise, the same flag
                    // the branch below checks.
                    book.getBookItem().mBookOverStatus = ((CacheCheckableBook) book).isCatalogComplete() ? 1 : 0;
                }
            }
        }
        else if(book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1)
        {
            layoutCore.setCatalogStatus(true); 
        }
        
        if(!isSpecialBook() && book.isCached())
        {
            insertChapPageAdv();
        }
        
        boolean ret = (book.openBook());
        feeForAllChapters = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!ret) {
            if (isSpecialBook()) {
                ZLError zlError = layoutCore.getOpenError();
                // For special books these error codes do not fail the open. A progress dialog is
                // shown and the method returns with the open still pending. 601 and 603 also bump
                // fontSize, and 613 marks the open as a retry.
                if (zlError != null && (zlError.code == 601 || zlError.code == 603 || zlError.code == 607
                        || zlError.code == 608 || zlError.code == 609 || zlError.code == 610 || zlError.code == 613)) {
                    if (zlError.code == 601 || zlError.code == 603) {
                        fontSize++;
                    }
                    showProgressDialog(getResources().getString(com.torbedor.iReader.R.string.opening_tip), new APP.CancelListener() {
                        @Override
                        public void onCancel(Object obj) {
                            // isSerializedEpub only becomes true after a successful open, so
                            // cancelling closes the reader only while the open is still pending.
                            if (!isSerializedEpub) {
                                isOpenCancelled = true;
                                DownloadManager.getInstance().cancelAll();
                                finish();
                            }
                        }
                    }, null);
                    if (zlError.code == 613) {
                        isOpenRetry = true;
                    }
                    return;
                }
            }
            // Stays -1 when the engine reports no error, and is written into the failure detail.
            int errType = -1;
            if (layoutCore != null && layoutCore.getOpenError() != null) {
                errType = layoutCore.getOpenError().code;
            }
            failOpenWithDetail(9, null, "on onJNIEventBookOpenSuccess -- getOpenError=" + errType + "::");
            finish();
        }
        else {
            
            if (isSpecialBook() && !book.isCached() && fillCatalog2())
            {
                insertChapPageAdv();
                layoutCore.setCatalogStatus(((CacheCheckableBook) book).isCatalogComplete());
                if (book.getBookItem() != null) {
                    book.getBookItem().mBookOverStatus = ((CacheCheckableBook) book).isCatalogComplete() ? 1 : 0;
                }
            }
            // These limits are static, so they also apply to all later idea loading. Uncached
            // special books load 5 per step, up to 20; all others load 1, up to 4.
            if (isSpecialBook() && !book.isCached()) {
                IdeaLimits.loadLimit = 5;
                IdeaLimits.pageLimit = 5;
                IdeaPageConfig.firstLoadCount = 5;
                IdeaPageConfig.loadCount = 5;
                IdeaPageConfig.maxCount = 20;
            }
            else{
                IdeaLimits.loadLimit = 1;
                IdeaLimits.pageLimit = 1;
                IdeaPageConfig.firstLoadCount = 1;
                IdeaPageConfig.loadCount = 1;
                IdeaPageConfig.maxCount = 4;
            }
            // Converts the engine's zero-based index to the one-based id used for ideas: engine
            // chapter 0 becomes id 1.
            currentChapterId = layoutCore.getChapIndexCur() + 1;
            ideaManager.loadChapterIdeas(currentChapterId, ideaListener);
            
            gotoChapter(book.getChapterIndex());

            loadCloudProgress();

            initTouchListener();

            initKeyListener();
            
            menuPresenter = new ReadPullMarkHelper(activity, bookView, highLighter, layoutCore, book);
            
            if (book instanceof EpubBook) {
                EpubBook epubBook = (EpubBook) book;
                epubBook.initEpubConfig();
                epubBook.applyLayoutConfig();
            }
            
            // The widget is created once per fragment and reused by later opens. If the proxy
            // returns null, nothing is initialised.
            if (readWidget == null) {
                //创建IReadWidget实例
                readWidget =  ProxyFactory.createProxy(
                        BusinessProxy.class).getReadWidget(getActivity(),contentLayout);
                if (readWidget!=null) {
                    readWidget.initDataManager(String.valueOf(book.getBookItem().mBookID), getCurrentChapterIndex());
                    readWidget.setBookName(book.getBookItem().mName);
                    readWidget.setFileName(bookPath);
                }
            }

            BookItem item = book.getBookItem();
            
            // Falls back to "0" when the book has no item.
            bookId = (item == null) ? "0" : String.valueOf(item.mBookID);
            
            // The cover is fetched only for books with a server id whose cover file is missing.
            if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
                String loadUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                String coverPath = PATH.getCoverPathName(item.mFile);
                VolleyLoader.getInstance().get(loadUrl, coverPath, null);
            }

            if (book.getBookItem().mResourceType == 1) {
                ArrayMap<String, String> pro = new ArrayMap<String, String>();
                pro.put("bid", "" + book.getBookItem().mBookID);
                pro.put("magazingID", "" + book.getBookItem().mResourceId);
                pro.put("src", "" + book.getBookItem().mBookSrc);
                pro.put("bookname", book.getBookItem().mName);

                BEvent.event("bk_magazine", pro);

                bottomBar = new MagazineListPanel(activity, layoutCore, book);

                // Once true, the flag stays set. It checks the preference keyed by resource id
                // first, then the magazine record count. The panel opens by itself only for
                // magazines read before.
                if (!hasMagazineRead) {
                    hasMagazineRead = (SPHelper.getInstance().getInt(String.valueOf(book.getBookItem().mResourceId), 0) != 0);
                }

                if (!hasMagazineRead) {
                    hasMagazineRead = (MagazineManager.getInstance().getRecordCount(book.getBookItem().mResourceId) > 0);
                }

                if (hasMagazineRead) {
                    bottomBar.show();
                }
            }

            // The guide shows until the "guideNew12" flag is set. When it finishes, the read menu
            // opens.
            if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false)) {
                if(guideHelper == null) {
                    guideHelper = new GuideHelper();
                }
                guideHelper.show(getActivity(), "guideNew12");
                guideHelper.setCallback(new GuideHelper.GuideCallback() {
                    @Override
                    public void onGuideFinish(String name) {
                        if ("guideNew12".equals(name)) {
                            showReadMenu();
                        }
                    }
                });
            }
            
            galleryManager = new GalleryManager(activity, layoutCore);

            updateCircleInfo();
            // mChapterIndex is one-based, and 0 means no jump. This runs after gotoChapter and
            // overrides it: a value of 3 moves to engine chapter 2 at offset 0.
            if (mChapterIndex != 0) {
                layoutCore.onGotoPosition(core.createPosition(mChapterIndex - 1, 0, false));
            }
            if (book.getBookItem().mBookID != 0)
                RelationManager.getInstance().request(book.getBookItem().mBookID, 3, 1, relationCallback);

            // Marks a successful open; from now on the opening dialog's cancel no longer closes
            // the reader.
            isSerializedEpub = true;
            
            bookTaskManager.setBookId(bookId);
            readTaskManager.setBookId(bookId);

            String chapterId = String.valueOf(getCurrentChapterId());
            // Only one task manager starts for this chapter, depending on whether TTS is active.
            if (ttsController != null && ttsController.isActive()) {
                bookTaskManager.startTask(chapterId);
            } else {
                readTaskManager.startTask(chapterId);
            }
            
            ArrayMap<String, String> pro = new ArrayMap<String, String>();
            pro.put("page_type", "reading");
            pro.put("page_key", bookId);
            pro.put("cli_res_type", "show");
            BEvent.showEvent(pro, true, null);
            
            // A positive new-chapter count is passed to the engine as the network max chapter
            // index.
            if (book != null && book.getBookItem() != null && book.getBookItem().mNewChapCount > 0) {
                layoutCore.setNetMaxChapterIndex(book.getBookItem().mNewChapCount);
            }
            
            // Update notifications are fetched only for uncached, server-backed books whose status
            // is 0.
            if (book != null && book.getBookItem() != null && !book.isCached() && book.getBookItem().mBookID != 0 && book.getBookItem().mBookOverStatus == 0) {
                fetchUpdateNotifyState();
            }
            
            showDeleteContentDialog();

        }
    }

    /**
     * Returns 0 when no book is loaded.
     */
    private int getCurrentChapterIndex() {
        return book != null ? book.getChapterIndex() : 0;
    }

    private final void showFirstPageTip() {
        ttsController.stop(BID.TTSStopBy.reachEnd, true);
        APP.showToast(com.torbedor.iReader.R.string.tip_already_first_page);
    }

    private final void onReachBookEnd(boolean finished) {
        boolean showTip = true;
        if (!Util.inQuickClick()) {
            boolean showMoreBookTip;
            // TTS state is read before it is stopped below. The dialog is offered only when speech
            // was not playing.
            if (!ttsController.isStatus(TTSStatus.Play)) {
                showMoreBookTip = true;
            } else {
                showMoreBookTip = false;
            }
            ttsController.stop(BID.TTSStopBy.reachEnd, true);
            // End-of-book handling runs only while the book is not yet marked as handled.
            if (!book.isReadEndHandled()) {
                handleBookEnd();
                updateEndState();
                if (!layoutCore.isHtmlFeePageCur()) {
                    // 1 秒内不重复提示
                    boolean result;
                    // The dialog is suppressed within 1000 ms of the last one. With the last at
                    // 10000, 10600 gives 600 and is suppressed, while 11000 gives 1000 and shows.
                    // With -1 the difference is large and never suppresses.
                    if (System.currentTimeMillis() - sLastBookId > 0L && System.currentTimeMillis() - sLastBookId < 1000L) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (showMoreBookTip && !result) {
                        // A finished book shows the dialog without its tip.
                        openMoreFreeBooks(finished ? false : showTip);
                        sLastBookId = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    private void handleBookEnd() {
        book.setReadEndHandled(true);
    }

    private void updateEndState() {
        isShopReadEnd = true;
    }

    private boolean isReadOver() {
        return isShopReadEnd;
    }

    private final void onChapterAdShow(JNIMessageStrs strs, int arg1, int arg2) {
        // Stored even when empty.
        adId = strs.str1;
        if (!TextUtils.isEmpty(strs.str1)) {
            // 章尾插页广告
            if (strs.str1.startsWith("insertTailPageAD:")) {
                int index = "insertTailPageAD:".length();
                String adId = strs.str1.substring(index);
                bookName = adId;
                if (linkHandler != null) {
                    linkHandler.setChapPageAdId(bookName);
                }
                mPresenter.loadAd(chapterEndAdView, adId);
                return;
            }
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            // Type 1 is sent for a show and 2 for a click. posid is bookId, "_pos_", then the
            // chapter index, e.g. 1001_pos_4.
            params.put("type", String.valueOf(1));
            params.put("adid", strs.str1);
            params.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapterIndex());
            AdManager.getInstance().sendEvent(getActivity(), 0, params);
        }
        if (book != null && book.getBookItem() != null) {
            String mName = book.getBookItem().mName;
            String.valueOf(book.getBookItem().mBookID);
        }
    }

    private final void onChapterAdClick(JNIMessageStrs strs, int arg1, int arg2) {
        String advId = strs.str1;
        // Epub books also record clicked ad ids.
        if (book instanceof EpubBook && !TextUtils.isEmpty(advId)) {
            ((EpubBook) book).recordAdId(advId);
        }
        if (!TextUtils.isEmpty(advId)) {
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(2));
            params.put("adid", advId);
            params.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapterIndex());
            AdManager.getInstance().sendEvent(getActivity(), 0, params);
        }
        if (book != null && book.getBookItem() != null) {
            String mName = book.getBookItem().mName;
            String.valueOf(book.getBookItem().mBookID);
        }
    }

    private final void openBookmarkMenu(int style) {
        showReadMenu();

        BEvent.event("bkmu");
    }

    private final void showImagePreview(JNIMessageStrs strs, int nImageHandle, Rect rect, boolean animDrawable) {
        // No image preview on an HTML fee page.
        if(!layoutCore.isHtmlFeePageCur())
        {
            // Copies the rect so the caller's rect is not moved. Below KitKat with the system bar
            // shown, the image is shifted down by the status bar height.
            final Rect rectTemp = new Rect(rect);
            boolean enableChangeNightMode = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && enableChangeNightMode) {
                int statusBarHeight = Util.getStatusBarHeight();
                rectTemp.top += statusBarHeight;
                rectTemp.bottom += statusBarHeight;
            }

            autoScrollView = new BookImagePopup(getActivity(), contentLayout, rectTemp, new PinchImageView.onImageViewStateChangeListener() {
                @Override
                public void onImageViewShow() {
                }

                @Override
                public void onImageViewDismiss() {
                    // Cleared on dismiss so a new preview can be created.
                    autoScrollView = null;
                }

                @Override
                public void onShareShow() {
                }

                @Override
                public void onShareHide() {
                }
            });
            autoScrollView.showImage(layoutCore, strs.str1, strs.str2, animDrawable, false);
        }

    }

    public static boolean sReading;
    public static final String DICT = "dict";
    public static boolean sNeedReload = false;
    private boolean opened;
    public String extraInfo = "";
    private boolean isAdShown = false;
    private boolean specialChecked = false;

    private final void handleBookMessage(JNIMessageStrs msg) {
        if (linkHandler == null || book == null || book.getBookItem() == null) {
            return;
        }

        if (!TextUtils.isEmpty(msg.str1)) {
            int currentChapterIndex = book.getChapterIndex();
            // In effect mode 3 the chapter index comes from currentPage. That is the chapter most
            // recently requested by a load method, not the book's own chapter index.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                currentChapterIndex = currentPage;
            }
            // Named commands return here. Only other non-empty strings fall through to the
            // scheme-prefix dispatch below.
            if ("fee_reload".equals(msg.str1)) {
                mPresenter.reloadChapter(String.valueOf(book.getBookItem().mBookID), currentChapterIndex);
                return;
            } else if ("chapter_order".equals(msg.str1)) {
                loadChapterByTurn(book.getBookItem().mBookID, currentChapterIndex);
                Map<String, String> event = new ArrayMap<>();
                event.put("page_type", "reading");
                event.put("page_name", String.valueOf(book.getBookItem().mName));
                event.put("page_key", String.valueOf(book.getBookItem().mBookID));
                event.put("cli_res_type", "buy_chapter");
                event.put("cli_res_name", "购买本章");
                event.put("block_type", "inset_page");
                event.put("block_name", "章节插页");
                BEvent.clickEvent(event, true, null);
                return;
            } else if ("batch_order".equals(msg.str1)) {
                buyPack(0);
                // The pending batch-order flag is cleared once the batch purchase panel has been
                // shown from the inset page.
                batchOrderPending = false;
                Map<String, String> event = new ArrayMap<>();
                event.put("page_type", "reading");
                event.put("page_name", String.valueOf(book.getBookItem().mName));
                event.put("page_key", String.valueOf(book.getBookItem().mBookID));
                event.put("cli_res_type", "buy_batch");
                event.put("cli_res_name", "批量购买");
                event.put("block_type", "inset_page");
                event.put("block_name", "章节插页");
                BEvent.clickEvent(event, true, null);
                return;
            } else if ("ad_button_href".equals(msg.str1)) {
                if (BookBrowserPresenter.sReadOrders != null && BookBrowserPresenter.sReadOrders.size() > 0) {
                    // Orders are keyed by book ID followed by the 1-based chapter number, joined
                    // as text. For example, book 1234 at chapter index 4 looks up "12345".
                    ReadOrder order = BookBrowserPresenter.sReadOrders.get(String.valueOf(book.getBookItem().mBookID) + (currentChapterIndex + 1));
                    if (order != null && order.mAdInfo != null && !TextUtils.isEmpty(order.mAdInfo.mUrl)) {
                        UrlRouter.open(order.mAdInfo.mUrl, "");
                        return;
                    }
                }
                return;
            }
        }

        if (msg.str1.startsWith("iReaderChapAdv://")) {
            ArrayMap<String, String> args = DeviceInfor.getBaseParams(getActivity());
            args.put("p1", Account.getInstance().getP1());
            args.put("user", Account.getInstance().getUserName());
            args.put("type", String.valueOf(2));
            args.put("adid", adId);
            // Position ID takes the form "<bookId>_pos_<chapIndex>", e.g. "1234_pos_4".
            args.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapterIndex());
            AdManager.getInstance().onAdEvent(getActivity(), 1, args);
            linkHandler.openChapAdAction(getActivity(), msg.str1);
        } else if (msg.str1.startsWith("iReaderGiftSend://1") ||
                msg.str1.startsWith("iReaderGiftSend://2")) {
            linkHandler.openGiftSend(getActivity(), msg.str1,
                    book.getBookItem().mBookID, book.getBookItem().mName, book.getChapterIndex());
        } else if (msg.str1.startsWith("iReaderDianZhan://")) {
            if (book instanceof EpubBook) {
                // likeChapter takes a 1-based chapter ID. The patch item is then reloaded and a
                // refresh scheduled, so the page shows the new like state.
                int chapId = book.getChapterIndex() + 1;
                ((EpubBook) book).likeChapter(chapId);
                layoutCore.reloadChapterPatchItem(false);
                scheduleRefresh();
            }
        } else if (msg.str1.startsWith("iReaderComment://")) {
            openBbsDelayed();
        } else if (msg.str1.startsWith("iReaderAdInsert://")) {
            // Only one page ad is loaded. Later insert links are ignored while one is present.
            if (!hasPageAd) {
                mPresenter.loadAd(pageAdView, msg.str1);
            }
        } else if (msg.str1.startsWith("iReaderAdChapterEnd://")) {
            if (!chapterEndAdShown) {
                mPresenter.loadAd(chapterEndAdView, msg.str1);
            }
        } else {
            linkHandler.openLink(getActivity(), book, msg.str1);
            // The URL is opened first for every other scheme. Video-ad links also report an ad
            // event, with type 1 where chapter ads use type 2.
            if (msg.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
                params.put("p1", Account.getInstance().getP1());
                params.put("user", Account.getInstance().getUserName());
                params.put("type", String.valueOf(1));
                params.put("adid", adId);
                params.put("posid", book.getBookItem().mBookID + "_pos_" + book.getChapterIndex());
                AdManager.getInstance().onAdEvent(getActivity(), 1, params);
            }
        }
    }

    /**
     * A new audio controller is created on each call. onClose drops the reference so a closed
     * player is not reused.
     */
    private final void showAudioPanel(JNIMessageStrs msg, Rect audioRect) {
        audioView = new BookAudioController(getActivity(), contentLayout, book);
        audioView.setListener(new BookAudioController.PlayStateListener() {
            @Override
            public void onPlayStopped() {
                audioView = null;
            }

            @Override
            public void onPlayStarted() {
            }
        });

        audioView.play(msg.str1);
    }

    private final void showVideoPanel(JNIMessageStrs msg, Rect videoRect) {
        // Any existing video popup is dismissed first, so at most one video controller is held in
        // mAdPopup.
        hideAdvPopView();
        mAdPopup = new BookVideoController(getActivity(), book, contentLayout, videoRect);
        mAdPopup.setPlaybackListener(new PageCallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onClose() {
                // Restores the reading pendant that is hidden when playback starts.
                mAdPopup = null;
                if (readWidget != null) {
                    readWidget.showReadingPendantView();
                }
            }

            @Override
            public void onStart() {
            }
        });
        if (readWidget != null) {
            readWidget.hideReadingPendantView();
        }
        mAdPopup.playVideo(msg.str1);
    }

    private final void showActionPanel(JNIMessageStrs msg, Rect actionRect) {
        // A null message is ignored.
        if (msg != null) {
            String url = msg.str1;
            showTaggingViewWithListener(url, actionRect, null);
        }
    }

    private final void showLinkPanel(JNIMessageStrs msg, Rect actionRect) {
        String url = msg.str1;
        showTaggingView(url, actionRect);
    }

    private final void handleImageMessage(JNIMessageStrs msg, Rect imageRect) {

    }

    /**
     * The rect is created on first use and then reused on each call.
     */
    private final void setHighlightRect(int left, int top, int right, int bottom) {
        if (highlightRect == null) {
            highlightRect = new Rect();
        }

        highlightRect.left = left;
        highlightRect.top = top;
        highlightRect.right = right;
        highlightRect.bottom = bottom;
    }

    private final void enableScreenOn() {
        // Forcing screen-on and cancelling the pending off-screen runnable keeps the display lit
        // until screen-on is released.
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
    }

    private final void stopAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();

        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(0));
            // The stored speed is reported inverted as 101 - speed. Speed 100 sends 1 and speed 1
            // sends 100.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            // Analytics failures are swallowed, so auto-read still stops if reporting throws.
            BEvent.event("bkmu08", map);
        } catch (Exception e) {
        }

        // The navigation bar is closed 300 ms after the stop, once the toast and dialog dismissal
        // have run.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private final void dispatchTtsEvent(JNIMessageStrs msg, int dirction, int y) {
        ttsController.handleMessage(msg, dirction, y);
    }

    private final void loadBookInBackground(final int bookId) {
        // A bookId of 0 keeps the book's current ID.
        if (bookId != 0) {
            book.getBookItem().mBookID = bookId;
        }
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, possibly after the fragment has finished. The book
                // and fragment state are re-checked here before syncing.
                if (book != null && !isFinishing()) {
                    book.syncBookInfo(false);
                }
            }
        });

    }

    /**
     * Special books go through turnToChapter. Otherwise a cached chapter file is appended at once,
     * and a missing one is downloaded behind a progress dialog.
     */
    private final void loadChapterByTurn(int bookId, int chapId) {
        if (isSpecialBook()) {
            turnToChapter(bookId, chapId);
            return;
        }

        String chapPathName = PATH.getChapPathName(bookId, chapId);
        if (FILE.isExist(chapPathName)) {
            ZLError error = new ZLError();
            boolean success = layoutCore.appendChap(chapPathName, book.getBookItem().mType, error);
            // The core is always told the outcome of the append, success or not, so it can
            // continue or stop.
            layoutCore.notifyDownLoadChapFinish(success);

            // Append failures are reported only when the checker allows it, and never for error
            // code 205.
            if (BookFileChecker.shouldReport(bookPath) && !success && error.code != 205) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdStr());
                params.put("bookPath", bookPath);
                // If a ".error" copy of the chapter file exists, its path is reported instead of
                // the original.
                params.put("chapPath", FILE.isExist(chapPathName + ".error") ? (chapPathName + ".error") : (chapPathName));
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportManager.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            // Recorded so effect mode 3 resolves to this chapter in handleBookMessage.
            currentPage = chapId;
            // Any existing task for this path is removed before the download is requested again.
            Ebk3Manager.getInstance().removeTask(chapPathName);
            Ebk3Manager.getInstance().download(bookId, chapId, 0);
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new LoadCancelListener(), chapPathName);
        }
    }

    private final void loadChapterByScroll(int bookId, int chapId) {
        LOG.E("LOG", "CHapID:" + chapId);
        if (isSpecialBook()) {
            turnToChapter(bookId, chapId);
            return;
        }

        String chapPathName = PATH.getChapPathName(bookId, chapId);
        if (FILE.isExist(chapPathName)) {
            ZLError error = new ZLError();
            boolean success = layoutCore.appendChap(chapPathName, book.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(success);

            if (BookFileChecker.shouldReport(bookPath) && !success && error.code != 205) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdStr());
                params.put("bookPath", bookPath);
                params.put("chapPath", FILE.isExist(chapPathName + ".error") ? (chapPathName + ".error") : (chapPathName));
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportManager.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            // With no network (type -1), nothing is downloaded. Auto scroll stops and the core
            // gets a failed load.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
            } else {
                currentPage = chapId;
                // The scroll and TTS variants set download mode 1 before downloading; the
                // page-turn variant does not.
                Ebk3Manager.getInstance().setDownloadMode(bookId, 1);
                Ebk3Manager.getInstance().removeTask(chapPathName);
                String filename = Ebk3Manager.getInstance().download(bookId, chapId, 0);
                // The dialog parameter is the file name returned by download. LoadCancelListener
                // receives it back to remove that task.
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new LoadCancelListener(), filename);
            }
        }
    }

    private final void loadChapterByTts(int bookId, int chapId) {
        LOG.E("LOG", "CHapID:" + chapId);

        if (isSpecialBook()) {
            turnToChapter(bookId, chapId);
            return;
        }

        String chapPathName = PATH.getChapPathName(bookId, chapId);
        if (FILE.isExist(chapPathName)) {
            ZLError error = new ZLError();
            boolean success = layoutCore.appendChap(chapPathName, book.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(success);

            if (BookFileChecker.shouldReport(bookPath) && !success && error.code != 205) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdStr());
                params.put("bookPath", bookPath);
                params.put("chapPath", FILE.isExist(chapPathName + ".error") ? (chapPathName + ".error") : (chapPathName));
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportManager.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                // Without network the TTS variant stops reading aloud instead of stopping auto
                // scroll.
                ttsController.stop();
            } else {
                currentPage = chapId;
                Ebk3Manager.getInstance().setDownloadMode(bookId, 1);
                Ebk3Manager.getInstance().removeTask(chapPathName);
                String filename = Ebk3Manager.getInstance().download(bookId, chapId, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new LoadCancelListener(), filename);
            }
        }
    }

    /**
     * Cancel handler for the chapter-loading dialog. Its parameter must be the String path given
     * to showProgressDialog. It removes that download, stops auto scroll and reports a failed load
     * to the core.
     */
    class LoadCancelListener implements APP.CancelListener {
        @Override
        public void onCancel(Object param) {
            Ebk3Manager.getInstance().removeTask((String) param);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }
    private boolean isCoverLoaded;
    private boolean dictInstalled;

    /**
     * chapterID is zero-based here, while the file path, the download, lastRequestCode and the
     * core notice all use chapterID + 1. For example, chapterID 4 looks up and downloads chapter
     * 5. If that chapter file already exists, nothing is downloaded.
     */
    private void turnToChapter(final int bookID, final int chapterID) {
        // 本地有章节内容则直接调用 jni 继续阅读
        String fileName = PATH.getSerializedEpubChapPathName(bookID, chapterID + 1);
        if (FILE.isExist(fileName)) {
            if (!isSerializedEpub) {
                // Non-serialized books leave through finishOnAbort even when the chapter file is
                // present.
                finishOnAbort();
            } else {
                drmErrorTag = "onSerializedEpubJNITurnChap.isExist";
                //通知JNI继续阅读
                onChapterDownloaded(bookID, chapterID + 1, false);
                //刷新
                reloadFeeChapter(chapterID + 1);
            }
            return;
        }
        ChapFeeTracker.getInstance().reset();
        ChapFeeTracker.getInstance().log(
            "chapFee,onSerializedEpubJNITurnChap,bookId=" + bookID + ",chapter=" + (chapterID + 1));
        //下载章节内容
        lastRequestCode = chapterID + 1;
        SyncManager.getInstance().downloadChapter(bookID, chapterID + 1, new ReadStyleManager() {
            @Override
            public void onTaskUpdate(TaskObservable t, boolean success, Object obj) {
                lastRequestCode = -1;
                APP.hideProgressDialog();
                boolean isSuccess = success;
                if (success) {
                    String fileName = PATH.getSerializedEpubChapPathName(bookID, chapterID + 1);
                    // A finished task still counts as failed unless the chapter file is actually
                    // on disk.
                    isSuccess = FILE.isExist(fileName);
                    if (isSuccess) {
                        if (!isSerializedEpub) {
                            finishOnAbort();
                        } else {
                            drmErrorTag = "onSerializedEpubJNITurnChap.chapFee";
                            //通知JNI继续阅读
                            onChapterDownloaded(bookID, chapterID + 1, false);
                            //刷新
                            reloadFeeChapter(chapterID + 1);
                        }
                    }
                }
                // A non-serialized book closes the screen on failure. A serialized EPUB stays
                // open, leaves auto-scroll and tells the core the download failed.
                if (!isSuccess) {
                    if (!isSerializedEpub) {
                        if (!isOpenCancelled) {
                            String msg = "on onSerializedEpubJNITurnChap -- taskFinish=" + success;
                            if (!success) {
                                msg += ", data=" + (obj == null ? "null" : obj.toString());
                            }
                            failOpenWithDetail(9, null, msg + "::");
                        }
                        finish();
                    } else {
                        APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                        //退出自动翻页状态
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                }
            }
        }, false);
        // The dialog is shown after the download is queued. Cancelling it sets isOpenCancelled,
        // which keeps the later failure of a non-serialized book from being reported.
        showProgressDialog(ToastStrings.openingTip, new SyncManager.SyncCancelListener() {
            @Override
            public void onCancel(Object param) {
                isOpenCancelled = true;
                super.onCancel(param);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
                lastRequestCode = -1;
            }
        }, null);
    }

    public final void gotoChapter(int chapId) {
        book.gotoChapter(chapId);
    }

    private final void openChapter(int bookID, int chapterID) {
        openChapterWithDrm(bookID, chapterID, false);
    }

    private final void reopenChapter(int bookID, int chapterID) {
        openChapterWithDrm(bookID, chapterID, true);
    }

    /**
     * @param isTokenExpire 是否是token失效引起的重新加载
     */
    private final void openChapterWithDrm(final int bookID, final int chapterID, final boolean isTokenExpire) {
        if (isSerializedEpub) {
            // Reset on every attempt so a cancel from an earlier attempt does not suppress this
            // attempt's failure report.
            isOpenCancelled = false;
            showProgressDialog(getResources().getString(R.string.opening_tip), new SyncManager.SyncCancelListener() {
                @Override
                public void onCancel(Object param) {
                    isOpenCancelled = true;
                    super.onCancel(param);
                }
            }, null);
        }
        book.getBookItem().mBookID = bookID;
        // 首先检查网络情况.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            failOpenWithCode(6);
            getHandler().sendEmptyMessage(405);
        } else {
            boolean isDrmed = false;
            if (isSpecialBook()) {
                isDrmed = (drmTokenChapterId == chapterID);
            } else {
                isDrmed = dictInstalled;
            }
            if (isDrmed) {
                hideProgressDialog();
                failOpenWithCode(8);
                getHandler().sendEmptyMessage(405);
                // For special books, the report carries the core's last error plus the open error
                // and drmErrorTag. drmErrorTag names the step that last notified the core.
                if (BookFileChecker.shouldReport(bookPath)) {
                    ZLError lastError = null;
                    ArrayMap<String, String> originReportData = new ArrayMap<>();
                    originReportData.put("book_id", String.valueOf(bookID));
                    originReportData.put("bookPath", bookPath);
                    if (isSpecialBook()) {
                        lastError = layoutCore.getLastError();
                        originReportData.put("serialized_epub_mark", String.valueOf(1));
                        originReportData.put("chapter_id", String.valueOf(chapterID));
                    } else {
                        lastError = layoutCore.getOpenError();
                    }
                    if (lastError != null) {
                        originReportData.put("scene_reason_code", String.valueOf(lastError.code));
                        String errorMsg = lastError.toString();
                        if (isSpecialBook()) {
                            errorMsg = "getLastError=" + errorMsg + " ; getOpenError=" +
                                (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()) + " ; " +
                                drmErrorTag;
                        }
                        originReportData.put("error_msg", errorMsg);
                    }
                    originReportData.put("scene_reason", String.valueOf(3));
                    // Serialized EPUB chapter loads report "0" and go to ChapFeeTracker; book
                    // opens report "1" through ReportManager.
                    originReportData.put("isOpenBook", isSerializedEpub ? "0" : "1");
                    if (isSerializedEpub) {
                        ChapFeeTracker.getInstance().report(originReportData);
                    } else {
                        ReportManager.report(ReportField.OPEN_BOOK, originReportData);
                    }
                }
            } else {
                ChapFeeTracker.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookID + ",chapter=" + chapterID);
                //需要证书
                DrmTokenTask task = new DrmTokenTask(bookID, chapterID, isTokenExpire);
                DownloadManager.getInstance().addTask(task, new ReadStyleManager() {
                    @Override
                    public void onTaskUpdate(TaskObservable t, boolean taskFinish, Object obj) {
                        hideProgressDialog();
                        if (taskFinish) {
                            // 下载&&保存证书成功.
                            try {
                                if (isSpecialBook()) {
                                    // Remembering the chapter sends the next request for this same
                                    // chapter down the code-8 failure path above.
                                    drmTokenChapterId = chapterID;
                                    if (isSerializedEpub) {
                                        drmErrorTag = "onJNIEventDRMTokenInner,chapterId=" + chapterID;
                                        //通知JNI继续阅读
                                        onChapterDownloaded(bookID, chapterID, true);
                                    } else {
                                        openBook2(chapterID);
                                    }
                                } else {
                                    // From now on, requests for non-special books take the code-8
                                    // failure path above.
                                    dictInstalled = true;
                                    getHandler().sendEmptyMessage(410);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getHandler().sendEmptyMessage(405);
                            }
                        } else if (obj instanceof DrmResultInfo) {
                            DrmResultInfo resultInfo = (DrmResultInfo) obj;
                            // 20708 goes to handleDrmError only, with no failure report and no 405
                            // message.
                            if (20708 == resultInfo.code) {
                                handleDrmError(resultInfo);
                            } else { // 证书获取失败.
                                failOpen(resultInfo.code, resultInfo.msg);
                                getHandler().sendEmptyMessage(405);
                                // Cancelled opens and the listed result codes are not reported.
                                if (!isOpenCancelled && BookFileChecker.shouldReport(bookPath) &&
                                    resultInfo.code != -9527 &&
                                    resultInfo.code != 20706 &&
                                    resultInfo.code != 20707 &&
                                    resultInfo.code != 20704
                                    ) {
                                    ArrayMap<String, String> originReportData = new ArrayMap<>();
                                    originReportData.put("book_id", getBookIdStr());
                                    if (isSpecialBook()) {
                                        originReportData.put("serialized_epub_mark", String.valueOf(1));
                                        originReportData.put("chapter_id", String.valueOf(chapterID));
                                    }
                                    originReportData.put("bookPath", bookPath);
                                    originReportData.put("scene_reason_code", String.valueOf(resultInfo.code));
                                    originReportData.put("error_msg", resultInfo.msg);
                                    originReportData.put("scene_reason", String.valueOf(2));
                                    originReportData.put("isOpenBook", isSerializedEpub ? "0" : "1");
                                    if (isSerializedEpub) {
                                        ChapFeeTracker.getInstance().report(originReportData);
                                    } else {
                                        ReportManager.report(ReportField.OPEN_BOOK, originReportData);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // 设置 DRM 时间：优先使用服务器时间，失败时改用手机时间
    private boolean syncDrmTime(String timeStamp, String errorMsg) {
        String data = "";
        // Starting at -1 forces the phone-time fallback when no server timestamp is given.
        int coreResult = -1;
        // 网络获取的时间.
        if (!StringUtil.isEmpty(timeStamp)) {
            coreResult = core.setMemTime(timeStamp);
            if (coreResult != 0) {
                data += "setMemTime=" + coreResult + ",timeStamp=" + timeStamp;
            }
        }
        // 如果错误, 在尝试以手机时间为准.
        if (coreResult != 0) {
            long time = System.currentTimeMillis() / 1000;
            coreResult = core.setPhoneCurtTime(time);
            if (coreResult != 0) {
                data += " ; setPhoneCurtTime=" + coreResult + ",curTime=" + time;
            }
        }
        if (coreResult == 0) {
            if (isSpecialBook()) {
                if (!isSerializedEpub) {
                    finishOnAbort();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            failOpenWithCode(7);
            getHandler().sendEmptyMessage(406);
            // error_msg gathers each failed core result, the stored service time and the caller's
            // message, joined with " ; ".
            data += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "");
            data += " ; " + errorMsg;
            ArrayMap<String, String> originReportData = new ArrayMap<>();
            originReportData.put("book_id", getBookIdStr());
            originReportData.put("bookPath", bookPath);
            originReportData.put("error_msg", data);
            originReportData.put("scene_reason", String.valueOf(8));
            originReportData.put("isOpenBook", isSerializedEpub ? "0" : "1");
            if (isSerializedEpub) {
                ChapFeeTracker.getInstance().report(originReportData);
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, originReportData);
            }
        }
        return coreResult == 0;
    }

    /**
     * With no network, phone time is used at once. isBookOverStatus holds the result of the last
     * syncDrmTime run from onComplete; while it is true, this fails with code 7 without asking the
     * server.
     */
    private final void requestDrmTimeStamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // 首先检查网络情况.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            syncDrmTime(null, "NET_TYPE_INVALID=true");
        } else if (isBookOverStatus) {
            failOpenWithCode(7);
            getHandler().sendEmptyMessage(406);
        } else {
            DRMHelper helper = new DRMHelper();
            helper.setDrmListener(new DrmListener() {
                @Override
                public void onError(final String errorMsg) {
                    // DRMHelper results are handled on the UI thread before the core or the
                    // handler is touched.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            // An empty error message is dropped, so neither the fallback nor a
                            // failure follows it.
                            if (!TextUtils.isEmpty(errorMsg)) {
                                // Long messages are cut to 500 characters before they reach the
                                // report.
                                syncDrmTime(null, "onError=" + (errorMsg.length() > 500 ? errorMsg.substring(0, 500) : errorMsg));
                            }
                        }
                    });
                }

                @Override
                public void onComplete(final String timeStamp) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBookOverStatus = syncDrmTime(timeStamp, "onComplete");
                        }
                    });
                }

            });
            helper.requestTimeStamp();
        }
    }

    /**
     * Shows the menu only when the highlight row exists and highlightRect has been set. The rect's
     * corners become the two anchor points.
     */
    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
        if (bookHighLight != null && highlightRect != null) {
            TwoPointF textPos = new TwoPointF();
            textPos.mPoint1 = new PointF(highlightRect.left, highlightRect.top);
            textPos.mPoint2 = new PointF(highlightRect.right, highlightRect.bottom);
            showHighlightMenu(textPos, true, true);
        }
    }

    private final void onActionRectClick(int keyId, int type, int keyType, Rect rect) {
        showIdeaPopup(rect, true, keyId, keyType, type);
    }



    /**
     * The overlay takes bookView's measured size, so bookView must already be measured. It is
     * added only when bookView has a parent.
     */
    private final void addHighLightView() {
        bookHighLight = null;
        viewHighLight = new ViewHighLight(getActivity().getApplicationContext(), getHandler(), highLighter, layoutCore, true, bookView.getMeasuredWidth(),
                                          bookView.getMeasuredHeight());
        ViewGroup parent = (ViewGroup) bookView.getParent();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (parent != null) {
            parent.addView(viewHighLight, params);
            viewHighLight.invalidate();
        }

    }

    private final void removeHighLightView() {
        if (viewHighLight != null) {
            ViewGroup parent = (ViewGroup) viewHighLight.getParent();
            if (parent != null) {
                parent.removeView(viewHighLight);
            }
            mControl.dissmiss(900000003);
        }
        // Cleared on every call, so the method can safely run more than once.
        viewHighLight = null;
    }

    private final void logVisibilityChange(boolean visible) {
        LOG.E("LOG", "setVisibility:" + visible);
    }

    /**
     * The count stops at 3: once 3 is stored, the next call computes 4 and stores nothing.
     */
    private final void increaseScrollLongCount() {
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        if (++count <= 3) {
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    /**
     * Divide-page end is signalled only after the infobar refresh and the missing-font check.
     */
    private final void refreshInfobarAndFonts() {
        layoutCore.onRefreshInfobar();
        if (book.isFontCheckNeeded()) {
            String[] unSupport = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSupport);
            if (unSupport != null) {
                for (int i = 0; i < unSupport.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupport[i]);
                }
            }
            showLostFontsDialog(unSupport);

        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        }
    }

    private final void notifyDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    private final void notifyDividePageProgress(int progress) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(progress);
        }

    }
    private String bookName2;

    // Called after a successful page navigation: updates chapter state, tasks and statistics.
    private final void onReachChapterEnd(boolean toNext) {
        // This is OR-assigned, so once a forward move sets the flag, a later backward move does
        // not clear it.
        isDragging |= toNext;
        if (null != navigationCallback) {
            navigationCallback.onNavigationSuccess();
        }
        if (ttsController.isRunning()) {//tts运行时到达章节末中止tts
            ttsController.stop();
        }
        if (galleryManager != null) {
            galleryManager.refresh();
        }
        if (book instanceof EpubBook) {
            ((EpubBook) book).onPageChanged();
        }
        // The core's index is zero-based, so core index 4 becomes chapter id 5. Ideas are loaded
        // and the widget refreshed only when this id changes, not on every page turn inside a
        // chapter.
        if (currentChapterId != layoutCore.getChapIndexCur() + 1) {
            currentChapterId = layoutCore.getChapIndexCur() + 1;
            ideaManager.loadChapterIdeas(currentChapterId, ideaListener);
            if (readWidget != null) readWidget.refresh(getCurrentChapterIndex());
        }
        int currChapIndex = book.getChapterIndex();
        if (lastChapterId != currChapIndex) {
            // A DRM token chapter id of -1 means none. A token kept for chapter id 6, which is
            // index 5, is cleared once the reader lands on any index other than 5.
            if (drmTokenChapterId > -1 && drmTokenChapterId != currChapIndex + 1) {
                drmTokenChapterId = -1;
            }
            lastChapterId = currChapIndex;
            gotoChapter(lastChapterId);
        }
        // Progress goes to bookTaskManager while TTS is playing and to readTaskManager otherwise,
        // so listening and reading progress are tracked apart.
        if (ttsController != null && ttsController.isPlaying()) {
            bookTaskManager.updateChapter(String.valueOf(getCurrentChapterId()));
        } else {
            readTaskManager.updateChapter(String.valueOf(getCurrentChapterId()));
        }
        // 统计章节内容插页出现
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String,String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", String.valueOf(book.getBookItem().mName));
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
            eventMap.put("cli_res_type", "show");
            eventMap.put("block_type", "inset_page");
            eventMap.put("block_name", "章节插页");
            BEvent.showEvent(eventMap, true, null);
        }
        if (mPresenter != null) {
            // The chapter-end ad view is refreshed only when both the presenter and the ad view
            // exist.
            if (chapterEndAdView != null) mPresenter.refreshAdView(chapterEndAdView);
        }
    }

    private final void showHighlightMenu(TwoPointF twoPointF, final boolean forceFocus, final boolean isClick) {

        int screenWidth = bookView.getMeasuredWidth();
        int screenHeight = bookView.getMeasuredHeight();

        final int interval = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        int showHeight = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int arrowTop = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        float top = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        // The vertical anchor is half the menu height below the first selection point. Integer
        // division applies, so at density 2 the 120px height adds 60px.
        float y = showHeight / 2 + twoPointF.mPoint1.y;

        int showWidth;
        // The width is 350dp, or the screen width minus the 10dp interval when 350dp would not
        // fit. The first screen inset is then taken off twice. At density 2 on a 600px-wide view,
        // 700px does not fit, so the width is 590px before insets.
        if (Util.dipToPixel(getActivity().getApplicationContext(), 350) > screenWidth) {
            showWidth = screenWidth - interval;
        } else {
            showWidth = Util.dipToPixel(getActivity().getApplicationContext(), 350);
        }
        showWidth -= AppFlags.getScreenInsets()[0] * 2;
        Map<String, String> params = new ArrayMap<>();
        params.put("tg", isClick ? 1 + "" : 0 + "");
        BEvent.event("ps_menu", params);
        final WindowReadHighlight win = new WindowReadHighlight(getActivity().getApplicationContext(),
                twoPointF, (int) top, (int) y, showWidth, showHeight, 0);
        win.noPaddingTop = true;
        win.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int color = 0;
        // When an existing highlight is open, the eraser shows and that highlight's colour is
        // used. For a new selection, the eraser shows only if it overlaps a highlight at either
        // end, and the saved colour is used. That saved colour defaults to the same value option 1
        // applies.
        if (bookHighLight != null) {
            win.setShowRubber(true);
            color = bookHighLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0)
                    || layoutCore.isHighlightOverlap(1)) {
                win.setShowRubber(true);
            }
            color = SPHelper.getInstance().getInt("HighlightColor",
                    -36352);
        }
        win.setPaintColor(color);

        if (forceFocus) {
            win.enableFocus();
        } else {
            win.disableFocus();
        }
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                // Only the close of this window acts. In focus mode, closing also clears the
                // highlight picture and leaves highlight mode in the core.
                if (id == win.getId()) {
                    if (forceFocus) {
                        highLighter.clearPicture();
                        layoutCore.exitHighlight();
                    }
                    if (guideHelper != null && 9527 == guideHelper.getGuideType()) {
                        guideHelper.dismiss();
                    }
                }
            }

            @Override
            public void onOpened(int id) {
            }
        });
        // Copied to a final local so the click listener can reach it. Option 11 reapplies the
        // colour chosen when the menu opened, not any later one.
        final int highlightColor = color;
        win.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case 0:
                        addDefaultHighlight();
                        break;
                    case 1:
                        setHighlightColor(-36352);
                        break;
                    case 2:
                        setHighlightColor(-11093194);
                        break;
                    case 3:
                        setHighlightColor(-12408335);
                        break;
                    case 4:
                        setHighlightColor(-6004769);
                        break;
                    case 5: {
                        BEvent.event("ps_delete");
                        deleteHighlight();
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("bid", getBookIdStr());
                        eventMap.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_cachuhuaxian", eventMap);
                        break;
                    }
                    case 6: {
                        addOrEditIdea();
                        Map<String, String> hashMap = new ArrayMap<String, String>();
                        hashMap.put("way", "0");
                        BEvent.event("ps_note", hashMap);
                        break;
                    }
                    case 7:
                        BEvent.event("ps_copy");
                        copyHighlightText();
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        showBookErrorDialog();
                        break;
                    case 9: {
                        // An existing highlight shares its summary, idea type and remark. A fresh
                        // selection shares only its text, with idea type -1 and an empty remark.
                        // The text is converted when the read config's language flag is set.
                        String noteText = "";
                        int idea = -1;
                        String epubClient = "";
                        if (bookHighLight != null) {
                            noteText = bookHighLight.summary;
                            idea = bookHighLight.mIdea.noteType;
                            epubClient = bookHighLight.remark;
                        } else {
                            noteText = layoutCore.getHighlightContent(-1, 0);
                        }
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            noteText = core.convertStrFanJian(noteText, 1);
                        }
                        shareNote(noteText, epubClient, idea);
                        break;
                    }
                    case 10: {
                        // Status 2 or 3 opens the update dialog and status 1 the install dialog;
                        // any other status opens neither. The selection is cleared in every case.
                        if (WindowReadHighlight.mInstallDictStatus == 3 || WindowReadHighlight.mInstallDictStatus == 2) {
                            showDictUpdateDialog();
                        } else if (WindowReadHighlight.mInstallDictStatus == 1) {
                            showDictInstallDialog();
                        }
                        clearHighlightSelection();
                        double dictNewVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        // The newest version is stored as a float, so the double is narrowed.
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) dictNewVersion);
                        BEvent.event("dict");
                        break;
                    }
                    case 11: {
                        applyHighlightColor(highlightColor, false);
                        Map<String, String> messMap = new ArrayMap<>();
                        messMap.put("bid", getBookIdStr());
                        messMap.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_huaxian", messMap);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // The content is read once when the menu opens, and clicks use that copy. A null summary
        // or selection becomes an empty search word at click time.
        String theContent = null;
        if (bookHighLight != null) {
            theContent = bookHighLight.summary;
        } else {
            theContent = layoutCore.getHighlightContent(-1, 0);
        }
        final String finalContent = theContent;
        win.setDictListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String searchWord = finalContent;
                    if (searchWord == null) {
                        searchWord = "";
                    }
                    // The view tag must hold an integer, or parseInt throws. For id 5, search
                    // falls back to the Baike URL when no dict plugin or dictionary is loaded.
                    int id = Integer.parseInt(v.getTag().toString());
                    String url = null;
                    if (id == 5) {
                        if (dictPlugin == null || dictPlugin.getDictionary() == null) {
                            BEvent.event("baike_inquiry");
                            url = DictWrapper.generateBaikeSearchUrl(searchWord);
                        } else {
                            BEvent.event("youdao_inquiry");
                            url = DictPlugin2.getSearchUrl(searchWord);
                        }
                    } else if (id == 4) {
                        url = DictWrapper.generateIcibaSearchUrl(searchWord);
                    } else if (id == 3) {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(searchWord);
                    }
                    UrlRouter.open(getActivity(), url);
                    Util.overridePendingTransition(getActivity(),
                            R.anim.options_panel_enter, 0);
                }
            }
        });
        mControl.show(900000003, win);

        if (isDictPluginInstalled() || isDictPlugin2Installed()) {
            try {
                // theContent may be null. The catch then leaves it null, and it is passed on
                // unchanged.
                theContent = theContent.toLowerCase();
            } catch (Throwable e) {
            }
            win.setDictText(theContent, dictPlugin != null ? dictPlugin.getDictionary() : null);
        }

        win.setParams((int) top, (int) y, showWidth, showHeight, twoPointF,
                screenWidth, screenHeight, 0, arrowTop, interval);
    }

    public void showDictUpdateDialog() {
        final String title = getString(R.string.ask_tital);
        String message = getString(R.string.dict_dlg_has_update_message);
        APP.showDialog_custom(title, message,
                R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object msg) {
                        // Only button code 11 starts the dict plugin. Code 1 and any other code
                        // close the dialog without action.
                        boolean isOK = false;
                        switch (which) {
                            case 1:
                                break;
                            case 11:
                                isOK = true;
                                break;
                            default:
                                break;
                        }
                        if (isOK) {
                            Plugin.startPluginDICT(getActivity());
                        }
                    }
                }, true, null);
    }

    private void showDictInstallDialog() {
        boolean isTask = false;
        String downloadPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        FileDownload fileDownload = FileDownloadManager.getInstance().getTask(downloadPath);
        // If a download task for the dict plugin already exists, the install prompt is skipped and
        // the plugin page opens directly.
        if (fileDownload != null) {
            isTask = true;
        }
        if (isTask) {
            Plugin.startPluginDICT(getActivity());
        } else {
            String title = getString(R.string.dict_dlg_restmind_title);
            String message = getString(R.string.dict_dlg_notinstall_message);
            APP.showDialog_custom(title, message,
                    R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int which, Object msg) {
                            boolean isOK = false;
                            switch (which) {
                                case 1:
                                    break;
                                case 11:
                                    isOK = true;
                                    break;
                                default:
                                    break;
                            }
                            if (isOK) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT(getActivity());
                            }
                        }
                    }, true, null);
        }

    }

    // getTranslationX获取源码中版本为11，所以兼容。
    @TargetApi(11)
    private float getViewTranslation(View v, boolean isX) {
        float f = 0;
        if (isX) {
            f = v.getTranslationX();
        } else {
            f = v.getTranslationY();
        }
        return f;
    }
	/**
	 * Shows the tag in a popup with an arrow pointing at rect. The content loads asynchronously,
	 * so placement happens in onLoad once its size is known.
	 */
	private final void showTaggingView(String tag, Rect rect) {
		final Rect actionRect =rect;
		final int marginLR = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
		final int marginTB = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
		// Leaves room for the layout's left and right padding plus a marginLR gap at each screen
		// edge.
		final int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - marginLR * 4;
		TaggingViewExtended taggingView = new TaggingViewExtended(getActivity(), tag, maxWidth, marginLR, marginTB);
		taggingView.setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {
			// Never runs; only keeps references to Predicate.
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
			public void onClickLink(String downLink) {
				// Closes the popup shown under the same id before following the link.
				mControl.dissmiss(900000002);
				linkHandler.openLink(getActivity(), book, downLink);
			}
		});

		taggingView.setOnLoadListener(new   TaggingViewExtended.OnLoadListener() {
			// Never runs; only keeps references to Predicate.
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
			public void onLoad(int width, int height) {
				((ViewGroup) taggingView.getParent()).removeView(taggingView);
				taggingView.setVisibility(View.VISIBLE);
				// Content wider than maxWidth is capped to it.
				int viewWidth = width > maxWidth ? maxWidth : width;
				int viewHeight = height;
				int mDisplayWidth = bookView.getMeasuredWidth();
				int mDisplayHeight = bookView.getMeasuredHeight();
				TaggingLayout layout = new TaggingLayout(getActivity());
				int width_offset = marginLR * 2;
				int height_offset = marginTB * 2;
				int mOffsetWidth = width_offset + viewWidth;
				int mOffsetHeight = height_offset + viewHeight + layout.getTriangleHeight();
				int winViewWidth = mOffsetWidth;
				int winViewHeight = mOffsetHeight;

				// Centres the popup on the rect's midpoint. For a rect from 100 to 300 with
				// mOffsetWidth 400, x is 200 - 200 = 0.
				int x = actionRect.left + (actionRect.right - actionRect.left) / 2 - (mOffsetWidth) / 2;
				int y = actionRect.top - (mOffsetHeight) - 5;
				int triangleWidth = layout.getTriangleWidth();
				// Keeps the popup on screen horizontally, leaving marginLR from the nearer edge.
				if (x < 0) {
					x = marginLR;
				} else if (x + mOffsetWidth > mDisplayWidth) {
					x = mDisplayWidth - (mOffsetWidth) - marginLR;
				}
				float pivotY = 1.0f;

				// The arrow's offset is relative to the popup's left edge, so it still points at
				// the rect's midpoint after x was clamped.
				int l = actionRect.left + (actionRect.right - actionRect.left) / 2 - x - triangleWidth / 2;
				layout.setTriangle(l, true);

				// With no room above, the side with more space wins. The height is capped to that
				// space, and the scroll view lets the capped content scroll.
				if (y < 0) {
					int upSpace = actionRect.top - 5;
					int downSpace = mDisplayHeight - actionRect.bottom - 5;
					if (upSpace < downSpace) // 箭头在上
					{
						y = actionRect.bottom;
						pivotY = 0.0f;
						layout.setTriangle(l, false);
						if (downSpace > mOffsetHeight)
							winViewHeight = mOffsetHeight;
						else
							winViewHeight = downSpace;
					} else {
						if (upSpace > mOffsetHeight)
							winViewHeight = mOffsetHeight;
						else
							winViewHeight = upSpace;
						y = actionRect.top - winViewHeight;
					}
				}
				ScrollView scollView = new ScrollView(getActivity());
				scollView.setLayoutParams(new WindowManager.LayoutParams(viewWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				scollView.addView(taggingView);
				scollView.setVerticalScrollBarEnabled(false);
				layout.addView(scollView);
				layout.setBackgroundColor(Color.TRANSPARENT);
				layout.setPadding(marginLR, marginTB, marginLR, marginTB);
				WindowSite win = new WindowSite(getActivity().getApplicationContext(), x, y, winViewWidth, winViewHeight);
				// Horizontal pivot as a fraction of the width. With the midpoint at 200, x at 30
				// and width 400, this is 170 / 400 = 0.425.
				float afloat = (actionRect.left + (actionRect.right - actionRect.left) / 2 - x) * 1.0f
						/ mOffsetWidth;
				// A pivotY of 1 anchors at the bottom for a popup above the rect, and 0 anchors at
				// the top for one below it.
				win.setWindowPivotY(pivotY, afloat);
				win.setBodyView(layout);
				mControl.show(900000002, win);
			}
		});
		if (this != null && getActivity().getWindow() != null) {
			// Attached invisibly to the activity so the view can load and measure before it is
			// placed.
			getActivity().addContentView(taggingView, new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		taggingView.setVisibility(View.INVISIBLE);
		taggingView.load();
	}
	/**
	 * Same placement as showTaggingView, but the view's size is read straight after construction,
	 * so the popup is shown at once.
	 */
	private final void showTaggingViewWithListener(String tag, Rect actionRect, View.OnClickListener onClickListener) {
		int mDisplayWidth = bookView.getMeasuredWidth();
		int mDisplayHeight = bookView.getMeasuredHeight();
		int marginLR = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
		int marginTB = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
		int width_offset = marginLR * 2;
		int height_offset = marginTB * 2;
		int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - marginLR * 4;
		TaggingLayout layout = new TaggingLayout(getActivity());
		TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(), tag, maxWidth);

		int viewWidth = taggingView.mWidth;
		int viewHeight = taggingView.mHeight;

		int mOffsetWidth = width_offset + viewWidth;
		int mOffsetHeight = height_offset + viewHeight + layout.getTriangleHeight();
		int winViewWidth = mOffsetWidth;
		int winViewHeight = mOffsetHeight;

		int x = actionRect.left + (actionRect.right - actionRect.left) / 2 - (mOffsetWidth) / 2;
		int y = actionRect.top - (mOffsetHeight) - 5;
		int triangleWidth = layout.getTriangleWidth();
		if (x < 0) {
			x = marginLR;
		} else if (x + mOffsetWidth > mDisplayWidth) {
			x = mDisplayWidth - (mOffsetWidth) - marginLR;
		}
		float pivotY = 1.0f;

		int l = actionRect.left + (actionRect.right - actionRect.left) / 2 - x - triangleWidth / 2;
		layout.setTriangle(l, true);

		if (y < 0) {
			int upSpace = actionRect.top - 5;
			int downSpace = mDisplayHeight - actionRect.bottom - 5;
			if (upSpace < downSpace) // 箭头在上
			{
				y = actionRect.bottom;
				pivotY = 0.0f;
				layout.setTriangle(l, false);
				if (downSpace > mOffsetHeight)
					winViewHeight = mOffsetHeight;
				else
					winViewHeight = downSpace;
			} else {
				if (upSpace > mOffsetHeight)
					winViewHeight = mOffsetHeight;
				else
					winViewHeight = upSpace;
				y = actionRect.top - winViewHeight;
			}
		}

		ScrollView scollView = new ScrollView(getActivity());
		scollView.setLayoutParams(new WindowManager.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		scollView.addView(taggingView);
		scollView.setVerticalScrollBarEnabled(false);
		layout.addView(scollView);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setPadding(marginLR, marginTB, marginLR, marginTB);
		// A null listener leaves the view without a click handler.
		if (onClickListener != null)
			taggingView.setOnClickListener(onClickListener);
		WindowSite win = new WindowSite(getActivity().getApplicationContext(), x, y, winViewWidth, winViewHeight);
		float afloat = (actionRect.left + (actionRect.right - actionRect.left) / 2 - x) * 1.0f / mOffsetWidth;
		win.setWindowPivotY(pivotY, afloat);
		win.setBodyView(layout);
		mControl.show(900000002, win);
	}

    /**
     * Builds and shows the idea popup. It is used for a paragraph tap (type 1 is a highlight, type
     * -3 is a paragraph keyed by keyId) or for the page-level entry when isFromParagraphClick is
     * false. It opens below the tapped rect when there is more room there, and above it otherwise.
     */
    private final void showIdeaPopup(Rect actionRect, boolean isFromParagraphClick, int keyId, int chapterId, int type)
    {

        // The font size level is reset to 1 for every new popup, and again on each retry tap.
        mFontSizeLevel = 1;

        int ideaCount = 0;
        ArrayList<IdeaBean> poplistItems = null;

        if (isFromParagraphClick)
        {
            if (type == 1)
            {
                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
                // With no highlight stored for keyId, the group id stays -1.0 and is passed on
                // as-is.
                double groupId = -1.0;
                if (bookHighLight != null)
                {
                    groupId = bookHighLight.getGroupId();
                }
                ideaCount = ideaManager.getParagraphIdeaCount(chapterId, groupId, bookHighLight);
                poplistItems = ideaManager.getParagraphIdeas(chapterId, groupId, bookHighLight);

            } else if (type == -3)
            {
                // A filtered paragraph leaves ideaCount at 0, so no popup is shown.
                if (!ideaManager.isIdeaFiltered(chapterId, keyId))
                {
                    ideaCount = ideaManager.getParagraphIdeaCount(chapterId, keyId, null);
                    poplistItems = ideaManager.getParagraphIdeas(chapterId, keyId, null);
                }
            }
        } else
        {
            // With no idea manager the count stays 0 and the method returns without a popup.
            if (ideaManager != null)
            {

                // The idea manager is queried with the layout core's chapter index plus one. For
                // example, a page spanning indexes 4 to 5 queries chapter 5.
                int startChapter = layoutCore.getPageMinChapterIndex() + 1;
                int endChapter = layoutCore.getPageMaxChapterIndex() + 1;
                float startPercent = layoutCore.getPageMinPercentInChapter();
                float endPercent = layoutCore.getPageMaxPercentInChapter();
                // When the page crosses into the next chapter, only the start chapter is queried,
                // from startPercent up to its end (1.0).
                if (endChapter != startChapter)
                {
                    endPercent = 1.0f;
                }

                // With both the bottom infobar and the book's idea count disabled, the count is
                // forced to 0 and no popup opens, even though the idea list is still fetched.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar && !book.isIdeaCountEnabled())
                {
                    ideaCount = 0;
                } else
                {
                    ideaCount = ideaManager.getPageIdeaCount(startChapter, startPercent, endPercent);
                }

                poplistItems = ideaManager.getPageIdeas(startChapter, startPercent, endPercent);
            }
        }

        // Nothing is shown when the count is zero. This check runs before private ideas are
        // subtracted below.
        if (ideaCount == 0)
        {
            return;
        }

        int listViewCount = poplistItems == null ? 0 : poplistItems.size();
        float vDirection = 1.0f;

        int screenHeight = bookView.getMeasuredHeight();

        // This is the horizontal margin on each side, including the first screen padding value.
        // For example, a 1080 px wide view with a 45 px margin gives a popup width of 990 px.
        int windowMargin = getResources().getDimensionPixelSize(R.dimen.padding_margin_15) + AppFlags.getScreenPadding()[0];
        int windowMarginTB = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int finalW = bookView.getMeasuredWidth() - windowMargin * 2;

        int mItemViewHeight = Util.dipToPixel(getActivity(), 54);
        int mClickRLHeight = Util.dipToPixel(getActivity(), 50);
        int mAvatarIconHeight = Util.dipToPixel(getActivity(), 24);
        int tmp = 0;
        // The divider and footer heights are 0 here. They still appear in every height sum below,
        // so a non-zero value would shift all offsets.
        int dividerHeight = tmp;


        int windowFooterHeight = tmp * 3;

        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        final IdeaListView mListView = new IdeaListView(getActivity());
        View footView = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);

        mListView.setId(R.id.idea_dialog_listView);
        mListView.setDividerHeight(tmp);
        mListView.setCacheColorHint(0);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.addFooterView(footView);

        final IdeaListAdapter mIdeaAdapter = new IdeaListAdapter(poplistItems, night, isFromParagraphClick);
        mListView.setAdapter(mIdeaAdapter);

        if (listViewCount > 0)
        {
            // The loading footer is shown only when some ideas are already available.
            showFooterLoading(mListView, footView);
        }

        Bitmap bookUpBitmap = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap bookDownBitmap = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);
        // The shadow band under the up arrow is 10/23 of the arrow bitmap height. For example, a
        // 46 px bitmap gives a 20 px shadow.
        int mShadowHeight = bookUpBitmap.getHeight() * 10 / 23;

        StringBuilder unique = new StringBuilder();
        // Others' ideas are left alone. The user's own private ideas are dropped from ideaCount,
        // and the unique ids of the user's own public ideas are collected comma-separated.
        for (int i = 0; i < listViewCount; i++)
        {
            IdeaBean bean = poplistItems.get(i);
            if (!bean.isOrthersIdea())
            {
                if (bean.isPrivate())
                {
                    ideaCount--;
                } else
                {
                    unique.append(bean.getUnique());
                    unique.append(",");
                }
            }
        }

        // This drops the trailing comma, so "a,b," becomes "a,b". When no ids were collected, the
        // string stays empty.
        if (unique.length() > 0)
        {
            unique.deleteCharAt(unique.length() - 1);
        }

        boolean isShowUpdateAnim = listViewCount > 0 ? true : false;

        // With no items, the list reserves the height of one 54dp row. Otherwise its height is
        // measured by ListViewUtil for the given width.
        int listViewTotalHeight = !isShowUpdateAnim ? mItemViewHeight
                : ListViewUtil.getListViewHeight(mListView, mIdeaAdapter, 3, finalW);

        // The arrow's top offset is 3/23 of the up bitmap height. For example, a 46 px bitmap
        // gives 6 px.
        int mArrowMarginUp = bookUpBitmap.getHeight() * 3 / 23;
        // This is the full height for the above-the-rect layout: list, margin, down arrow, arrow
        // offset and bottom bar. The below-the-rect case recomputes it.
        int layoutH = listViewTotalHeight + windowMarginTB + bookDownBitmap.getHeight() + mArrowMarginUp + mClickRLHeight;
        int mArrowWidth = bookDownBitmap.getWidth();

        boolean isUpDirection = false;

        final TextView centerTipText = new TextView(getActivity());

        centerTipText.setGravity(Gravity.CENTER);
        centerTipText.setTextSize(13.5f);
        if (night)
        {
            centerTipText.setTextColor(APP.getResources().getColor(R.color.color_dark_text_primary));
        } else
        {
            centerTipText.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        }

        RelativeLayout rootView = new RelativeLayout(getActivity());

        RelativeLayout bgContentView = new RelativeLayout(getActivity());
        bgContentView.setId(R.id.idea_dialog_bg_context_view);
        ImageView arrow = new ImageView(getActivity());
        arrow.setId(R.id.idea_dialog_arrow_icon);

        RelativeLayout bottomClickLayout = new RelativeLayout(getActivity());

        View divideLine = new View(getActivity());
        divideLine.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        // A 1 px line across the top of the bottom bar.
        RelativeLayout.LayoutParams clickWriteTextViewRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomClickLayout.addView(divideLine, clickWriteTextViewRl);

        TextView mClickWriteTextView = new TextView(getActivity());
        mClickWriteTextView.setTextSize(14);
        mClickWriteTextView.setSingleLine();
        mClickWriteTextView.setGravity(Gravity.CENTER_VERTICAL);
        final String text = getResources().getString(R.string.idea_list_bottom_tip);
        mClickWriteTextView.setText(text);
        if (night)
        {
            mClickWriteTextView.setTextColor(APP.getResources().getColor(
                    R.color.bookshelf_idea_night_click_color));
        } else
        {
            mClickWriteTextView.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
        }
        clickWriteTextViewRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mClickRLHeight);
        clickWriteTextViewRl.addRule(RelativeLayout.CENTER_VERTICAL);
        clickWriteTextViewRl.leftMargin = Util.dipToPixel(getActivity(), 12);
        clickWriteTextViewRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        final int size = Util.dipToPixel(getContext(), 20);
        final Drawable ideaWriteDrawable = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        ideaWriteDrawable.setBounds(0, 0, size, size);
        mClickWriteTextView.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        mClickWriteTextView.setCompoundDrawables(ideaWriteDrawable, null, null, null);

        bottomClickLayout.addView(mClickWriteTextView, clickWriteTextViewRl);

        final ArrayList<IdeaBean> finalPoplistItems1 = poplistItems;
        mClickWriteTextView.setOnClickListener(new View.OnClickListener()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v)
            {
                showIdeaEditor(finalPoplistItems1, isFromParagraphClick, text, keyId, type);

            }
        });

        // The "all ideas" entry appears only for paragraph taps, and only while the count, after
        // private ideas are removed, is still positive.
        if (ideaCount > 0 && isFromParagraphClick)
        {
            LinearLayout allIdeaLayout = new LinearLayout(getActivity());
            allIdeaLayout.setPadding(Util.dipToPixel2(getActivity(), 15), 0,
                    Util.dipToPixel2(getActivity(), 15), 0);
            allIdeaLayout.setId(R.id.idea_dialog_bottom_all_idea);
            allIdeaLayout.setGravity(Gravity.CENTER);
            ImageView mAllIdeaIcon = new ImageView(getActivity());
            mAllIdeaIcon.setImageResource(R.drawable.icon_for_all_idea);
            mAllIdeaIcon.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);
            allIdeaLayout.addView(mAllIdeaIcon);
            TextView mAllIdeaTextView = new TextView(getActivity());
            mAllIdeaTextView.setTextSize(14);
            mAllIdeaTextView.setSingleLine();
            mAllIdeaTextView.setGravity(Gravity.CENTER_VERTICAL);
            mAllIdeaTextView.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            mAllIdeaTextView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            // Counts up to 15 use the plain label. Higher counts show the formatted number.
            if (ideaCount <= 15)
            {
                mAllIdeaTextView.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            }
            else {
                mAllIdeaTextView.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(ideaCount)));
            }
            allIdeaLayout.addView(mAllIdeaTextView);
            clickWriteTextViewRl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mClickRLHeight);
            clickWriteTextViewRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomClickLayout.addView(allIdeaLayout, clickWriteTextViewRl);

            final ArrayList<IdeaBean> finalPoplistItems = poplistItems;
            allIdeaLayout.setOnClickListener(new View.OnClickListener()
            {
                {
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onClick(View v)
                {
                    if (!Util.inQuickClick())
                    {
                        // The settings value names the idea group for the note list. It comes from
                        // the highlight's group id, else the first listed idea's group id, else
                        // keyId for type -3. It stays empty for page-level popups, so no page
                        // opens then.
                        String settings = "";
                        if (isFromParagraphClick)
                        {
                            if (type == 1)
                            {
                                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
                                if (bookHighLight != null)
                                {
                                    // String.valueOf(new BigDecimal(double)) writes the exact
                                    // value in plain digits rather than scientific notation. For
                                    // example, 1.0E7 becomes "10000000", not "1.0E7".
                                    settings = String.valueOf(new BigDecimal(bookHighLight.getGroupId()));
                                } else
                                {
                                    if (finalPoplistItems != null && finalPoplistItems.size() > 0)
                                    {
                                        settings = String.valueOf(new BigDecimal(finalPoplistItems.get(0).getGroupId()));
                                    }
                                }
                            } else if (type == -3)
                            {
                                settings = String.valueOf(new BigDecimal(keyId));
                            }
                        }
                        if (!TextUtils.isEmpty(settings))
                        {
                            Intent intent = new Intent(getActivity(), ActivityOnline.class);
                            intent.putExtra("url", URL.appendURLParam(String.format(
                                    URL.URL_IDEA_NOTE_LIST, book.getBookItem().mBookID, chapterId, settings)));
                            // The note list opens with request code 4099.
                            BookBrowserFragment.this.startActivityForResult(intent, 4099);
                            Util.overridePendingTransition(getActivity(), R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                        // Closes the popup by the same id it was shown with (900000002), whether
                        // or not the note list opened.
                        mControl.dissmiss(900000002);

                        //  打点
                        ArrayMap<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_name", "书籍阅读页");
                        eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                        eventMap.put("cli_res_type", "total_note");
                        eventMap.put("cli_res_name", "全部想法");
                        eventMap.put("block_name", "想法弹窗");
                        eventMap.put("block_type", "window");
                        BEvent.clickEvent(eventMap, true, null);
                    }
                }
            });

            View divide = new View(getActivity());
            divide.setBackgroundColor(ColorUtil.withAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15f));
            // The separator is at most 2 px wide: 1dp or 2 px, whichever is smaller.
            clickWriteTextViewRl = new RelativeLayout.LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)),
                    LayoutParams.MATCH_PARENT);
            clickWriteTextViewRl.topMargin = Util.dipToPixel(getActivity(), 8);
            clickWriteTextViewRl.bottomMargin = clickWriteTextViewRl.topMargin;
            clickWriteTextViewRl.addRule(RelativeLayout.LEFT_OF, allIdeaLayout.getId());
            bottomClickLayout.addView(divide, clickWriteTextViewRl);
        }

        // These are the free space above and below the tapped rect, each minus the vertical
        // margin. For example, with a 1920 px view, a rect from 300 to 360 and a 30 px margin,
        // there are 270 px above and 1530 px below, so the popup opens below. On a tie it opens
        // above.
        int windowTop = actionRect.top - windowMarginTB;
        int windowBottom = screenHeight - actionRect.bottom - windowMarginTB;
        int marginTop;
        int finalH;
        RelativeLayout.LayoutParams arrowRl;
        if (windowTop < windowBottom)
        {
            isUpDirection = true;
            layoutH = windowMarginTB + listViewTotalHeight + bookUpBitmap.getHeight() + mShadowHeight
                    + mClickRLHeight;
            mArrowWidth = bookUpBitmap.getWidth();
            marginTop = actionRect.bottom;
            // A pivot of 0 anchors the open animation at the top, near the up arrow. The above
            // case keeps 1.0, anchoring at the bottom.
            vDirection = 0;
            // The height is capped at the available space, so the list shrinks rather than running
            // off screen.
            if (windowBottom > layoutH)
            {
                finalH = layoutH;
            } else
            {
                finalH = windowBottom;
            }

            int l = Util.dipToPixel(getActivity(), 4);
            int r = finalW - mArrowWidth - Util.dipToPixel(getActivity(), 4);

            arrow.setImageResource(night ? R.drawable.idea_triangle_night_on : R.drawable.idea_triangle_on);

            arrowRl = new RelativeLayout.LayoutParams(bookUpBitmap.getWidth(), bookUpBitmap.getHeight());
            arrowRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int middleOfClickText = actionRect.left + (actionRect.right - actionRect.left) / 2;// 画的小三角形中线
            // This centers the arrow on the tapped rect, in popup coordinates. It is then clamped
            // to stay 4dp inside both edges. For example, a rect spanning 500 to 600 with a 40 px
            // arrow and a 45 px margin gives 550 - 20 - 45 = 485.
            int marginLeftX = middleOfClickText - mArrowWidth / 2 - windowMargin;

            marginLeftX = Math.max(l, marginLeftX);
            arrowRl.leftMargin = Math.min(marginLeftX, r);
            arrowRl.topMargin = 0;
            bgContentView.addView(arrow, arrowRl);

            // The list gets what remains after the margin, bottom bar, shadow and arrow. It starts
            // just below the arrow.
            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH
                    - windowMarginTB - mClickRLHeight - mShadowHeight - bookUpBitmap.getHeight());
            l1.setMargins(0, bookUpBitmap.getHeight() + dividerHeight, 0, 0);
            bgContentView.addView(mListView, l1);

            RelativeLayout rlBottom = new RelativeLayout(getActivity());
            rlBottom.setId(R.id.idea_dialog_bottom_click_layout_up);
            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mClickRLHeight);
            l1.leftMargin = Util.dipToPixel(getActivity(), 3);
            l1.rightMargin = Util.dipToPixel(getActivity(), 3);
            l1.bottomMargin = mShadowHeight - dividerHeight;
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlBottom.addView(bottomClickLayout, l1);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                    R.dimen.item_idea_bottom_margin)
                    + mClickRLHeight + dividerHeight);
            l1.topMargin = finalH - mClickRLHeight
                    - getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - windowMarginTB
                    - dividerHeight;
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgContentView.addView(rlBottom, l1);

            View v = new View(getActivity());
            v.setBackgroundResource(night ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            l1.topMargin = bookUpBitmap.getHeight() + dividerHeight;
            l1.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            l1.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            bgContentView.addView(v, l1);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mAvatarIconHeight);
            // Centers the tip text vertically in the body between the arrow and the bottom bar.
            l1.topMargin = (bookUpBitmap.getHeight()) / 2
                    + (finalH - windowMarginTB - mClickRLHeight - dividerHeight) / 2 - l1.height / 2;
            l1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bgContentView.addView(centerTipText, l1);
            bgContentView.setBackgroundResource(night ? R.drawable.idea_content_night_on
                    : R.drawable.idea_content_on);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH - windowMarginTB);
            l1.bottomMargin = windowMarginTB;
            rootView.addView(bgContentView, l1);

            // With an empty list, the bottom bar carries its own background shape.
            if (listViewCount == 0)
            {
                bottomClickLayout.setBackgroundResource(night ? R.drawable.shape_bookshelf_idealist_bottom_bg_night
                        : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }
        } else
        {
            if (windowTop > layoutH)
            {
                finalH = layoutH;
            } else
            {
                finalH = windowTop;
            }
            // Above the rect, the popup's bottom edge sits on the rect's top edge.
            marginTop = actionRect.top - finalH;

            RelativeLayout listRelativeLayout = new RelativeLayout(getActivity());
            listRelativeLayout.setId(R.id.idea_dialog_out_list_control);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH
                    - windowMarginTB - mClickRLHeight - bookDownBitmap.getHeight() - dividerHeight);
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The list starts below the small top offset. The down arrow takes space at the bottom
            // instead.
            l.topMargin = mArrowMarginUp + dividerHeight;
            listRelativeLayout.addView(mListView, l);

            l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH - windowMarginTB - mClickRLHeight
                    - bookDownBitmap.getHeight());
            bgContentView.addView(listRelativeLayout, l);


            RelativeLayout rlBottom = new RelativeLayout(getActivity());
            rlBottom.setId(R.id.idea_dialog_bottom_click_layout_down);
            l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mClickRLHeight);
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            l.bottomMargin = bookDownBitmap.getHeight() - dividerHeight;
            l.leftMargin = Util.dipToPixel(getActivity(), 3);
            if (night)
            {
                l.rightMargin = Util.dipToPixel(getActivity(), 3) - dividerHeight;
            } else
            {
                l.rightMargin = Util.dipToPixel(getActivity(), 3);
            }
            rlBottom.addView(bottomClickLayout, l);

            arrow.setImageResource(night ? R.drawable.idea_triangle_night_down : R.drawable.idea_triangle_down);

            arrowRl = new RelativeLayout.LayoutParams(bookDownBitmap.getWidth(),
                    bookDownBitmap.getHeight());
            arrowRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Same centering and 4dp edge clamp as the up arrow, using the down bitmap's width.
            arrowRl.leftMargin = Math.min(
                    Math.max(Util.dipToPixel(getActivity(), 4),
                            actionRect.left + (actionRect.right - actionRect.left) / 2 - mArrowWidth / 2 - windowMargin),
                    finalW - mArrowWidth - Util.dipToPixel(getActivity(), 4));
            rlBottom.addView(arrow, arrowRl);

            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin)
                    + mClickRLHeight + bookDownBitmap.getHeight() + dividerHeight);
            // Pins the bottom block to the bottom of the body, above the vertical margin.
            l1.topMargin = finalH - l1.height - windowMarginTB;
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgContentView.addView(rlBottom, l1);

            View v = new View(getActivity());
            v.setBackgroundResource(night ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            l1.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            l1.topMargin = mArrowMarginUp + dividerHeight;
            l1.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            l1.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            bgContentView.addView(v, l1);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mAvatarIconHeight);
            l1.topMargin = ((finalH - windowMarginTB - mClickRLHeight - bookDownBitmap.getHeight()) / 2
                    - l1.height / 2) + 0;
            l1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bgContentView.addView(centerTipText, l1);
            bgContentView.setBackgroundResource(night ? R.drawable.idea_content_night_down
                    : R.drawable.idea_content_down);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH - windowMarginTB);
            l1.topMargin = windowMarginTB;
            rootView.addView(bgContentView, l1);
        }

        // A final copy of the direction, for use inside the listeners.
        final boolean isUpIcon1 = isUpDirection;

        centerTipText.setOnClickListener(new View.OnClickListener()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v)
            {
                // Tapping the tip retries loading. It is disabled while loading so repeat taps do
                // not start extra loads.
                mFontSizeLevel = 1;
                centerTipText.setEnabled(false);
                if (mListView.getAdapter().getCount() > 0)
                {
                    centerTipText.setText("");
                } else
                {
                    centerTipText.setText(getResources().getString(R.string.idea_loading_tip));
                }
                showIdeaList(mListView, centerTipText, isFromParagraphClick, keyId, chapterId, type,
                        unique.toString(), isUpIcon1, footView);
            }
        });

        // The first load starts immediately. The loading text is shown only when there are no
        // items yet.
        centerTipText.setEnabled(false);
        if (listViewCount == 0)
        {
            centerTipText.setText(getResources().getString(R.string.idea_loading_tip));
        }
        showIdeaList(mListView, centerTipText, isFromParagraphClick, keyId, chapterId, type,
                unique.toString(), isUpIcon1, footView);

        WindowIdea win = null;
        // The popup is built with the five-argument form when there are items, and with false as
        // the extra argument when there are none.
        if (!isShowUpdateAnim)
        {
            win = new WindowIdea(getActivity().getApplicationContext(), windowMargin, marginTop, finalW, finalH, false);
        } else
        {
            win = new WindowIdea(getActivity().getApplicationContext(), windowMargin, marginTop, finalW, finalH);
        }

        activeWindow = win;
        // This flag is true only for the page-level popup. Both fields are cleared again when the
        // window closes.
        isBottomOffsetEnabled = !isFromParagraphClick;
        win.noPaddingTop = true;
        // This is the horizontal pivot as a fraction of the popup width, taken at the arrow's
        // center. For example, (485 + 20) / 990 is about 0.51.
        float x = (arrowRl.leftMargin + mArrowWidth / 2) * 1.0f / finalW;
        win.setWindowPivotY(vDirection, x);
        win.setBodyView(rootView);
        win.setListenerWindowStatus(new ListenerWindowStatus()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onOpened(int animationType)
            {

            }

            @Override
            public void onClosed(int animationType)
            {

                // On close, the page is refreshed and the idea manager is told which kind of popup
                // ended.
                scheduleRefresh();
                if (ideaManager != null)
                {
                    ideaManager.onIdeaWindowClosed(!isFromParagraphClick);
                }
                activeWindow = null;
                isBottomOffsetEnabled = false;
            }
        });
        // Shown under id 900000002, the same id the "all ideas" click dismisses.
        mControl.show(900000002, win);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The next page is loaded when the view is within 3 rows of the end, loading has
                // not ended, and the footer is visible.
                if (!ideaLoadEnded && firstVisibleItem + visibleItemCount >= totalItemCount - 3
                        && mListView.getFooterViewsCount() > 0
                        && footView.findViewById(R.id.root_view).getVisibility() == View.VISIBLE)
                {
                    showIdeaList(mListView, centerTipText, isFromParagraphClick, keyId, chapterId, type,
                            unique.toString(), isUpIcon1, footView);
                }
            }
        });

        // Analytics tag the entry as "number" for paragraph taps and "bottom" for the page-level
        // entry, each followed by its own visit event.
        if (isFromParagraphClick)
        {
            //  想法入口
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", "书籍阅读页");
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
            eventMap.put("cli_res_type", "entre_note");
            eventMap.put("cli_res_name", "想法入口");
            eventMap.put("note_type", "number");
            BEvent.clickEvent(eventMap, true, null);

            BEvent.event("visitCtt_d");
        } else
        {
            //  想法入口
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", "书籍阅读页");
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
            eventMap.put("cli_res_type", "entre_note");
            eventMap.put("cli_res_name", "想法入口");
            eventMap.put("note_type", "bottom");
            BEvent.clickEvent(eventMap, true, null);

            BEvent.event("visitCtt_b");
        }
    }

	private void loadAvatar(final ImageView writeIcon, final String avarStr) {
		// The default avatar stays unless the user is logged in and the download succeeds; errors
		// are ignored.
		writeIcon.setImageResource(R.drawable.idea_default_avatar);
		String path = PATH.getUsrHeadPicPath(avarStr);
		writeIcon.setTag(R.id.bitmap_str_key, path);
		if (!StringUtil.isEmpty(Account.getInstance().getUserName())) {
			VolleyLoader.getInstance().get(avarStr, path, new ImageListener() {

				@Override
				public void onErrorResponse(ErrorVolley error) {

				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// The view may have been given another avatar since this request started, so
					// the bitmap is applied only when its cache key still matches the tag.
					if (!BitmapUtil.isRecycle(response.mBitmap) && response.mCacheKey.equals(writeIcon.getTag(R.id.bitmap_str_key))) {
						writeIcon.setImageBitmap(response.mBitmap);
					}
				}

			});
		}
	}

	// 显示想法编辑界面
	private void showIdeaEditor(final ArrayList<IdeaBean> ideas, final boolean isFromParagraphClick,
								String chapterName, final int chapterIndex, int paraIndex) {

		final int finalParagraphId;

		boolean hasIdea;
		String bottomTipText;
		String ideaText;
		boolean isSyncRemark;
		if (isFromParagraphClick) {
			// 段评
			if (paraIndex == 1) {
				// 高亮段版
				BookHighLight high = DBAdapter.getInstance().queryHighLightByKeyID(chapterIndex);
				if (high != null) {
					finalParagraphId = (int) high.getGroupId();
				} else {
					if (ideas != null && ideas.size() > 0) {
						finalParagraphId = (int) ideas.get(0).getGroupId();
					} else {
						finalParagraphId = -1;
					}
				}
			} else if (paraIndex == -3) {// 段版
				finalParagraphId = chapterIndex;
			} else {
				finalParagraphId = -1;
			}
			// 从段评进入
			layoutCore.highlightParagraph(finalParagraphId);
			// The paragraph must be highlighted before its text is read. The tip gets that text,
			// and ideaText is then replaced by any saved remark.
			ideaText = this.layoutCore.getHighlightContent(-1, 0);
			bottomTipText = ideaText;
			ideaText = ideaManager.getParagraphRemark(this.layoutCore.getHighlightParagraphChapterIndex() + 1,
					(double) finalParagraphId);
			// True when the paragraph has no remark yet.
			hasIdea = TextUtils.isEmpty(ideaText);
			isSyncRemark = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("way", "1");
			BEvent.event("ps_note", map);

		} else {
			// 从页底部进入
			finalParagraphId = -1;
			bottomTipText = layoutCore.getPageContent();
			ideaText = "";
			hasIdea = true;
			isSyncRemark = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("way", "1");
			BEvent.event("bkmu_idea", map);

		}

		Bundle bundle = IdeaDialog.buildArguments(bottomTipText, chapterName, ideaText, isSyncRemark,
				book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0);
		addIdeaInfo(bundle);

		ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaDialogListener() {

			@Override
			public void onSubmit(String content, String summary, boolean isOnlyForSelf) {

				boolean hasAddNote = false;
				saveIdeaText(content, summary, isOnlyForSelf);

				if (isFromParagraphClick) {
					// 从段评进入的笔记，确定保存时需要将笔记置为段版链接笔记
					int mHightLightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
					long ideaID = -1;
					if (book instanceof HighlightBook) {
						// The paragraph is highlighted again just before adding, so the highlight
						// stored is for finalParagraphId.
						layoutCore.highlightParagraph(finalParagraphId);
						bookHighLight = ((HighlightBook) book).addParagraphHighlight(null, mHightLightColor, false);
						hasAddNote = bookHighLight != null && bookHighLight.hasRemark;

						// No highlight or an id of -1 means nothing new was stored. The existing
						// record is then found by book id, "_", and both highlight positions
						// joined with no separator.
						ideaID = lastTouchTime = bookHighLight != null ? bookHighLight.id : -1;
						if (ideaID == -1) {
							BookHighLight tempHigh = DBAdapter.getInstance().queryHighLightByUnique(book.getBookItem().mBookID, book.getBookItem().mBookID + "_" + layoutCore.getHighlightPosition(true) + layoutCore.getHighlightPosition(false));
							if (tempHigh != null) {
								ideaID = tempHigh.id;
								if (bookHighLight != null) {
									bookHighLight.id = ideaID;
									bookHighLight.remark = tempHigh.remark;
									DBAdapter.getInstance().updateHighLight(bookHighLight);
								}
							}
						}

					} else {
						ideaID = lastTouchTime = book.addHighlight(content, mHightLightColor);
					}
					resetHighlightView(true);
					TaskMgr.getInstance().addFeatureTask(16);
					// The note is saved only when a highlight id was obtained.
					if (ideaID != -1) {
						bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(ideaID);
						if (hasAddNote && bookHighLight != null) {
							bookHighLight.remark = "remark";
						}
						saveIdeaNote(content, isOnlyForSelf, summary, isSyncRemark, hasIdea);
					}
				} else if (!TextUtils.isEmpty(content)) {
					// 从页底部以及其他非段评类型的进入
					saveIdea(content, summary, isOnlyForSelf);
				}

			}
		}, bundle);
		ideaDialog.show();

		mControl.dissmiss(900000002);

		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("page_type", "reading");
		map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
		map.put("page_key", String.valueOf(book.getBookItem().mBookID));
		map.put("cli_res_type", "take_note");
		map.put("cli_res_name", "\u5199\u60f3\u6cd5");
		map.put("block_type", "window");
		map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
		BEvent.clickEvent(map, true, null);
	}

	/**
	 * Loads ideas into the list and sets up the callback that resizes the window after each load
	 * and retries after a failure.
	 */
	public void showIdeaList(final ListView listView, final TextView chapterTextView, final boolean isFromParagraphClick, final int uniPosOrChapterIdx, final int chapterIndex,
							 final int paragraph, final String bookId, final boolean isUpIcon, final View footView) {
		ideaLoadEnded = true;
		final IdeaLoadHandler listener = new IdeaLoadHandler(listView, chapterTextView, getResources(), footView, isFromParagraphClick);
		// 加载笔记
		loadIdeas(isFromParagraphClick, uniPosOrChapterIdx, chapterIndex, paragraph, bookId, listener);
		listener.setListener(new IdeaListCallback() {

			@Override
			public void onIdeasLoaded(ListView listView, ArrayList<IdeaBean> ideabean) {
				adjustIdeaListHeight(listView, isUpIcon);
			}

			@Override
			public void onDataChanged() {
				// loadIdeas post-increments mFontSizeLevel, so stepping back one makes the retry
				// request the same page that failed.
				mFontSizeLevel--;
				footView.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.VISIBLE);
				footView.findViewById(R.id.idea_list_view_foot_fail_txt).setVisibility(View.INVISIBLE);
				loadIdeas(isFromParagraphClick, uniPosOrChapterIdx, chapterIndex, paragraph, bookId, listener);
			}
		});
	}

	// 下载笔记
	private void loadIdeas(boolean isFromParagraphClick, int uniPosOrChapterIdx, int chapterIndex, int paragraph, String bookId, IdeaLoadHandler listener) {
		if (isFromParagraphClick) {
			double paraIndex = -1;
			BookHighLight highLight = null;
			// With a paragraph flag of 1, uniPosOrChapterIdx is a highlight key id; with -3 it is
			// the paragraph id itself. Other values send -1.
			if (paragraph == 1) {
				// 高亮段版
				highLight = DBAdapter.getInstance().queryHighLightByKeyID(uniPosOrChapterIdx);
				paraIndex = highLight.getGroupId();
			} else if (paragraph == -3) {// 段版
				paraIndex = uniPosOrChapterIdx;
			}
			ideaManager.loadParagraphIdeas(chapterIndex, paraIndex, highLight, this.mFontSizeLevel++, 15, bookId, listener);
		} else {
			// 章节下载开始
			int startIndex = layoutCore.getPageMinChapterIndex() + 1;
			int endIndex = layoutCore.getPageMaxChapterIndex() + 1;
			float startPercent = layoutCore.getPageMinPercentInChapter();
			float endPercent = layoutCore.getPageMaxPercentInChapter();

			// 如果不在同一章，需要下载到本章节尾部
			if (endIndex != startIndex) {
				endPercent = 1;
			}

			ideaManager.loadPageIdeas(startIndex, startPercent, endPercent, this.mFontSizeLevel++, 3, bookId, listener);
		}
		// After the first request the counter is 2, so the load event is only logged from the
		// second request onward.
		if (mFontSizeLevel > 2) {
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("page_type", "reading");
			map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
			map.put("page_key", String.valueOf(book.getBookItem().mBookID));
			map.put("cli_res_type", "load");
			map.put("cli_res_name", "\u52a0\u8f7d");
			map.put("block_type", "window");
			map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
			BEvent.clickEvent(map, true, null);
		}
	}

	/**
	 * Grows the idea window by the measured list height and animates the change, but only while
	 * window 900000002 is showing.
	 */
	private synchronized void adjustIdeaListHeight(final ListView mListView, final boolean isUpIcon) {
		final int mPaddingMagin = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
		final int mLRMagin = getResources().getDimensionPixelSize(R.dimen.dialog_idea_lr_margin);
		IdeaListAdapter adapter = null;
		// Footer views wrap the adapter in HeaderViewListAdapter, so it is unwrapped here.
		if (mListView.getAdapter() instanceof IdeaListAdapter) {
			adapter = (IdeaListAdapter) mListView.getAdapter();
		} else if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
			adapter = (IdeaListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
		}
		// 38 + 15 + 1 dip is the empty-list height, so an empty adapter adds no extra height.
		int buttomH = Util.dipToPixel(getActivity(), 38 + 15 + 1);
		int ideaHeight = buttomH;
		if (adapter != null && adapter.getCount() != 0) {
			// Subtraction binds tighter than the shift, so the width passed is (width - margin) *
			// 2; for example (1080 - 40) << 1 = 2080.
			ideaHeight = ListViewUtil.measureListHeight(mListView, adapter, 3, bookView.getMeasuredWidth() - mLRMagin << 1);
		}

		if (mControl.isShowing(900000002)) {
			AbsWindow win = mControl.getWindow(900000002);
			if (win != null && win instanceof WindowIdea) {
				WindowIdea wIdea = (WindowIdea) win;
				View rootView = wIdea.getChildAt(0);
				View bgContentView = rootView.findViewById(R.id.idea_dialog_bg_context_view);
				View listViewConrol = bgContentView.findViewById(R.id.idea_dialog_out_list_control);

				int listExtHeight = ideaHeight - buttomH;
				int remainValue = listExtHeight;
				// Opening downward, the dialog grows below and must end inside bookView. For
				// example, top 300, height 400, growth 500 against a height of 1000 is clamped to
				// 300.
				if (isUpIcon) {
					int temp = bookView.getMeasuredHeight();
					if ((((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).height + remainValue) >= temp) {
						remainValue = temp - (((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).height);
					}
				} else if (remainValue > ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin) {
					remainValue = ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin;
				}

				// Only the upward-growing case moves the top edge; the other keeps its top margin.
				final int bg_top = !isUpIcon ? ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin - remainValue
						: ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin;
				RelativeLayout.LayoutParams bg_param = new RelativeLayout.LayoutParams(rootView.getWidth(), rootView.getHeight() + remainValue);
				bg_param.leftMargin = ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).leftMargin;
				bg_param.topMargin = bg_top;

				rootView.setLayoutParams(bg_param);

				RelativeLayout.LayoutParams context_param = new RelativeLayout.LayoutParams(bgContentView.getWidth(),
						bgContentView.getHeight() + remainValue);
				bgContentView.setLayoutParams(context_param);

				if (!isUpIcon && listViewConrol != null) {
					RelativeLayout.LayoutParams list_param = new RelativeLayout.LayoutParams(listViewConrol.getWidth(),
							listViewConrol.getHeight() + remainValue);
					listViewConrol.setLayoutParams(list_param);
				}

				ViewGroup.LayoutParams mListViewParams = mListView.getLayoutParams();
				mListViewParams.height = mListView.getHeight() + remainValue;
				mListView.setLayoutParams(mListViewParams);

				if (isUpIcon) {
					View viewClick = bgContentView.findViewById(R.id.idea_dialog_bottom_click_layout_up);
					if (bgContentView != null && viewClick != null) {
						animateViews(new View[]{bgContentView, viewClick},
								new int[]{bgContentView.getHeight(), 0},
								new int[]{bgContentView.getHeight() + remainValue, 0}, new int[]{0, ((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin},
								new int[]{0, ((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin + remainValue}, 300);
					}

				} else {
					View viewClick = bgContentView.findViewById(R.id.idea_dialog_bottom_click_layout_down);
					if (bgContentView != null && viewClick != null && listViewConrol != null) {
						animateViews(new View[]{bgContentView, viewClick, listViewConrol},
								new int[]{bgContentView.getHeight(), 0, listViewConrol.getHeight()},
								new int[]{bgContentView.getHeight() + remainValue, 0, listViewConrol.getHeight() + remainValue},
								new int[]{((RelativeLayout.LayoutParams) bgContentView.getLayoutParams()).topMargin + remainValue + mPaddingMagin,
										((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin,
										0},
								new int[]{((RelativeLayout.LayoutParams) bgContentView.getLayoutParams()).topMargin + mPaddingMagin,
										((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin + remainValue,
										0}, 300);
					}
				}
			}
		}
	}

	// ValueAnimator异步动画
	private void animateViews(final View[] targets, final int[] starts, final int[] ends, final int[] startTops,
			final int[] endTops, final int time) {
		if (targets != null) {
			// setFrame is reached by reflection to move the view on every frame without a layout
			// pass. If it is not found, only the layout params change, and invoke errors are
			// logged so the remaining targets still update.
			final Method method = Util.getMethod(View.class, "setFrame", int.class, int.class, int.class, int.class);
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				@TargetApi(11)
				public void onAnimationUpdate(ValueAnimator animation) {
					Float frameFraction = (Float) animation.getAnimatedValue();
					for (int i = 0; i < targets.length; i++) {
						View target = targets[i];
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
						// A start and end pair of 0 and 0 means this dimension is left unchanged
						// for this target.
						if (startTops[i] != 0 || endTops[i] != 0) {
							float count = frameFraction * (endTops[i] - startTops[i]);
							// Positive fractional steps are rounded up so growth reaches its end
							// value: fraction 0.5 over a delta of 5 gives 2.5, then 3.5, so a
							// start of 100 becomes 103. Negative steps are truncated toward zero
							// instead.
							if (count > 0 && (count % 1 != 0)) {
								count += 1;
							}
							params.topMargin = (int) (startTops[i] + count);
						}

						if (starts[i] != 0 || ends[i] != 0) {
							float count = frameFraction * (ends[i] - starts[i]);
							if (count > 0 && (count % 1 != 0)) {
								count += 1;
							}
							params.height = (int) (starts[i] + count);
						}
						try {
							if (method != null) {
								method.invoke(target, target.getLeft(), params.topMargin, target.getRight(), params.topMargin + params.height);
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Moved frames leave the children as laid out before; the grown views lay them out again.
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					targets[0].requestLayout();
				}
			});
			valueAnimator.setDuration(time).start();
		}
	}

	/**
	 * Returns the list's own adapter, unwrapping any footer wrapper, or a new empty one when the
	 * list has neither.
	 */
	private IdeaListAdapter getIdeaAdapter(final ListView listView, final boolean isFromParagraphClick) {
		IdeaListAdapter adapter = new IdeaListAdapter(null, false, isFromParagraphClick);
		if (listView.getAdapter() instanceof IdeaListAdapter) {
			adapter = (IdeaListAdapter) listView.getAdapter();
		} else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			adapter = (IdeaListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		}
		return adapter;
	}

	private void showFooterLoading(ListView listView, View footView) {
		int temp = listView.getFooterViewsCount();
		// This only acts when the list has exactly one footer. A footer without an animated
		// loading image is removed instead.
		if (temp == 1) {
			footView.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
			((TextView) footView.findViewById(R.id.idea_list_view_foot_fail_txt)).setVisibility(View.INVISIBLE);
			ImageView imageView = (ImageView) footView.findViewById(R.id.idea_list_view_foot_loading_img);
			imageView.setVisibility(View.VISIBLE);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			} else {
				listView.removeFooterView(footView);
			}
		}
	}

    /**
     * Reports failure code 2, then finishes the hosting activity. getActivity() must still be
     * attached when cancel fires.
     */
    class BookCancelListener implements APP.CancelListener {
        @Override
        public void onCancel(Object obj) {
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    // 获取数据失败的提示（显示到footer里面）
    private void showFooterFailure(ListView ideaList, View view, String failureTxt) {
        // 如果list中有footview
        if (ideaList.getFooterViewsCount() > 0) {
            view.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.GONE);
            TextView txtView = (TextView) view.findViewById(R.id.idea_list_view_foot_fail_txt);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(failureTxt);
        }
    }

    // 获取数据失败的提示（显示到footer里面），点击后重试
    private void showFooterRetry(ListView ideaList, final View view, final IdeaListCallback updateUIListener) {
        // 如果list中有footview
        if (ideaList.getFooterViewsCount() > 0) {
            view.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.INVISIBLE);

            TextView txtView = (TextView) view.findViewById(R.id.idea_list_view_foot_fail_txt);
            txtView.setVisibility(View.VISIBLE);

            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateUIListener != null) {
                        // 通过回调重新获取数据
                        updateUIListener.onDataChanged();
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Every highlight action ends here, so the next action starts with no stored selection.
     */
    private void clearHighlightSelection() {
        bookHighLight = null;
        resetHighlightView(true);
    }

    /**
     * Pass false when the caller redraws the page itself.
     */
    private void resetHighlightView(boolean needUpdateScene) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if(needUpdateScene) {
            scheduleRefresh();
        }
    }

    //发送错误反馈
    private void sendErrorFeedback(int errtype, String content) {
        // The body is key=value pairs joined by & and sent as UTF-8. chap is always 0.
        String bookName = book.getBookItem().mName;
        StringBuffer sb = new StringBuffer();
        sb.append("time=" + System.currentTimeMillis());    //当前时间
        String userid = Account.getInstance().getUserName();
        sb.append("&user=" + userid);
        sb.append("&book=" + bookName);
        sb.append("&bookid="+book.getBookItem().mBookID);
        sb.append("&chap=0");
        sb.append("&type=" + errtype);
        sb.append("&message=" + content);
        HttpChannel findErrHttpChannel = new HttpChannel();
        findErrHttpChannel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int msgType, Object obj) {
                switch (msgType) {
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        break;
                    case 5:
                        String returndata = (String) obj;
                        // Any reply containing "ok", in any case, counts as success. Message type
                        // 0 and any other reply show the failure toast.
                        if (returndata.toLowerCase().indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                }
            }
        });
        try {
            findErrHttpChannel.post(URL.appendURLParam(URL.URL_FIND_ERROR), sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        // The selection is cleared as soon as the request is queued, whatever the result.
        clearHighlightSelection();
    }

    private void copyHighlightText() {
        String content = null;
        // A stored highlight's summary wins over the live selection.
        if (bookHighLight != null) {
            content = bookHighLight.summary;
        } else {
            content = layoutCore.getHighlightContent(-1, 0);
        }
        boolean simpleMode = ConfigMgr.getInstance().getReadConfig().mLanguage;
        // When mLanguage is set, text is converted with mode 1 before copying. The summary for the
        // idea dialog follows the same rule.
        if (simpleMode)
            content = core.convertStrFanJian(content, 1);
        try {
            ClipboardManager cmb = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        clearHighlightSelection();
    }

    /**
     * With nothing selected, a highlight is first created from the current selection in the saved
     * colour (default -36352). Its id is kept in lastTouchTime for saveIdeaNote.
     */
    private void addOrEditIdea() {
        long id;
        if (bookHighLight == null) {
            int mColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            // 没有选中的划线时先新建一条
            lastTouchTime = book.addHighlight(null, mColor);
            id = lastTouchTime;
        } else {
            id = bookHighLight.id;
        }
        TaskMgr.getInstance().addFeatureTask(16);
        // Re-read from the database so the dialog shows the stored summary and remark.
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
        // Not clearHighlightSelection: bookHighLight must survive until the dialog submits.
        resetHighlightView(true);

        if(bookHighLight != null || lastTouchTime > 0){
            final String remark = bookHighLight == null ? null : bookHighLight.remark;
            String summary = bookHighLight == null ? null : bookHighLight.summary;
            boolean simpleMode = ConfigMgr.getInstance().getReadConfig().mLanguage;
            if(simpleMode && !TextUtils.isEmpty(summary)){
                summary = core.convertStrFanJian(summary, 1);
            }
            // The state before editing is captured here; saveIdeaNote compares against it to
            // choose add, update or delete.
            final boolean initRemarkEmpty = TextUtils.isEmpty(remark);
            String onlySelf;
            // A new idea takes its privacy default from the read config; an existing one keeps its
            // own flag.
            if(TextUtils.isEmpty(remark) || bookHighLight == null){
                onlySelf = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself?"1":"0";
            }else{
                onlySelf = bookHighLight.isPrivate()?"1":"0";
            }
            final boolean mOnlyShowSelfCopy = TextUtils.equals(onlySelf,"1");
            String canAddToCircle = "0";
            // Adding to the circle is offered only for books with a positive mBookID.
            if(book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0){
                canAddToCircle = "1";
            }
            Bundle data = IdeaDialog.buildArguments(summary, remark, mOnlyShowSelfCopy, "1".equals(canAddToCircle));
            addIdeaInfo(data);
            ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaDialogListener() {
                @Override
                public void onSubmit(String idea, String digest, boolean onlyForself) {
                    saveIdeaNote(idea, onlyForself, remark, mOnlyShowSelfCopy, initRemarkEmpty);
                    //想法流程，其中onlyForself为进行修改后的真实值
                    saveIdeaText(idea, digest, onlyForself);
                    // isFirstLoad was just set by saveIdeaText, so type records whether this
                    // submission had idea text.
                    ArrayMap<String, String> eventMap = new ArrayMap<>();
                    eventMap.put("bid", getBookIdStr());
                    eventMap.put("cid", String.valueOf(getCurrentChapterId()));
                    eventMap.put("type", isFirstLoad ? "shuzhai" : "xiangfa");
                    eventMap.put("scope", onlyForself ? "private" : "all");
                    BEvent.event("cpl_xiangfa", eventMap);
                }
            },data);
            ideaDialog.show();
        } else {
            APP.showToast(R.string.add_bookNote_isExist);
        }
    }

    /**
     * An empty idea sets isFirstLoad back to true, the excerpt state.
     */
    private void saveIdeaText(String idea, String digest, boolean onlyForSelf) {
        this.bookFilePath = digest;
        bookName2 = idea;
        isFirstLoad = TextUtils.isEmpty(bookName2) ? true : false;
    }

    /**
     * Does nothing when both the new idea and the old remark are empty. Also does nothing when the
     * text and privacy are both unchanged. An emptied idea with an old remark still goes through,
     * as a removal.
     */
    private void saveIdeaNote(String idea, boolean onlyForSelf, String remark, boolean mOnlyShowSelfCopy, boolean initRemarkEmpty) {
        //书摘不做处理.如果想法没有变化也不做处理
        if(!TextUtils.isEmpty(idea) || !TextUtils.isEmpty(remark)){
            if(TextUtils.isEmpty(idea) ||(!idea.equals(remark) || mOnlyShowSelfCopy!=onlyForSelf)){
                final boolean ideaEmpty = TextUtils.isEmpty(idea);

                if(!TextUtils.isEmpty(idea)) {
                    BEvent.event("ps_note01");
                }
                // addOrEditIdea may have created the row; lastTouchTime holds its id so it can be
                // reloaded here.
                if(bookHighLight == null){
                    bookHighLight= DBAdapter.getInstance().queryHighLightByKeyID(lastTouchTime);
                }

                if (bookHighLight != null && bookHighLight.mIdea != null) {
                    bookHighLight.mIdea.noteType = onlyForSelf?1:2;
                    bookHighLight.unique = BookUniqueHelper.getMarkUnique(BookUniqueHelper.getBookUnique(book.getBookItem()), bookHighLight.positionS, bookHighLight.positionE);
                    // A chapterId of 0 means the idea has no position yet. The chapter index is
                    // stored 1-based, so core index 4 becomes 5. The fallback chapter name uses
                    // the same 1-based number.
                    if (bookHighLight.mIdea.chapterId == 0) {
                        bookHighLight.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                        bookHighLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
                        bookHighLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
                        bookHighLight.mIdea.notesId = bookHighLight.id;
                        bookHighLight.mIdea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
                        ideaManager.addIdea(bookHighLight);
                    }
                }
                book.saveHighlightRemark(bookHighLight, idea);

                // && binds tighter than ||, so this branch runs when the new idea is public, or
                // when it was public before and both the old and new text are non-empty. Every
                // other case inserts the idea as new.
                if (!mOnlyShowSelfCopy && !TextUtils.isEmpty(idea) && !initRemarkEmpty || !onlyForSelf) {
                    // Clearing the text deletes the idea only if there was text before. Others are
                    // notified only if it was public.
                    if (TextUtils.isEmpty(idea)) {
                        if (!initRemarkEmpty) {
                            ideaManager.deleteIdea(bookHighLight);//删除idea
                            if(!mOnlyShowSelfCopy){
                                ideaManager.notifyIdeaChanged(bookHighLight, false);
                            }
                        }
                    }else if(!onlyForSelf){
                        // Counts as an add when text is written for the first time or a private
                        // idea turns public. updateIdea receives the inverse.
                        boolean add ;
                        if((initRemarkEmpty && !ideaEmpty) || mOnlyShowSelfCopy){
                            add = true;
                        }else{
                            add = false;
                        }
                        ideaManager.updateIdea(bookHighLight,!add,null);//更新idea数据
                    } else {
                        // Reached only with onlyForSelf true through the first clause above, so
                        // idea and old remark are both non-empty. The flag passed here is then
                        // always true, and the notify below always runs.
                        ideaManager.updateIdea(bookHighLight, ideaEmpty == initRemarkEmpty, null);//更新idea数据
                        if(!ideaEmpty){
                            ideaManager.notifyIdeaChanged(bookHighLight, false);
                        }
                    }
                } else {
                    ideaManager.addIdea(bookHighLight);//插入idea数据
                }
                // After saving, the selection is dropped, the page redrawn and window 900000002
                // dismissed.
                clearHighlightSelection();
                scheduleRefresh();
                mControl.dissmiss(900000002);
                showCircleGuide(onlyForSelf);
            }
        }
    }

    /**
     * Runs only for public ideas. It bumps a per-book counter keyed by mBookID on every call.
     */
    private void showCircleGuide(boolean onlyForSelf){
        if(!onlyForSelf){
            int currCount = SPHelper.getInstance().getInt("circle_recent_count" + book.getBookItem().mBookID, 0);
            SPHelper.getInstance().setInt("circle_recent_count" + book.getBookItem().mBookID, ++currCount);
            if (mControl.hasShowMenu()) {
                if (guideHelper == null) {
                    guideHelper = new GuideHelper();
                }
                guideHelper.show(getActivity(), contentLayout, "guide_idea_circel_communication");
            } else {
                // With the menu closed, it is opened first and the guide is shown 300 ms later,
                // after the menu has appeared.
                if (GuideHelper2.needShow("guide_idea_circel_communication",1001)) {
                    showReadMenu();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (guideHelper == null) {
                                guideHelper = new GuideHelper();
                            }
                            guideHelper.show(getActivity(), contentLayout, "guide_idea_circel_communication");
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * The selection is cleared before the network check. With no network (type -1) only a toast is
     * shown.
     */
    private void shareNote(String summary, String message, int type) {
        clearHighlightSelection();
        int net = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        if(net == -1){
            APP.showToast(R.string.share_note_network_disconnect_tips);
        }else {
            // This local shadows the field; this.book still refers to the ReadBook.
            BookItem book = this.book.getBookItem();
            MessageReqNote note = new MessageReqNote(getString(R.string.share_note_remark), summary, message, ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
            note.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
            note.mBookName = book.mName;
            note.mAuthor = StringUtil.isEmpty(book.mAuthor) ? "" : book.mAuthor;
            note.isHideEdit = false;
            note.mIconPath = PATH.getBookCoverPath(book.mFile);
            note.mBookId = getBookIdStr();
            note.mChapterId = String.valueOf(getCurrentChapterId());
            note.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + this.book.getBookItem().mBookID);
            note.mNoteType = type;
            // Failures building the analytics JSON are ignored, and the share still proceeds.
            try {
                JSONObject tmp1 = new JSONObject();
                tmp1.put("pos", ShareUtil.getPosReading());
                BEvent.event("share", tmp1.toString());
            } catch (Exception e) {
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", String.valueOf(book.mBookID));
                obj.put("remark", !StringUtil.isEmpty(message));
                note.add(obj.toString());
            } catch (Exception e) {
            }
            // Two click events are logged per share, the second always naming style 0.
            EventMapData event = new EventMapData();
            event.page_type = "reading";
            event.page_name = this.getBookName();
            event.page_key = bookId;
            event.cli_res_type = "line_share";
            Util.clickEvent(event);
            EventMapData event2 = new EventMapData();
            event2.page_type = "reading";
            event2.page_name = this.getBookName();
            event2.page_key = bookId;
            event2.cli_res_type = "line_theme";
            event2.cli_res_id = String.valueOf(0);
            event2.cli_res_name = "style-0";
            Util.clickEvent(event2);
            Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, note, new ShareStatus());
        }
    }

    /**
     * Acts only when no stored highlight is selected. A negative id means the add failed; the
     * colour event is sent only on success, but the task is always added.
     */
    private void addDefaultHighlight() {
        if (bookHighLight == null) {
            int mColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long res = book.addHighlight(null, mColor);
            TaskMgr.getInstance().addFeatureTask(16);
            if (res < 0)// 添加划线失败
                APP.showToast(R.string.add_bookNote_isExist);
            else {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("color", String.valueOf(mColor));
                map.put("tg", "pan");
                BEvent.event("ps_color", map);
            }
            clearHighlightSelection();
        }
    }

    /**
     * A stored highlight is removed locally and its mark unique is synced with 2, but only when
     * the book unique is not blank. Otherwise only the live selection is removed.
     */
    private void deleteHighlight() {
        if (bookHighLight != null) {
            book.removeHighlight(bookHighLight);
            if(bookHighLight != null){
                String unique = BookUniqueHelper.getBookUnique(book.getBookItem());
                if(!StringUtil.isBlank(unique)) {
                    String uni = BookUniqueHelper.getMarkUnique(unique, bookHighLight.positionS, bookHighLight.positionE);

                    ArrayList<String> uniques = new ArrayList<String>();
                    uniques.add(uni);
                    BookMarkManager.getInstance().syncDelete(2, unique, uniques);
                }
                bookHighLight = null;
            }
        } else {
            book.removeSelectedHighlight();
        }
        clearHighlightSelection();
    }

    /**
     * Falls back to "0" without a book item; getBookName gives "" and getBookIntId gives 0.
     */
    public String getBookIdStr() {
        return book != null && book.getBookItem() != null? String.valueOf(book.getBookItem().mBookID) : "0";
    }

    public String getBookName() {
        return book != null && book.getBookItem() != null? book.getBookItem().mName : "";
    }
    private int getBookIntId() {
        return book != null && book.getBookItem() != null? book.getBookItem().mBookID : 0;
    }

    private void setHighlightColor(int bgColor) {
        updateHighlightColor(bgColor, true);
    }

    private void applyHighlightColor(int mColor, boolean withColorEvent) {
        updateHighlightColor(mColor, withColorEvent);
    }

    /**
     * The colour is saved as the default for later highlights, even when recolouring an existing
     * one.
     */
    private void updateHighlightColor(int mColor, boolean withColorEvent) {
        SPHelper.getInstance().setInt("HighlightColor", mColor);
        if (highLighter != null)
            highLighter.setSelectColor(mColor);
        if (bookHighLight != null) {
            book.changeHighlightColor(bookHighLight, mColor);
            // The same type is passed as both old and new, so only the colour changes for this
            // item.
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            layoutCore.onRefreshPage(false);
            ideaManager.updateIdeaStyle(bookHighLight);
            clearHighlightSelection();
        } else {
            // With nothing stored, picking a colour creates a new highlight from the selection.
            long hid = book.addHighlight(null, mColor);
            if (hid < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            clearHighlightSelection();
        }
        // setHighlightColor always sends the event and task; applyHighlightColor lets the caller
        // skip them.
        if (withColorEvent) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("color", String.valueOf(mColor));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }

    }

    private void handleResourcePath(String coreResPath, boolean isRecyle, boolean share) {

    }
    public static boolean sNeedRefresh = false;
    private AbsWindow mWindow;
    private boolean mIsIdeaOpen;
    private boolean textSelect = false;
    private IndexedText chapterLoadState = new IndexedText();
    private boolean autoSrollOpen = true;

    public MotionEvent mEvent = null;

    private boolean mPendingState = false;
    private boolean mIsLoaded;
    private int mStep = 1;
    private int mLastPageIndex = -1;

    private void showBookErrorDialog() {
        // Keys 0 to 5 are list positions. The clicked position is sent to sendErrorFeedback as the
        // error type, so the order here fixes which type each row reports.
        Map<Integer, String> map = new ArrayMap<>();
        map.put(0, APP.getString(R.string.book_error_font));
        map.put(1, APP.getString(R.string.book_error_content));
        map.put(2, APP.getString(R.string.book_error_chapSort));
        map.put(3, APP.getString(R.string.book_error_ad));
        map.put(4, APP.getString(R.string.book_error_contentTitle));
        map.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(),
                map);
        final OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyAlertDialog, AdapterView<?> adapterView, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                if (bookHighLight != null) {
                    sendErrorFeedback(position, bookHighLight.summary);
                } else {
                    // With no captured highlight, the feedback falls back to the layout's
                    // highlight content.
                    sendErrorFeedback(position, layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Selection and navigation bar are reset on every dismiss, whether or not an item
                // was picked.
                clearHighlightSelection();
                closeNavigationBarIfNoWindow();
            }
        };
        AlertDialog dialog = mListDialogHelper.buildDialogSys(getActivity(), listener, dismissListener);
        dialog.show();
    }

    private boolean finishIfSdcardUnavailable() {
        boolean isInternalBook = false;
        // A null book counts as not internal, so the sdcard check still applies.
        if (book != null) {
            isInternalBook = PATH.isInternalBook(book.getBookItem().mFile);
        }
        boolean isFinish = false;
        // Internal books skip the sdcard check. When toastSdcard reports a problem the fragment
        // finishes and true is returned, so callers can stop.
        if (!isInternalBook && Util.toastSdcard()) {
            finish();
            isFinish = true;
        }
        return isFinish;
    }


    private boolean isAdPopupShowing() {
        return autoScrollView != null && autoScrollView.isShowing();
    }


    private void applySystemBarMode() {
        boolean isPopWindowShow = mControl.hasShowMenu();
        // The bar mode is left alone while a menu is shown.
        if (!isPopWindowShow) {
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                // The two fullscreen flags conflict, so each branch clears one before setting the
                // other.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                systemBarTint = SystemBarUtil.getSystemBar(getActivity(), true);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                SystemBarUtil.setSystemBarNoFull(getActivity());
            }
        }
    }

    private boolean isImmersive2() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }


    private void keepScreenOn() {
        scheduleRestReminder();
        // If reading the timeout throws, restScreenOn is skipped as well, since both calls share
        // this try.
        try {
            //   获取锁屏时间
            activity.mScreenTimeOut = Settings.System.getInt(getActivity()
                    .getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void stopRestReminder() {
        removeRestReminderMessage();
    }

    private void scheduleRestReminder() {
        // While the idea view is open this returns before the removal, so a reminder queued
        // earlier is left in place.
        if (mIsIdeaOpen) {
            return;
        }
        // Removing before re-posting restarts the countdown on every call, so at most one message
        // 451 is queued.
        getHandler().removeMessages(451);
        long time = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (time > 0 && !ttsController.isRunning()) {
            // The delay is in minutes, so a mRestMindTime of 30 posts message 451 after 30 × 60000
            // = 1,800,000 ms. A value of 0 or less, or running TTS, leaves no reminder pending,
            // because any earlier message was already removed above.
            getHandler().sendEmptyMessageDelayed(451, 60000L * time);
        }
    }

    private void removeRestReminderMessage() {
        getHandler().removeMessages(451);
    }

    private void releaseAdvPopView() {
        if (popupController != null && popupController.isShowing()) {
            popupController.dismissImmediately();
        }
        // The reference is dropped even when the popup was not showing, unlike hideAdvPopView,
        // which keeps it.
        popupController = null;
    }

    private void hideAdvPopView() {
        if (popupController != null && popupController.isShowing()) {
            popupController.dismiss();
        }
    }


    private void dismissReadPanel() {
        if (audioView != null) {
            audioView.stop();
        }
        // Cleared after the call so that null checks elsewhere, such as the lost-fonts prompt, see
        // no controller.
        audioView = null;
    }

    private void showLostFontsDialog(String[] lossFonts) {
        if (lossFonts == null) {
            return;
        }
        // These fields block the prompt whenever they are non-null, even if their popups are no
        // longer showing.
        if (autoScrollView != null || popupController != null
                || audioView != null) {
            return;
        }
        // Shown at most once per day. The date is stored only when the window actually opens, so a
        // call blocked by another window does not use up the day.
        int currDate = SPHelperTemp.getInstance().getInt("showLostFonts", 0);
        if (Util.isToday(currDate)) {
            return;
        }
        boolean isShow = false;
        // A null array returns above. An empty array, or one whose entries are all empty, shows
        // nothing.
        for (int i = 0; i < lossFonts.length; i++) {
            if (!TextUtils.isEmpty(lossFonts[i])) {
                isShow = true;
                break;
            }
        }
        if (isShow && !mControl.hasShowWindow()) {
            SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
            WindowGravity win = new WindowGravity(getActivity().getApplicationContext());
            View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.read_fonts_download, null);
            win.setBodyView(view);
            win.setBodyGravity(Gravity.BOTTOM);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mControl.dissmiss(900000004);
                    //    跳转字体商店
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Plugin.startFont(getActivity(), null, 18);
                        }
                    }, 300);
                }
            });
            win.setButtomBackground(R.drawable.bg_bar_buttom);
            mControl.show(900000004, win);
        }
    }

    private void openSearchWindow() {
        if (searcher != null) {
            final WindowReadSearch win = new WindowReadSearch(getActivity(), searcher);
            win.isImmersive = isImmersive2();
            win.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
            win.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onOpened(int id) {
                    // Read tasks are paused while search is open and resumed in onClosed.
                    readTaskManager.pause();
                }

                @Override
                public void onClosed(int id) {
                    // Searcher and input cleanup run only for this window's id. Closing the
                    // navigation bar and resuming tasks run for any id passed in.
                    if (id == win.getId()) {
                        try {
                            if (searcher != null) {
                                searcher.exit();
                            }
                            win.hideInput();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SystemBarUtil.closeNavigationBar(getActivity());
                    readTaskManager.resume();
                }
            });
            mControl.show(800000000, win);
            // Padding is set after show, and only in immersive mode, where it equals the
            // navigation bar height.
            win.setContentPadding(win.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
            win.loadSearchRecord();
            win.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    // Search is exited and the window dismissed before jumping, then the quick
                    // window takes over for next/previous paging.
                    win.hideInput();
                    SystemBarUtil.closeNavigationBar(getActivity());
                    if (searcher != null) {
                        searcher.exit();
                    }
                    mControl.dissmiss(win.getId());
                    SearchItem item = (SearchItem) win.mSearchBaseAdapter.getItem(position);
                    if (item != null) {
                        searcher.setSelectPosition(position);
                        layoutCore.enterSearchHighlight(searcher.getSearchKeywords());
                        book.jumpToPosition(item.mSearchPositionS);
                        openQuickSearchWindow();
                    }
                }
            });
        }
    }

    private void openQuickSearchWindow() {
        final WindowReadQuick win = new WindowReadQuick(getActivity().getApplicationContext());
        win.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Closing the quick window ends search highlighting and schedules a redraw so the
                // highlight disappears.
                if (win.getId() == id) {
                    layoutCore.exitSearchHighlight();
                    scheduleRefresh();
                }
            }
        });
        win.setSearchRectListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null view closes the quick window.
                if (view == null) {
                    win.close();
                    return;
                }
                int id = view.getId();
                if (R.id.search_quick == id) {
                    win.close();
                    openSearchWindow();
                } else if (R.id.search_next == id) {
                    if (searcher != null) {
                        searcher.gotoNextPage();
                    }
                } else if (R.id.search_prev == id) {
                    if (searcher != null) {
                        searcher.gotoPrevPage();
                    }
                }
            }
        });
        mControl.show(900000002, win);
        // Posted so the navigation bar is closed after the window show has been handled.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window the ad popup gets the normal dismiss. In multi-window the ad popup
        // is dismissed immediately, or else the auto-scroll image, but never both in one call.
        if (!activity.isInMultiWindow()) {
            hideAdvPopView();
        } else {
            if (popupController != null && popupController.isShowing()) {
                popupController.dismissImmediately();
            } else if (autoScrollView != null && autoScrollView.isShowing()) {
                autoScrollView.dismissImage();
            }
        }


        initViewListeners();
        // Message 910038 follows after 100 ms and the touch listener is rebuilt after 500 ms, both
        // after this method returns.
        getHandler().sendEmptyMessageDelayed(910038, 100);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTouchListener();
            }
        }, 500);
        if (popupController != null) {
            popupController.updatePosition(0);
        }
        if (viewHighLight != null) {
            clearHighlightSelection();
        }
        if (readWidget != null) {
            readWidget.onConfigurationChanged(newConfig);
        }
        closeNavigationBarIfNoWindow();
        // The chapter list gets the new configuration only in multi-window mode.
        if (APP.isInMultiWindowMode && dialogHelper != null) {
            dialogHelper.onConfigurationChanged(newConfig);
        }
        // The superclass is called last, after the reader's own windows are adjusted.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Unlike a configuration change, both the ad popup and the auto-scroll image are dismissed
        // here.
        if (popupController != null && popupController.isShowing()) {
            popupController.dismissImmediately();
        }
        if (autoScrollView != null && autoScrollView.isShowing()) {
            autoScrollView.dismissImage();
        }
        resetWindowsForMultiWindow();
        if (readWidget != null) {
            readWidget.onCustomMultiWindowChanged(isInMultiWindowMode);
        }
        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    private void resetWindowsForMultiWindow() {
        // With no window shown there is nothing to reset.
        if (mControl == null || !mControl.hasShowWindow()) {
            return;
        }
        mControl.resetByMultiWindow(isImmersive2());

        mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
    }


    private void openSendGiftPage() {
        Bundle bundle = new Bundle();
        if (book != null && book.getBookItem() != null && book.getBookItem() != null) {
            bundle.putString("id", String.valueOf(book.getBookItem().mBookID));
            bundle.putInt("chapterId", book.getChapterIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", book.getBookItem().mName);
            BookStatistics.logGiftSendFragment(String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
        // The plugin launches with request code 8457 whenever an activity exists, even if the book
        // fields were not added to the bundle.
        if (getActivity() != null) {
            DynamicPluginLauncher.launch(true, getActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookstore2") + "/SendGiftFragment",
                    bundle, 8457, true);
        }
    }

    private void openBookReport() {
        String bname = getBookName();
        String cname = getCurrentChapterName();
        String content = layoutCore.getPageContent();
        Map<String, String> params = new HashMap<>();
        params.put("bid", getBookIdStr());
        params.put("bname", bname);
        params.put("btype", "1");
        params.put("cid", String.valueOf(getCurrentChapterId()));
        params.put("cname", cname);
        params.put("content", content);

        Bundle bundle = new Bundle();
        // Report fields travel as post data, not in the URL.
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", Util.getSortedParamStr(params));
        bundle.putBoolean("newActivity", true);

        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_name = getBookName();
        mapData.page_key = getBookIdStr();
        mapData.cli_res_type = "report";
        mapData.cli_res_name = "举报";
        mapData.block_id = "window";
        mapData.block_pos = "查看更多弹窗";
        Util.clickEvent(mapData);

        DynamicPluginLauncher.launch(true, getActivity(), URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private void openMoreFreeBooks(boolean isHideTitle) {
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", "" + book.getBookItem().mBookID);
            // Statistics failures are swallowed so that opening the page still proceeds.
            map.put("cid", "" + core.getPositionChapIndex(layoutCore.getPosition()));
            BEvent.event("bkov01", map);
        } catch (Exception e) {

        }
        try {
            // Only the book name is URL-encoded as UTF-8, so "a b" becomes "a+b". The book id is
            // appended as is.
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_FREE + book.getBookItem().mBookID + "&bn="
                    + URLEncoder.encode(book.getBookItem().mName, "UTF-8"));
            // This static field is reset on every call, so a URL from an earlier cloud book does
            // not linger. It is set only for a cloud book.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (isCloudBook) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }
            // The cloud flag is used once, so a later call without a new cloud book leaves the
            // navigation URL empty.
            isCloudBook = false;
            UrlRouter.open(url, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    private boolean isIdeaLoaded;

    /**
     * Builds and shows the dialog through runOnUiThread, so callers off the UI thread can use it.
     * Button 11 is the buy action and 12 is cancel; only the super VIP variant logs a cancel
     * click.
     */
    public void showVipBuyDialog(boolean isSuperVip, int isVipUser, int isVipBook) {
        IreaderApplication.getInstance().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogController alertController = ((ActivityBase) getActivity()).getAlertDialogController();
                        ViewGroup vipInfo = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                                R.layout.alert_vip_buy, null);
                        Util.applyAlertDialogCenterMargin(vipInfo);
                        TextView vipTv = (TextView) vipInfo.findViewById(R.id.alert_vip_buy);
                        alertController.setListenerResult(new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int which, Object obj) {
                                switch (which) {
                                    case 11: {
                                        // The flags are combined with a bitwise AND. With 0/1
                                        // values, 1 & 1 = 1 and 1 & 0 = 0, so vBuy is 1 only when
                                        // the user and the book both qualify.
                                        buyPack(isVipUser & isVipBook);

                                        if (!isSuperVip) {
                                            EventMapData data = new EventMapData();
                                            data.page_type = "reading";
                                            data.page_name = mPresenter.getBookName();
                                            data.page_key = mPresenter.getBookId();
                                            data.cli_res_type = "buy";
                                            data.block_type = "window";
                                            data.block_name = "vip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                                            Util.clickEvent(data);
                                        } else {
                                            EventMapData data = new EventMapData();
                                            data.page_type = "reading";
                                            data.page_name = mPresenter.getBookName();
                                            data.page_key = mPresenter.getBookId();
                                            data.cli_res_type = "buy";
                                            data.block_type = "window";
                                            data.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                                            Util.clickEvent(data);
                                        }
                                    }
                                    break;
                                    case 12:
                                        if (isSuperVip) {
                                            EventMapData data = new EventMapData();
                                            data.page_type = "reading";
                                            data.page_name = mPresenter.getBookName();
                                            data.page_key = mPresenter.getBookId();
                                            data.cli_res_type = "cancel";
                                            data.block_type = "window";
                                            data.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                                            Util.clickEvent(data);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        vipTv.setText(isSuperVip ? getString(R.string.super_vip_buy_tip) : getString(R.string.vip_buy_tip));
                        alertController.showDialog(getActivity(), vipInfo,
                                isSuperVip ? getString(R.string.super_vip_buy_title) : getString(R.string.vip_buy_title),
                                getString(R.string.cancel), getString(R.string.vip_buy_yes), true);
                        // The exposure event is logged after showDialog, tagged separately for the
                        // VIP and super VIP variants.
                        if (!isSuperVip) {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = mPresenter.getBookName();
                            data.page_key = mPresenter.getBookId();
                            data.cli_res_type = "expose";
                            data.block_type = "window";
                            data.block_name = "vip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                            Util.showEvent(data);
                        } else {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = mPresenter.getBookName();
                            data.page_key = mPresenter.getBookId();
                            data.cli_res_type = "expose";
                            data.block_type = "window";
                            data.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
                            Util.showEvent(data);
                        }
                    }
                });
    }

    public void buyPack(int vBuy) {
        openPackOrder(vBuy, false);
    }

    /**
     * A net type of -1 means no network, so only a toast is shown and no fee page is opened. The
     * result comes back under request code 4096.
     */
    public void openPackOrder(int vBuy, boolean fromDownloadChap) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
        } else {
            Intent intent = new Intent(getActivity(), ActivityFee.class);
            intent.putExtra("start_from", 1);
            String url;
            int bookID = layoutCore.getBookProperty().getBookId();
            // Chapter numbers here are one-based, the current index + 1. The loop checks index
            // chapIndex - 1 and stops at the first chapter that needs downloading. If none does,
            // chapIndex ends at the chapter count. For example, with current index 4 it checks
            // indexes 4, 5, … and sends the first gap found.
            if (isSpecialBook()) {
                int chapIndex = book.getChapterIndex() + 1;
                if (layoutCore.isHtmlFeePageCur()) {
                    chapIndex = book.getChapterIndex() + 1;
                }
                boolean isInfoChap;
                // 查找未下载对的起始章节
                while (book.getChapterCount() > chapIndex) {
                    isInfoChap = ((CacheCheckableBook) (book)).isChapterNeedDownload(chapIndex - 1);
                    if (isInfoChap)
                        break;
                    chapIndex++;
                }
                // Set before the fee page opens, so its result can be treated as a batch order.
                batchOrderPending = true;
                // The pk value tells the order page whether the request came from the chapter
                // download entry or the reading menu.
                String pk = fromDownloadChap ? "client_downchapter" : "client_bkOrder";
                url = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + chapIndex + "&pk="
                        + pk + "&pca=ReadMenu" + "&vBuy=" + vBuy;
            } else {
                // Non-special books scan from the chapter after the current position. They skip
                // chapters that are not missing, and missing chapters whose file already exists on
                // disk. The scan stops at the first missing chapter with no file.
                int cur = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
                String path = PATH.getChapDir();
                File dir = new File(path);
                // Without the chapter directory no chapter file can be checked, so the order is
                // abandoned with a toast.
                if (!dir.exists()) {
                    APP.showToast(APP.getString(R.string.pack_accept_fail));
                    return;
                }
                boolean isInfoChap;
                while (book.getChapterCount() > cur) {
                    path = PATH.getChapPathName(bookID, cur);
                    LOG.I("LOG", "bookID:" + bookID + " chapID:" + cur);
                    isInfoChap = layoutCore.isMissingChap(cur);

                    if (!isInfoChap) {
                        cur++;
                        continue;
                    }

                    File f = new File(path);
                    if (f.exists()) {
                        cur++;
                    } else {
                        break;
                    }
                }
                // Sends cur + 1. If the position is in chapter 2, cur starts at 3, and a missing
                // unsaved chapter 3 gives cid=4.
                url = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + (cur + 1)
                        + "&pk=client_bkOrder" + "&pca=ReadMenu" + "&vBuy=" + vBuy;
            }

            // The web callback is registered before the fee activity starts, so the page can
            // report back while it is open.
            BookCityWindowManager.getInstance().setWebCallback(webCallback);
            intent.putExtra("feeUrl", url);
            startActivityForResult(intent, 4096);
            Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);

            Map<String, String> pageClick = new ArrayMap<String, String>();
            pageClick.put("page_type", "reading");
            pageClick.put("page_key", bookId);
            pageClick.put("cli_res_type", "buy");

            BEvent.clickEvent(pageClick, true, null);
        }
    }

    /**
     * Fetches bookmarks and reading progress from the cloud. The highlighter refresh is posted to
     * the handler because this callback may not run on the UI thread.
     */
    private void loadCloudProgress() {
        BookMarkManager.getInstance().loadRemote(layoutCore, book.getBookItem().mID, new IRemoteLoaded() {
            @Override
            public void onLoaded(ArrayList results) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (highLighter != null && book != null) {
                            highLighter.setBookMarks(book.getBookMarkList());
                            layoutCore.onRefreshPage(false);
                        }
                    }
                });
                // A null or empty result leaves cloudBook unchanged. Only the first record is
                // used.
                int count = results == null ? 0 : results.size();
                if (layoutCore != null && book != null && count > 0) {
                    cloudBook = (CloudBook2) results.get(0);
                    // Clearing the pending flag lets showCloudProgressSync run again. Message 2006
                    // is sent only when the handler still exists.
                    cloudProgressPending = false;
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(2006);
                    }
                }
            }

            @Override
            public void onError(int statusCode) {
            }
        });
    }

    /**
     * Offers to jump to the cloud reading position, but only when it is ahead of the local one.
     */
    private void showCloudProgressSync() {
        if (layoutCore == null || cloudBook == null) {
            return;
        }
        if (cloudProgressPending) {
            return;
        }
        boolean isHtmlFeePage = isSpecialBook();
        // Special books skip the prompt unless isBrightnessChanged is set.
        if (isHtmlFeePage && !isBrightnessChanged) {
            return;
        }

        // The flag is set before the remaining checks, so even a check that returns early blocks
        // repeat prompts until loadCloudProgress clears it again.
        cloudProgressPending = true;
        if (layoutCore.isTempChapterPosition(cloudBook.readPosition)) {
            return;
        }
        if (StringUtil.isEmpty(cloudBook.readPosition)
                || StringUtil.isEmpty(layoutCore
                .getPosition())) {
            return;
        }
        if (layoutCore.isPositionInCurPage(cloudBook.readPosition)) {
            return;
        }
        // A result below zero means the local position is before the cloud one. No prompt is shown
        // while TTS is playing, so reading is not moved under the listener.
        int res = core.comparePosition(layoutCore.getPosition(), cloudBook.readPosition);
        if (res < 0 && (ttsController == null || ttsController.getTTSStatus() != TTSStatus.Play)) {
            if (isFinishing()) {
                return;
            }
            View realContentView = (View) contentLayout.getParent();
            View flbody = getActivity().getWindow().getDecorView();
            int childCount = 1;
            if (flbody != null && flbody instanceof ViewGroup) {
                childCount = ((ViewGroup) flbody).getChildCount();
            }
            if (realContentView != null && realContentView instanceof ViewGroup) {
                childCount = ((ViewGroup) realContentView).getChildCount();
            } else {
                childCount = 1;
            }
            // No prompt is shown if another view is stacked in the content parent or a menu window
            // is open, so the dialog is not layered over them.
            if (childCount > 1 || (mControl != null && mControl.hasShowWindow())) {
                return;
            }

            if (cloudBook != null) {
                String char2 = getString(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                        ? R.string.cloud_load_book_sys_night
                        : R.string.cloud_load_book_sys);
                String today = "";
                // Reads as "today" when the cloud read time falls on the current day; otherwise it
                // shows the date.
                if (Util.compareToday(cloudBook.readTime, System.currentTimeMillis())) {
                    today = getString(R.string.today);
                } else {
                    today = Util.getyyyy_MM_dd(cloudBook.readTime);
                }

                // 将api返回的章节链接转位章节名显示
                if (!StringUtil.isEmpty(cloudBook.readPosition)) {
                    String chapName = layoutCore
                            .getChapterNameByPosition(cloudBook.readPosition);
                    LOG.I("LOG",
                            "rsp.mReadpostion:"
                                    + cloudBook.readPosition
                                    + " chapName:" + chapName);
                    if (StringUtil.isEmpty(chapName)) {
                        chapName = APP
                                .getString(R.string.chap_name_none);
                    }

                    // Format arguments are the day, the time as HH:mm, the device name (with a
                    // fallback) and the chapter name (with a fallback).
                    CharSequence msg = Html
                            .fromHtml(String.format(
                                    char2,
                                    today,
                                    Util.getHH_mm(cloudBook.readTime),
                                    StringUtil.isEmpty(cloudBook.deviceName) ? getString(R.string.device_none) : cloudBook.deviceName,
                                    chapName));
                    activity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            // Button 1 leaves everything untouched. Button 11 jumps to the cloud
                            // position. Every other button only closes the prompt. Those other
                            // buttons also clear the selection, dismiss menu 900000003 and drop
                            // cloudBook so the same progress is not offered again.
                            if (which != 1) {
                                if (which == 11 && layoutCore != null && cloudBook != null) {
                                    layoutCore.onGotoPosition(cloudBook.readPosition);
                                }
                                clearHighlightSelection();
                                if (mControl != null) {
                                    mControl.dissmiss(900000003);
                                }

                                cloudBook = null;
                            }
                        }
                    });
                    View contentView = DefaultView.getDefaultContent("", new SpannableStringBuilder(msg));
                    activity.getAlertDialogController().showDialog(getActivity(), contentView, APP.getString(R.string.syc_read_progress), false, false);
                }
            }
        }
    }

    /**
     * The bottom bar is refreshed after the window closes so it matches the new state.
     */
    private void showCheckIssues(int menuId) {
        mControl.dissmiss(menuId);
        if (bottomBar != null) {
            bottomBar.show();
        }
    }

    private void dismissMenuWindow(int menuId) {
        mControl.dissmiss(menuId);
        if (bottomBar != null) {
            bottomBar.notifyDataChanged();
        }
    }

    private void showOldGuide(final String location) {
        if (!GuideUtil.needShow("guideOld19", 1001)) {
            return;
        }
        // Created lazily and reused for later guides.
        if (guideHelper == null) {
            guideHelper = new GuideHelper();
        }
        guideHelper.show(getActivity(), contentLayout, "guideOld19");
    }

    /**
     * Returns true when a download task exists and the confirm dialog was shown. The caller must
     * not exit then: the exit happens in the listener, after the task is cancelled.
     */
    private boolean confirmExitWithDownloadTask() {
        BookItem bookItem = book == null ? null : book.getBookItem();
        // Without a book item, the fragment's hashCode serves as the path key, and "0" as the book
        // id for the task key.
        String bookPath = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        final String taskKey = SerializedEpubKeys.getDownloadTaskKey(bookItem == null ? "0" : bookItem.mBookID + "");
        // Special books track chapter downloads by task key; other books track EBK3 tasks by file
        // path. Cancelling must use the same manager and key.
        boolean hasDownloadTask = isSpecialBook() ? DownloadManager.getInstance().hasTask(taskKey)
                : Ebk3TaskManager.getInstance().hasTask(bookPath);
        if (hasDownloadTask) {
            // Captured as final so the listener cancels the same task that was checked.
            final String bookPathForCleanup = bookPath;
            APP.showDialog(getString(R.string.exit_reading),
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            switch (which) {
                                case 12:
                                    if (isSpecialBook()) {
                                        DownloadManager.getInstance().cancelTask(taskKey);
                                    } else {
                                        Ebk3TaskManager.getInstance().cancelTask(bookPathForCleanup);
                                    }
                                    exitReader();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, null);
            return true;
        }
        return false;
    }
    public boolean stateFlag;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Configuration configuration = getResources().getConfiguration();
        // The extra is true only in landscape, for whichever screen is being started.
        intent.putExtra("disable_exit_anim", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
        // Reading is marked paused only for result-returning launches; startActivity leaves the
        // flag alone.
        readTaskManager.setReading(false);
        return;
    }

    @Override
    public void startActivity(final Intent intent) {
        Configuration configuration = getResources().getConfiguration();
        intent.putExtra("disable_exit_anim", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    /**
     * 自动滚动提示最多显示的次数
     */
    private static final int AUTO_SCROLL_SHOW_NUM = 3;

    /**
     * 是否需要展示自动滚动Toast
     */
    public void showAutoScrollTip() {
        int tipShowMaxV = Integer.valueOf(Device.APP_UPDATE_VERSION);
        int showedNum = SPHelperTemp.getInstance().getInt("AutoScrollNum", tipShowMaxV);
        // The tip shows only while the stored count is in [version, version + 3). The first read
        // defaults to the version itself. With a version of 100, the tip shows at counts 100, 101
        // and 102, and stops once 103 is stored. APP_UPDATE_VERSION must parse as an integer, or
        // Integer.valueOf throws.
        if (showedNum >= tipShowMaxV && showedNum < tipShowMaxV + AUTO_SCROLL_SHOW_NUM) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", showedNum + 1);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * 恢复状态栏到默认状态
     */
    public void restoreStatusBarOnJellyBeanMr2() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2
                && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }

    /**
     * 是否为特殊书籍
     */
    private boolean isSpecialBook() {
        return book != null && book.getBookItem() != null && book.getBookItem().mType == 24;
    }

    /**
     * 初始化词典插件
     */
    private void initDictPlugin() {
        // The crossed names are deliberate to the code: dictPlugin holds DictPlugin2 and
        // dictPlugin2 holds DictPlugin. plugin_dict2 is preferred, and plugin_dict is only created
        // when plugin_dict2 is not installed.
        dictPlugin = (DictPlugin2) (PluginFactory.createPlugin("plugin_dict2"));
        if (isDictPlugin2Installed()) {
            dictPlugin.loadDict();
        } else {
            dictPlugin2 = (DictPlugin) (PluginFactory.createPlugin("plugin_dict"));
            if (isDictPluginInstalled()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                // The dictionary file name is appended to the plugin directory with no separator
                // added here.
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + DICT_FILE_NAME);
            }
        }
    }

    /**
     * 词典插件是否存在并安装
     */
    private boolean isDictPluginInstalled() {
        // Counts as installed only when the plugin object exists, its plugin.meta file is on disk,
        // and isInstall agrees.
        return dictPlugin2 != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && dictPlugin2.isInstall(0F, false);
    }

    private boolean isDictPlugin2Installed() {
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && dictPlugin.isInstall(0F, false);
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapterIndex) {
        JNIHtmlItem item = null;
        // Fee pages are built for every chapter while feeForAllChapters is set; otherwise only for
        // the current chapter. A null return means no fee page.
        if ((feeForAllChapters || book.getChapterIndex() == chapterIndex)) {
            // The CacheCheckableBook cast relies on the earlier checks; it throws
            // ClassCastException if a book passing them is not that type.
            if (isSpecialBook() && !book.isLoaded()
                    && ((CacheCheckableBook) book).isFeeChapter(chapterIndex)
                    && !FeeManager.isBookPaid(book.getBookItem().mBookID)
                    && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3) {
                item = mPresenter.loadFeeHtml(String.valueOf(book.getBookItem().mBookID), chapterIndex);
            }
        }
        return item;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int chapIndex, int drawIndex, boolean isLastPage, boolean isGotoRef) {
        boolean isShowAd = false;
        JNIHtmlItem item = null;
        int effectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        // The effect values come from string resources, which must hold integers or parseInt
        // throws.
        if ((effectMode == Integer.parseInt(APP.getString(R.string.pageturn_effect_page_value))
                || effectMode == Integer.parseInt(APP.getString(R.string.pageturn_effect_full_value))
                || effectMode == Integer.parseInt(APP.getString(R.string.pageturn_effect_null_value))))
            isShowAd = true;
        // Page ads need screen direction 0, no auto-scroll, horizontal layout, no multi-window
        // mode, and one of the three effect modes above.
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                && !layoutCore.mIsAutoScrolling
                && !ConfigMgr.getInstance().getReadConfig().mIsVLayout
                && !APP.isInMultiWindowMode
                && isShowAd) {
            if (mPresenter != null) {
                // The ad view is prepared for every qualifying page, even when shouldShowPageAd
                // then returns false and null is returned.
                mPresenter.prepareAdView(pageAdView, chapIndex, drawIndex, isLastPage, isGotoRef);
                if (mPresenter.shouldShowPageAd(adProxy, chapIndex, drawIndex, isLastPage, isGotoRef))
                    item = mPresenter.getAdHtmlItem(pageAdView);
            }
        }
        return item;
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex) {
        if (mPresenter.shouldShowChapterFooterAd(adProxy, chapterIndex)) {
            List<JNIChapterPatchItem> list = mPresenter.getChapterFooterItems(chapterEndAdView);
            // The footer list is returned even when chapterEndAdView is null; only the loaded
            // callback is skipped.
            if (chapterEndAdView != null)
                mPresenter.onChapterFooterAdLoaded(chapterEndAdView);
            return list;
        }
        // Null tells the engine that the chapter gets no footer.
        return null;
    }

    public void reloadFeeChapter(final int chapterIndex) {
        if (!book.isLoaded()) {
            // Posted to the handler so the reload runs on its thread. Nothing happens once the
            // whole book is loaded.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int catalogIndex[];
                    // -1 reloads the current chapter and -2 passes null. Any other value is
                    // treated as 1-based and shifted down, so 5 reloads index 4.
                    if (chapterIndex == -1)
                        catalogIndex = new int[]{book.getChapterIndex()};
                    else if (chapterIndex == -2)
                        catalogIndex = null;
                    else
                        catalogIndex = new int[]{chapterIndex - 1};
                    // The page is redrawn only when the engine reports that something was
                    // reloaded.
                    if (layoutCore.reloadFeeHtml(catalogIndex))
                        layoutCore.onRefreshPage(true);
                }
            });
        }
    }

    public void openCommonWindow(String url) {
        commonWindow = new CommonWindow(getActivity());
        commonWindow.setSize(3);
        commonWindow.setAnimationListener(windowCallback);
        commonWindow.setIClickCloseIconListener(new CloseIconListener() {

            @Override
            public void onCloseIconClick() {
                BookCityWindowManager.getInstance().removeWindow(4, commonWindow);
            }

        });
        webWindow = commonWindow.getWebView();
        webWindow.setmIWbViewProgListener(webEventCallback);
        webWindow.loadUrl(url);
        BookCityWindowManager.getInstance().setWindowListener(jsonCallback);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window starts hidden and is registered with the manager only after it is attached to
        // the content view.
        commonWindow.setVisibility(View.GONE);
        getActivity().addContentView(commonWindow, params);
        BookCityWindowManager.getInstance().addWindow(4, commonWindow);
    }

    private void removeCommonWindow() {
        if (commonWindow != null) {
            final ViewGroup viewGroup = (ViewGroup) commonWindow.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(commonWindow);
            }
        }
        // The fields and the manager listener are cleared even when the window was never attached.
        commonWindow = null;
        webWindow = null;
        BookCityWindowManager.getInstance().setWindowListener((WindowListener) null);
    }

    @Override
    public boolean onBackPress() {
        finish();
        return true;
    }

    public boolean hasBookLoaded() {
        return book != null && book.isLoaded();
    }

    /**
     * 如果当前没有弹出窗口，则关闭导航栏
     */
    public void closeNavigationBarIfNoWindow() {
        // The navigation bar stays as it is while any of these four windows is showing.
        if (mControl.isShowing(900000001) || mControl.isShowing(900000000)
                || mControl.isShowing(800000000) || mControl.isShowing(900000004)) {
            return;
        } else {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }

    private void openBbsDelayed() {
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ArrayMap<String, String> arg = new ArrayMap<String, String>();
                arg.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                arg.put("bid", String.valueOf(book.getBookItem().mBookID));
                // The statistics event reports the chapter index plus one. The URL uses
                // getCurrentChapterId, which can be -1 when no chapter item is current.
                arg.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", arg);
                final int currentChapterId = getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + book.getBookItem().mBookID + "&cid=" + currentChapterId
                        + "&pk=client_readMenu";
                UrlRouter.openUrl(getActivity(), url, false, false);
            }
        }, 250L);
    }

    public int getCurrentChapterId() {
        Object catalog = layoutCore.getCatalogItemCur();
        int chapterId = -1;
        // instanceof already rejects null, so a non-chapter catalog item gives -1.
        if (catalog != null && catalog instanceof ChapterItem) {
            ChapterItem chapterItem = (ChapterItem) catalog;
            // Ids are exposed 1-based, so an item with id 0 reports 1.
            chapterId = chapterItem.getId() + 1;
        }
        return chapterId;
    }

    public String getCurrentChapterName() {
        Object catalog = layoutCore.getCatalogItemCur();
        String chapterName = "";
        // An empty name is returned when the current catalog item is not a ChapterItem.
        if (catalog != null && catalog instanceof ChapterItem) {
            ChapterItem chapterItem = (ChapterItem) catalog;
            chapterName = chapterItem.getName();
        }
        return chapterName;
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int startChapterIndex, float startPercent, int endChapterIndex, float endPercent) {
        // A span that ends in a later chapter is clamped to the end of the start chapter. For
        // example, start index 3 at 0.4 and end index 4 at 0.2 counts chapter 4 from 0.4 to 1.0.
        endPercent = (startChapterIndex == endChapterIndex) ? endPercent : 1f;
        int comment = 0;
        try {
            comment = ideaManager.getIdeaCount(startChapterIndex + 1, startPercent, endPercent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(comment);
    }

    private boolean isIdeaSupported() {
        return false;
    }

    @Override
    public void onNightChanged() {

    }

    /**
     * 拼接重命名前后两个文件状态的错误信息
     */
    private String buildRenameErrorInfo(String resFilePath, String newResPath, boolean isPreRename) {
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(isPreRename ? "Rename Before, " : "Rename After, ");
        File fileZero = new File(resFilePath);
        errorMsg.append("fileZero=");
        // Paths are written only in the before-rename report; the after-rename report carries just
        // the four flags of each file.
        if (isPreRename) {
            errorMsg.append(resFilePath);
        }
        errorMsg.append(", isHidden=");
        errorMsg.append(fileZero.isHidden());
        errorMsg.append(", exists=");
        errorMsg.append(fileZero.exists());
        errorMsg.append(", canRead=");
        errorMsg.append(fileZero.canRead());
        errorMsg.append(", canWrite=");
        errorMsg.append(fileZero.canWrite());
        File fileNew = new File(newResPath);
        errorMsg.append(" \uff1b fileNew=");
        if (isPreRename) {
            errorMsg.append(newResPath);
        }
        errorMsg.append(", isHidden=");
        errorMsg.append(fileNew.isHidden());
        errorMsg.append(", exists=");
        errorMsg.append(fileNew.exists());
        errorMsg.append(", canRead=");
        errorMsg.append(fileNew.canRead());
        errorMsg.append(", canWrite=");
        errorMsg.append(fileNew.canWrite());
        return errorMsg.toString();
    }

    private void onChapterDownloaded(int bookId, int chapterId, boolean needErrorInfo) {
        layoutCore.notifyDownLoadChapFinish(true);
    }

    private void handleDrmError(final DrmResultInfo resultInfo) {
        APP.hideProgressDialog();
        // Special books with auto-order enabled skip the dialog and order the chapter straight
        // away. All other cases show the DRM dialog.
        if (isSpecialBook() && FeeManager.isAutoOrder(resultInfo.bookId)) {
            ReadStyleManager taskObserver = new ReadStyleManager() {
                @Override
                public void onTaskUpdate(TaskObservable observable, boolean taskFinish, Object data) {
                    APP.hideProgressDialog();
                    if (taskFinish) {
                        // After a successful order, a non-serialized book is closed. A serialized
                        // epub reopens the ordered chapter when the book item is available.
                        if (!isSerializedEpub) {
                            finishOnAbort();
                        } else {
                            if (book != null && book.getBookItem() != null) {
                                openChapterWithDrm(book.getBookItem().mBookID, resultInfo.chapterId, true);
                            } else {
                                // Without a book item the chapter cannot be reopened, so the
                                // failure is tagged and reported and the fee chapter is reloaded
                                // instead.
                                drmErrorTag = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                                onChapterDownloaded(resultInfo.bookId, resultInfo.chapterId, false);
                                reloadFeeChapter(resultInfo.chapterId);
                            }

                        }
                    } else {
                        // A failed order stops auto-scroll and tells the layout core that the
                        // chapter download did not finish.
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };
            ChapFeeTracker.getInstance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + resultInfo.bookId + ",chapter=" + resultInfo.chapterId);
            SyncManager.getInstance().orderChapter(resultInfo.bookId, resultInfo.chapterId, taskObserver, false);
        } else {
            String prompt;
            if (StringUtil.isEmpty(resultInfo.msg)) {
                prompt = getString(R.string.tip_openbook_fail_drm_usr_invalid);
            } else {
                prompt = resultInfo.msg;
            }
            ActivityBase activityBase = (ActivityBase) getActivity();
            activityBase.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int event, Object extInfo) {
                    // Event 13 splits on mStatus. When mStatus is neither 1 nor 3 it takes the
                    // free-read branch. With mStatus 1 or 3 it falls through to the VIP branch
                    // below.
                    if (event == 13 && 1 != resultInfo.mStatus && 3 != resultInfo.mStatus) {
                        //免费阅读反馈
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", getBookIdStr());
                        eventMap.put("page_name", getBookName());
                        eventMap.put("cli_res_type", "read");
                        eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                        eventMap.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(eventMap, true, null);
                        if (isSpecialBook()) {
                            // Before closing, the position built by core.createPosition(0, 0,
                            // false) is stored on the book. A null result leaves the saved
                            // position unchanged.
                            String position = core.createPosition(0, 0, false);
                            if (position != null) {
                                book.setPosition(position);
                            }
                            finishOnAbort();
                        } else if (book.getType() == 5) {
                            activity.downloadOnlineBook(book.getBookItem().mBookID, bookPath);
                        }
                    } else if (event == 13) {
                        //立即开通
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", getBookIdStr());
                        eventMap.put("page_name", getBookName());
                        eventMap.put("cli_res_type", "buy_vip");
                        eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                        eventMap.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(eventMap, true, null);
                        hasPendingAction = true;
                        if (isSpecialBook()) {
                            // Remembered so that resumeDrm can reopen this chapter. It stays at -1
                            // if nothing has been recorded.
                            drmChapterId = resultInfo.chapterId;
                        }
                        String vipUrl = URL.appendURLParamNoSign(UrlConstants.URL_VIP);
                        vipUrl = Util.pinUrlParam(vipUrl, "pk=CLI_my_vip&pca=reading");
                        UrlRouter.open(getActivity(), vipUrl, false, false);
                    } else {
                        if (event == 11 && false == isBookmarkChecked) {
                            //解锁按钮
                            Map<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_key", getBookIdStr());
                            eventMap.put("page_name", getBookName());
                            eventMap.put("cli_res_type", "buy");
                            eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                            eventMap.put("cli_res_name", "drm弹窗");
                            BEvent.clickEvent(eventMap, true, null);
                            // A net type of -1 reports failure code 10. Every book except a
                            // special serialized epub is then closed, while a special serialized
                            // epub stays open on the current page.
                            if (Device.getNetType() == -1) {
                                failOpenWithCode(10);
                                if (!isSpecialBook() || !isSerializedEpub) {
                                    finish();
                                }
                            } else {
                                isDownloading = true;
                                if (isSpecialBook()) {
                                    drmChapterId = resultInfo.chapterId;
                                    // Cancelling the order progress closes the reader only for a
                                    // non-serialized book. Unlike the auto-order path, this order
                                    // call passes no observer.
                                    APP.showProgressDialog(APP.getString(R.string.loading_order), new SyncManager.SyncCancelListener() {
                                        @Override
                                        public void onCancel(Object param) {
                                            super.onCancel(param);
                                            if (!isSerializedEpub) {
                                                BookBrowserFragment.this.finish();
                                            }
                                        }
                                    }, null);
                                    ChapFeeTracker.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + resultInfo.bookId + ",chapter=" + resultInfo.chapterId);
                                    SyncManager.getInstance().orderChapter(resultInfo.bookId, resultInfo.chapterId, null, false);
                                } else {
                                    hasShownDialog = true;
                                    if (book != null && book.getBookItem() != null) {
                                        // The purchase link is opened only when a book item
                                        // exists. Otherwise the click only marks hasShownDialog.
                                        String strUrl = "iReaderEpub://book?bookid=" + book.getBookItem().mBookID;
                                        linkHandler.openLink(getActivity(), book, strUrl);
                                    }
                                }
                            }

                        } else {
                            if (event == 11 && true == isBookmarkChecked) {
                                //知道了按钮
                                Map<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_key", getBookIdStr());
                                eventMap.put("page_name", getBookName());
                                eventMap.put("cli_res_type", "know");
                                eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                                eventMap.put("cli_res_name", "drm弹窗");
                                BEvent.clickEvent(eventMap, true, null);
                            } else {
                                //取消按钮
                                Map<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_key", getBookIdStr());
                                eventMap.put("page_name", getBookName());
                                eventMap.put("cli_res_type", "cancel");
                                eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                                eventMap.put("cli_res_name", "drm弹窗");
                                BEvent.clickEvent(eventMap, true, null);
                            }
                            // Acknowledge and cancel share this tail: close unless this is a
                            // special serialized epub, stop TTS with the fee reason, and refresh
                            // the menu bar if it is showing.
                            if (!isSpecialBook() || !isSerializedEpub) {
                                BookBrowserFragment.this.finish();
                            }
                            if (ttsController != null) {
                                ttsController.stop(BID.TTSStopBy.fee, true);
                            }
                            if (readMenuBar != null && readMenuBar.isShown()) {
                                readMenuBar.refreshChapUI();
                            }
                        }
                    }
                }
            });
            String leftBtn = getString(R.string.btn_cancel);
            String neutralBtn = "";
            String rightBtn = getString(R.string.drm_error_dialog_positive);
            // Reset before every dialog. Only mStatus 3 sets it back to true, and the footer
            // listener reads it at click time to decide whether event 11 is the buy path or the
            // acknowledge-only path.
            isBookmarkChecked = false;
            // mStatus 1 adds a neutral button. mStatus 3 leaves a single button.
            if (1 == resultInfo.mStatus) {
                neutralBtn = getString(R.string.drm_error_dialog_neutral);
            } else if (3 == resultInfo.mStatus) {
                leftBtn = "";
                neutralBtn = "";
                rightBtn = getString(R.string.drm_error_dialog_single_btn);
                isBookmarkChecked = true;
            } else if (!isSerializedEpub && !book.getBookItem().isMagazine()) {//新杂志默认不显示试读
                neutralBtn = getString(R.string.drm_error_dialog_free_read);
            }
            Map<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_key", getBookIdStr());
            eventMap.put("page_name", getBookName());
            eventMap.put("cli_res_type", "expose");
            eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
            eventMap.put("cli_res_name", "drm弹窗");
            // The exposure event is sent before the dialog is shown, once per call.
            BEvent.showEvent(eventMap, true, null);
            // The footer listener was attached above, before showDialog, so no button event is
            // missed.
            activityBase.getAlertDialogController().showDialog(activityBase, prompt, getString(R.string.ask_tital), leftBtn,
                    neutralBtn, rightBtn, true, false);
        }
    }

    private void resumeDrm() {
        // A special non-serialized book is reopened at drmChapterId. A serialized epub starts a
        // fresh fee trace and reopens only that chapter. All other books post message 410 to the
        // handler.
        if (isSpecialBook()) {
            if (!isSerializedEpub) {
                BookBrowserFragment.this.openBook2(drmChapterId);
            } else {
                ChapFeeTracker.getInstance().reset();
                ChapFeeTracker.getInstance().log("chapFee,resumeDrm,bookId=" + getBookIntId() + ",chapter=" + drmChapterId);
                openChapterWithDrm(getBookIntId(), drmChapterId, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    public ArrayList<View> getTopViews() {
        ArrayList<View> views = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getTopView() != null)
            views.add(readMenuBar.getTopView());
        return views;
    }

    public ArrayList<View> getBottomViews() {
        ArrayList<View> views = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null)
            views.add(readMenuBar.getBottomView());
        if (baseWindow != null && baseWindow.getBottomView() != null)
            views.add(baseWindow.getBottomView());
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null)
            views.add(autoScrollWindow.getBottomView());
        if (bottomWindow != null && bottomWindow.getBottomView() != null)
            views.add(bottomWindow.getBottomView());
        if (themeWindow != null && themeWindow.getBottomView() != null)
            views.add(themeWindow.getBottomView());
        if (currentWindow != null && currentWindow.getBottomView() != null)
            views.add(currentWindow.getBottomView());
        if (bottomWindowE != null && bottomWindowE.getBottomView() != null)
            views.add(bottomWindowE.getBottomView());
        // Returns null rather than an empty list when no bottom view is present, so callers must
        // null-check. getTopViews never returns null.
        if (views.size() <= 0)
            return null;
        return views;
    }

    private void addIdeaInfo(Bundle idearBundle) {
        // Book info is added only when both the book and its item exist. Otherwise the bundle is
        // left unchanged.
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(idearBundle, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
    }

    public void adjustBottomView(View decorView) {
        // Nothing is adjusted until the decor view has its content container.
        if (decorView == null || decorView.findViewById(android.R.id.content) == null)
            return;
        if (activeWindow != null && activeWindow.getBottomView() != null && isBottomOffsetEnabled) {
            // The gap is measured once and cached. For example, a window bottom of 1920 and a
            // bottom-view bottom of 1800 cache 120. A later window bottom of 1800 then moves the
            // view to 1680. A measured gap of 0 cannot be told from "unset", so it is measured
            // again on each call.
            if (bottomOffset == 0) {
                bottomOffset = activeWindow.getBottom() - activeWindow.getBottomView().getBottom();
            }
            int curBottom = activeWindow.getBottomView().getBottom();
            int toBottom = activeWindow.getBottom() - bottomOffset;
            // offsetTopAndBottom shifts by a delta, so the view's current bottom is subtracted to
            // land exactly on toBottom.
            activeWindow.getBottomView().offsetTopAndBottom(toBottom - curBottom);
        }
    }

    public void showDeleteContentDialog() {
        // Guards against showing the dialog twice for this fragment instance. The flag is never
        // cleared here.
        if (isBookmarkShown) return;
        // The setting key is per book id and defaults to false, so the dialog appears only after
        // something has stored true for this book.
        boolean isCanShow = DBAdapter.getInstance().queryBooleanSetting("chapter_content_delete_dialog" + getBookIntId(), false);
        if (isCanShow
                && getActivity() != null
                && getActivity() instanceof ActivityBase
                && book instanceof CacheCheckableBook
                && !book.isCacheChecked()) {
            isBookmarkShown = true;
            AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(viewGroup);
            ((TextView) viewGroup.findViewById(R.id.delete_content_show))
                    .setText(R.string.read_chap_error_delete_content);
            final CheckBox checkBox = (CheckBox) viewGroup.findViewById(R.id.delete_source_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when this runs, so "unshow" is reported
                    // only on the change to checked.
                    if (checkBox.isChecked()) {
                        reportReadingEvent("unshow");
                    }
                }
            });
            viewGroup.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //toggle
                    if (!checkBox.isChecked()) {
                        reportReadingEvent("unshow");
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            IDefaultFooterListener listener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object extInfo) {
                    // Event 1 is ignored entirely. Event 11 deletes the cache and every other
                    // event counts as cancel.
                    if (event != 1) {
                        if (event == 11) {
                            //删除本地缓存
                            BookBrowserFragment.this.finish();
                            File bookDir = new File(PATH.getSerializedEpubBookDir(getBookIntId()));
                            if (bookDir.isDirectory()) {
                                File[] files = bookDir.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String name) {
                                        // Only files ending in ".zycp" are deleted. Other files in
                                        // the book directory are left in place.
                                        return !TextUtils.isEmpty(name) && name.endsWith(".zycp");
                                    }
                                });
                                for (File file : files) {
                                    file.delete();
                                    if (bookDir.isFile() && bookDir.exists()) {
                                        bookDir.delete();
                                    }
                                }
                            }
                            DBAdapter.getInstance().clearSetting("chapter_content_delete_dialog" + getBookIntId());
                            //确定 删除本地缓存
                            reportReadingEvent("confirm");
                        } else {
                            boolean isChecked = checkBox.isChecked();
                            // Clearing the per-book setting makes the lookup at the top fall back
                            // to false, so a ticked box stops this dialog from appearing for the
                            // book again.
                            if (isChecked) {
                                //取消 删除弹框
                                DBAdapter.getInstance().clearSetting("chapter_content_delete_dialog" + getBookIntId());
                            }
                            //取消 删除本地缓存
                            reportReadingEvent("cancel");
                        }
                    }
                }
            };
            alertDialogController.setListenerResult(listener);
            alertDialogController.showDialogSingle(getActivity(), viewGroup, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true);
        }
    }
    private float mLastScrollY;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show through.
     */
    public void setDiffScreenPadding(int diffScreenPaddingArray[]) {
        edgePaddings = diffScreenPaddingArray;
    }

    /**
     * Sends nothing when no book item is loaded.
     */
    private void reportReadingEvent(String resType) {
        if(book != null && book.getBookItem() != null) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("page_type", "reading");
            params.put("page_name", book.getBookItem().mName);
            params.put("page_key", String.valueOf(book.getBookItem().mBookID));
            params.put("cli_res_type", resType);
            BEvent.clickEvent(params, true, null);
        }
    }

    public void resetScrollOffset() {
        if (book != null) {
            book.setReadPercent(0, 0);
        }
    }

    /**
     * A chapter pack is unavailable without a book item, for restricted books, when
     * mBookOverStatus is 1, or when the book id is 0.
     */
    private boolean isChapPackUnavailable() {
        return book == null || book.getBookItem() == null || book.isRestricted()
                || book.getBookItem().mBookOverStatus == 1 || book.getBookItem().mBookID == 0;
    }


    private void requestChapPackDownload() {
        // Only runs for special books with a batch order pending and a loaded book.
        if (!isSpecialBook() || !batchOrderPending || book == null) {
            return;
        }
        // A fee task or a download task already queued for this book means a pack request is in
        // flight, so no second one is started.
        String downloadKey = SerializedEpubKeys.getFeeTaskKey(getBookIdStr());
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(downloadKey);
        if (downloadTask != null) {
            return;
        }
        downloadKey = SerializedEpubKeys.getDownloadTaskKey(getBookIdStr());
        downloadTask = DownloadManager.getInstance().getTask(downloadKey);
        if (downloadTask != null) {
            return;
        }
        // first chapter from the current one that is not available locally
        int departIndex = book.getChapterIndex();
        // Walks forward from the current chapter to the first one not cached locally. If every
        // remaining chapter is cached, the loop stops at getChapterCount(). The cast assumes the
        // book is a CacheCheckableBook; any other ReadBook throws ClassCastException here.
        while (departIndex < book.getChapterCount() && !((CacheCheckableBook) book).isChapterMissing(departIndex)) {
            departIndex++;
        }
        // Turns the 0-based chapter index into the 1-based chapter number that ChapPackFeeInfo
        // uses (handleChapPackFee checks chapter i at index i - 1). Example: current index 3,
        // chapters 3 and 4 cached, 5 missing, so departIndex is 5 and startIndex is 6.
        departIndex = departIndex + 1;
        ChapPackFeeInfo requestInfo = new ChapPackFeeInfo();
        requestInfo.bookId = getBookIntId();
        requestInfo.bookName = getBookName();
        requestInfo.startIndex = departIndex;
        String requestUrl = URL.URL_EBK3_KEY_DOWNLOAD + getBookIdStr();
        requestUrl = URL.appendURLParam(requestUrl);
        SyncManager.getInstance().requestChapPack(1, requestUrl, requestInfo, getPageDataSource(), getChapPackFeeConfig());
    }

    public PresetSDK.Config getChapPackFeeConfig() {
        PresetSDK.Config config = null;
        // Both getters return null until dialogHelper exists, and that null is passed straight to
        // requestChapPack.
        if (dialogHelper != null) {
            config = dialogHelper.getFeeConfig();
        }
        return config;
    }

    public ReadStyleManager getPageDataSource() {
        ReadStyleManager dataSource = null;
        if (dialogHelper != null) {
            dataSource = dialogHelper.getDataSource();
        }
        return dataSource;
    }

    private boolean chapPageAdvInserted = false;

    private void reportChapAdShowEvent(final String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + book + " adId: " + adId);
        // Without a book item there is no id or name to report, so nothing is sent.
        if (book == null || book.getBookItem() == null) {
            return;
        }
        String bookId = "" + book.getBookItem().mBookID;
        String bookName = book.getBookItem().mName;
        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_name", bookName);
        params.put("page_key", bookId);
        params.put("cli_res_type", "show");
        params.put("block_type", "ad");
        params.put("block_id", adId);
        BEvent.showEvent(params, true, null);
        LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + chapPageAdvInserted);
        if (!chapPageAdvInserted && book != null && book.getBookItem() != null) {
            // The flag is set before inserting, so the chapter page ads are inserted at most once
            // per fragment instance, even if insert() fails.
            chapPageAdvInserted = true;
            ChapAdvManager chapPageAdvManger = new ChapAdvManager(layoutCore, book.getBookItem().mBookID);
            chapPageAdvManger.insert();
        } else {
            LOG.D("chapad2", "insertChapPageAdv not valid, so return");
        }
    }

    private void handleChapPackFee(Message msg) {
        if (!isSpecialBook()) {
            return;
        }
        if (msg.obj == null || !(msg.obj instanceof ChapPackFeeInfo)) {
            return;
        }
        ChapPackFeeInfo resultInfo = (ChapPackFeeInfo) msg.obj;
        // An empty range (start past end) is treated as a failed purchase. The order dialog is
        // reopened only while the start still falls inside the catalog.
        if (resultInfo.startIndex > resultInfo.endIndex) {
            APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            int chapCount = layoutCore.getCatalogCount();
            if (chapCount > 0 && resultInfo.startIndex <= chapCount) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                openPackOrder(0, true);
            }
        } else {
            boolean isExistAll = false;
            if (!StringUtil.isEmpty(resultInfo.assetInfo)) {
                try {
                    // assetInfo is a comma-separated list of 1-based "start-end" ranges. Entries
                    // without exactly one '-' are skipped. Example: "1-10,20-30" with startIndex 5
                    // checks chapters 5..10 and then 20..30.
                    String queryArray[] = resultInfo.assetInfo.split(",");
                    boolean isExistSome = false;
                    for (String currentQuery : queryArray) {
                        String currentRang[] = currentQuery.split("-");
                        if (currentRang.length == 2) {
                            int end = Integer.parseInt(currentRang[1].trim());
                            // Ranges that end before startIndex are ignored. A range that overlaps
                            // is clipped so checking starts at startIndex.
                            if (end >= resultInfo.startIndex) {

                                int start = Integer.parseInt(currentRang[0].trim());
                                if (start <= end) {
                                    int beginChap = start > resultInfo.startIndex ? start : resultInfo.startIndex;
                                    for (int i = beginChap; i <= end; i++) {
                                        // isExistSome is set as soon as any chapter in a checked
                                        // range is missing from the local cache. That ends both
                                        // loops.
                                        if (((CacheCheckableBook) book).isChapterMissing(i - 1)) {
                                            isExistSome = true;
                                            break;
                                        }
                                    }
                                }
                                if (isExistSome) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!isExistSome) {
                        isExistAll = true;
                    }
                } catch (Exception e) {

                }
            }
            // Every owned chapter from startIndex on is already cached, so nothing is left to
            // fetch and the order dialog is shown again instead.
            if (isExistAll) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                openPackOrder(0, true);
            } else {
                // Re-sends the same result info with an empty URL so the missing chapters get
                // fetched.
                SyncManager.getInstance().requestChapPack(1, "", resultInfo, getPageDataSource(), getChapPackFeeConfig());
            }
        }
    }

    @Override
    public byte[] loadToken(int bookId, int chapterId) {
        // Collects the error tag from DrmTokenHelper. The token itself is returned on the calling
        // thread.
        final StringBuilder tempSb = new StringBuilder();
        byte[] result = DrmTokenHelper.loadToken(bookId, chapterId, tempSb);
        // The field write is posted to the UI thread, so drmErrorTag is only assigned there and
        // may lag behind the returned token.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drmErrorTag = tempSb.toString();
            }
        });
        return result;
    }

    public class IdeaListAdapter extends BaseAdapter {

        private ArrayList<IdeaBean> ideas;
        private boolean isNightMode;
        private boolean isFromParagraphClick;
        private AvatarClickListener avatarListener = new AvatarClickListener();

        public IdeaListAdapter(ArrayList<IdeaBean> ideas, boolean isNight, boolean fromParagraphClick) {
            this.ideas = ideas;
            this.isNightMode = isNight;
            this.isFromParagraphClick = fromParagraphClick;
        }

        public void setNightMode(boolean isNight) {
            this.isNightMode = isNight;
        }

        /**
         * Synchronized so concurrent page loads cannot interleave their list updates. For pages
         * after the first, only the items Util.getDifferent returns are appended to a non-empty
         * list. Otherwise a non-empty page replaces the list. An empty non-null page leaves the
         * old list untouched. A null page clears it.
         */
        public synchronized void setPageItems(ArrayList<IdeaBean> items, int nextPage) {
            if (items != null) {
                if (ideas != null && ideas.size() != 0 && nextPage != 1) {
                    // Works on a shallow copy so the adapter's list is not the caller's list
                    // object.
                    ArrayList<IdeaBean> list = (ArrayList<IdeaBean>) items.clone();
                    ArrayList<IdeaBean> different = Util.getDifferent(ideas, list);
                    ideas.addAll(different);
                } else if (items.size() > 0) {
                    ideas = (ArrayList<IdeaBean>) items.clone();
                }
            } else {
                ideas = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ideas == null ? 0 : ideas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the IdeaBean; callers wanting the bean must use the
            // adapter's list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final IdeaBean poplistItem = ideas.get(position);
            IdeaItemHolder holder;
            if (convertView == null) {
                holder = new IdeaItemHolder();
                convertView = View.inflate(getActivity(), R.layout.list_item_idea, null);
                bindHolderViews(holder, convertView);
            } else {
                holder = (IdeaItemHolder) convertView.getTag();
            }

            // Rows are recycled, so every branch below must set each view's colour and visibility
            // explicitly. Otherwise a row keeps the state of the idea it showed before.
            if (isNightMode) {
                holder.userNameView.setTextColor(APP.getResources()
                        .getColor(R.color.color_dark_text_tertiary));
                holder.contentView.setTextColor(APP.getResources()
                        .getColor(R.color.color_dark_text_secondary));
            } else {
                holder.userNameView.setTextColor(APP.getResources()
                        .getColor(R.color.color_common_text_tertiary));
                holder.contentView.setTextColor(APP.getResources()
                        .getColor(R.color.color_common_text_primary));
            }
            holder.permissionIcon.setVisibility(poplistItem.isPrivate() ? View.VISIBLE
                    : View.INVISIBLE);
            if (!poplistItem.isPrivate() && isFromParagraphClick) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.levelView.setVisibility(poplistItem.level > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.vipIcon.getLayoutParams();
                if (poplistItem.is_vip) {
                    holder.vipIcon.setImageResource(R.drawable.vip_list);
                    // VIP rows get a 5 dp right margin on the VIP icon; other rows reset it to 0.
                    rl.rightMargin = Util.dipToPixel2(getActivity(), 5);
                } else {
                    holder.vipIcon.setImageDrawable(null);
                    rl.rightMargin = 0;
                }

                holder.levelView.setText("LV" + poplistItem.level); //level 字符串
                // Without both a cycle id and a topic id, the like controls are hidden and the
                // author icon pins to the parent's right edge.
                if (TextUtils.isEmpty(poplistItem.getCycleId()) || TextUtils.isEmpty(poplistItem.getTopicId())) {
                    holder.upIcon.setVisibility(View.INVISIBLE);
                    holder.upCountView.setVisibility(View.INVISIBLE);

                    if (poplistItem.isAuthor) {
                        holder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) holder.authorIcon.getLayoutParams();
                        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        holder.authorIcon.setVisibility(View.INVISIBLE);
                    }


                } else {
                    holder.upIcon.setVisibility(View.VISIBLE);
                    holder.upCountView.setVisibility(View.VISIBLE);

                    if (poplistItem.isAuthor) {
                        holder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) holder.authorIcon.getLayoutParams();
                        // With like controls shown, the right-alignment rule is cleared (0 removes
                        // it) and the author icon sits left of the like icon instead.
                        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        rl1.addRule(RelativeLayout.LEFT_OF, holder.upIcon.getId());

                    } else {
                        holder.authorIcon.setVisibility(View.INVISIBLE);
                    }


                    if (poplistItem.liked) { //已点赞
                        holder.upIcon.setImageResource(R.drawable.up_press);
                        holder.upCountView.setTextColor(BookBrowserFragment.this
                                .getResources().getColor(
                                        R.color.color_common_text_accent));
                    } else {
                        holder.upIcon.setImageResource(R.drawable.up_default);
                        holder.upCountView.setTextColor(BookBrowserFragment.this
                                .getResources().getColor(
                                        R.color.color_common_text_secondary));
                    }
                    holder.upIcon.setClickable(true);
                    bindLikeButton(holder.upIcon, holder.upCountView,
                            holder.countAnimView, poplistItem, position);
                    holder.upCountView.setText(Util.getFormatNum(poplistItem.likeNum));

                    holder.levelView.setTag(poplistItem);
                    holder.vipIcon.setTag(poplistItem);
                    holder.levelView.setOnClickListener(avatarListener);
                    holder.vipIcon.setOnClickListener(avatarListener);
                }
            } else {
                // Private ideas, or lists not opened from a paragraph click, hide all social
                // decorations.
                holder.upIcon.setVisibility(View.INVISIBLE);
                holder.upCountView.setVisibility(View.INVISIBLE);
                holder.authorIcon.setVisibility(View.INVISIBLE);
                holder.vipIcon.setVisibility(View.INVISIBLE);
                holder.levelView.setVisibility(View.INVISIBLE);
            }
            holder.userNameView.setText(poplistItem.getNickName());

            holder.contentView.setText(poplistItem.getRemarkFormat() == null ? poplistItem
                    .getRemark() : poplistItem.getRemarkFormat());

            // Every row but the last shows a divider. The last row shows it only when the list
            // holds 15 or more items. Example: 10 items leave the last divider hidden; 15 show it.
            holder.dividerLine
                    .setVisibility(position != getCount() - 1 ? View.VISIBLE
                            : getCount() >= 15 ? View.VISIBLE : View.INVISIBLE);
            bindAvatar(holder, poplistItem);
            holder.userNameView.setTag(poplistItem);
            holder.avatarView.setTag(poplistItem);
            holder.userNameView.setOnClickListener(avatarListener);
            holder.avatarView.setOnClickListener(avatarListener);
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIdeaItem(poplistItem, position);
                }
            });
            return convertView;
        }

        private void bindHolderViews(IdeaItemHolder holder, View convertView) {
            holder.layoutRoot = (ViewGroup) convertView
                    .findViewById(R.id.layoutRoot);
            holder.userNameView = (TextView) convertView
                    .findViewById(R.id.tv_user);
            holder.avatarView = (AnimateCircleImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.permissionIcon = (ImageView) convertView
                    .findViewById(R.id.iv_permission);
            holder.upCountView = (TextView) convertView.findViewById(R.id.tv_up);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.iv_up);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);

            holder.authorIcon = (ImageView) convertView
                    .findViewById(R.id.iv_author);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.dividerLine = convertView.findViewById(R.id.divide_line);
            holder.countAnimView = (TextView) convertView.findViewById(R.id.tv_count_anim);

            // The default avatar is applied once when the row view is created; bindAvatar resets
            // it again on every bind.
            Bitmap def = VolleyLoader.getInstance().get(getActivity(),
                    R.drawable.idea_default_avatar);
            Drawable drawable = new DrawableCover(getActivity(), null, def, null, Color.WHITE);
            holder.avatarView.setImageDrawable(drawable);
            convertView.setTag(holder);
        }

        private void bindAvatar(final IdeaItemHolder holder, IdeaBean idea) {
            String defIcon;
            // Other users' ideas use their own icon and frame. The user's own ideas use the
            // account avatar and the currently selected frame.
            if (idea.isOrthersIdea()) {
                defIcon = idea.getUserIcon();
            } else {
                defIcon = Account.getInstance().getUserAvatar();
            }
            String avatarFrame = "";
            if (idea.isOrthersIdea()) {
                avatarFrame = idea.getUserAvatarUrl();
            } else {
                avatarFrame = AvatarFrameManager.getInstance().getCurrentFrame().frameUrl;
            }
            // The expected cache path is stored on the holder so a late image response can be
            // matched against the row's current idea.
            holder.avatarPath = PATH.getUsrHeadPicPath(defIcon);
            // Resets to the default picture so a recycled row never briefly shows the previous
            // idea's avatar.
            holder.avatarView.setImageResource(R.drawable.idea_default_avatar);
            holder.avatarView.setFrame(avatarFrame);

            // Loads only when an icon URL exists, and for the user's own ideas only when the
            // account actually has an avatar.
            if (!StringUtil.isEmpty(defIcon) && (idea.isOrthersIdea() || Account.getInstance().hasUserAvatar())) {
                VolleyLoader.getInstance().get(defIcon, holder.avatarPath,
                        new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley arg0) {

                            }

                            @Override
                            public void onResponse(ImageContainer container,
                                                   boolean arg1) {
                                // Ignores invalid bitmaps and responses whose cache key no longer
                                // matches. That happens when the row was rebound to another idea
                                // before the load finished.
                                if (!BitmapUtil.isInvalid(container.mBitmap)
                                        && container.mCacheKey
                                        .equals(holder.avatarPath)) {
                                    holder.avatarView
                                            .setImageBitmap(container.mBitmap);
                                }
                            }
                        });
            }
        }

        private boolean isLoading;

        class AvatarClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                // Each avatar view must carry its IdeaBean as the tag, or this cast fails.
                IdeaBean tag = (IdeaBean) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("userName", tag.getUserId());
                // For the user's own idea, the current account icon and the default avatar frame
                // are used instead of the values stored on the item.
                bundle.putString("userIcon", tag.isOrthersIdea() ? tag.getUserIcon() : Account.getInstance().getUserIconUrl());
                bundle.putString("avatarFrame", tag.isOrthersIdea() ? tag.getUserAvatarUrl() : AvatarUploadManager.getInstance().getDefaultAvatar().frameUrl);
                DynamicPluginLauncher.launch(getActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookdetail") + "/PersonalFragment", bundle, -1, true);
            }
        }

        /**
         * Handles a tap on one idea row. Private ideas are edited in place, others open a detail
         * page, and each accepted tap is tracked with its list position.
         */
        private void openIdeaItem(final IdeaBean poplistItem, final int position)
        {
            // Repeated taps within the quick-click window are ignored, including the tracking
            // events below.
            if (!Util.inQuickClick())
            {
                // Private ideas open the local edit dialog. All others open the online detail
                // page.
                if (poplistItem.isPrivate())
                {
                    final boolean initPublic;
                    final boolean initRemarkEmpty;
                    // This block only runs for private items, so initPublic is always false here.
                    // The tests on it below therefore turn on the new isPrivate choice alone.
                    initPublic = !poplistItem.isPrivate();
                    initRemarkEmpty = TextUtils.isEmpty(poplistItem.getRemark());

                    // The last argument is true only when the book is loaded, has info, and has a
                    // positive book ID.
                    Bundle bundle = IdeaDialog.buildArgs(poplistItem.getSummary(), poplistItem.getRemark(), true, book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0);
                    addIdeaInfo(bundle);
                    ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaClickCallback() {

                        @Override
                        public void onSave(String ideaRemark, String summary, boolean isPrivate) {
                            // An unchanged, non-empty remark with unchanged privacy is a no-op. An
                            // empty remark always goes on to save.
                            if (!TextUtils.isEmpty(ideaRemark) && ideaRemark.equals(poplistItem.getRemark()) && poplistItem.isPrivate() == isPrivate) {
                                return;
                            }

                            // Private items opened here must be LocalIdeaBean instances, or this
                            // cast throws ClassCastException.
                            LocalIdeaBean localIdeaBean = (LocalIdeaBean) poplistItem;
                            localIdeaBean.summary = summary;
                            localIdeaBean.style = System.currentTimeMillis();

                            final boolean isEmptyRemark = TextUtils.isEmpty(ideaRemark);
                            if (poplistItem.isPercent()) {
                                PercentIdeaBean percentIdeaBean = (PercentIdeaBean) poplistItem;
                                // noteType is 1 for private and 2 for public, the same mapping as
                                // the highlight branch below.
                                percentIdeaBean.noteType = (isPrivate ? 1 : 2);
                                percentIdeaBean.style = System.currentTimeMillis();
                                percentIdeaBean.remark = ideaRemark;
                                BehaviorTracker.getInstance().savePercentIdea(percentIdeaBean);
                            } else {
                                ((BookHighLight)poplistItem).mIdea.noteType = (isPrivate ? 1 : 2);
                                book.saveIdeaRemark((LocalIdeaBean) poplistItem, ideaRemark);
                            }
                            if (poplistItem instanceof BookHighLight) {
                                ideaManager.onHighlightChanged((BookHighLight) poplistItem);
                            }

                            // With initPublic false, this is taken only when the idea is being
                            // made public. Otherwise the idea stays private and only the layout is
                            // refreshed.
                            if (initPublic || !isPrivate) {
                                if (!isPrivate) {
                                    // Because initPublic is false, highUpdate is always true, so
                                    // updateIdea is called with false as its second argument.
                                    boolean highUpdate = (((initRemarkEmpty && !isEmptyRemark) || !initPublic) ? true : false);
                                    ideaManager.updateIdea((LocalIdeaBean) poplistItem, !highUpdate, null);
                                    if (poplistItem instanceof PercentIdeaBean && !initPublic) {
                                        ideaManager.updatePercentNoteType(
                                                (PercentIdeaBean) poplistItem,
                                                1);
                                    }
                                } else {
                                    ideaManager.updateIdea((LocalIdeaBean) poplistItem, true, null);
                                    if (!isEmptyRemark)
                                    {
                                        ideaManager.updateIdeaText((LocalIdeaBean) poplistItem, false);
                                    }
                                    if (poplistItem instanceof PercentIdeaBean) {
                                        ideaManager.updatePercentNoteType(
                                                (PercentIdeaBean) poplistItem,
                                                2);
                                    }
                                }

                                scheduleRefresh();
                                saveIdeaText(ideaRemark, summary, isPrivate);
                            }
                            else {
                                // The idea stays private, so nothing is sent through updateIdea.
                                // Only the layout config is re-applied and a refresh scheduled.
                                layoutCore.applyConfigChange();
                                scheduleRefresh();
                            }
                        }
                    }, bundle);
                    ideaDialog.show();
                    mControl.dissmiss(900000002);
                } else {

                    // 去往我的想法／他的想法
                    Intent intent = new Intent(getActivity(), ActivityOnline.class);
                    // 是其他人的想法
                    if (poplistItem.isOrthersIdea())
                    {
                        try {
                            String topicId = poplistItem.getId();
                            // Format arguments are topicId, cycle ID, book ID and the UTF-8
                            // URL-encoded unique value, in that order. The key suffix also carries
                            // topicId.
                            intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + topicId,
                                    topicId, poplistItem.getCycleId(), String.valueOf(book.getBookItem().mBookID),
                                    URLEncoder.encode(poplistItem.getUnique(), "utf-8"))));
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is supported on every Java platform, so this path is not
                            // expected. If it were hit, the intent would start without a url
                            // extra.
                            e.printStackTrace();
                        }
                    } else {
                        // 是我自己的想法
                        try {
                            String bookid = String.valueOf(book.getBookItem().mBookID);
                            // Arguments are book ID and the encoded unique value. The key suffix
                            // carries the book ID.
                            intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookid,
                                    bookid, URLEncoder.encode(poplistItem.getUnique(), "utf-8"))));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    startActivityForResult(intent, 0x1003);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                }

                // These events are sent for both private and public items once the quick-click
                // guard passes.
                ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
                arrayMap.put("idear id", poplistItem.getId());
                arrayMap.put("pca", "readingMenu");
                BEvent.event("contEntra_user", arrayMap);

                ArrayMap<String, String> track1 = new ArrayMap<>();
                track1.put("page_type", "reading");
                track1.put("page_name", "书籍阅读页");
                track1.put("block_type", "window");
                // This reads book and its info without the null checks used above, so both must be
                // non-null whenever an item is opened.
                track1.put("page_key", String.valueOf(book.getBookItem().mBookID));
                track1.put("cli_res_type", "note");
                track1.put("cli_res_name", "想法");
                track1.put("block_name", "想法弹窗");
                track1.put("cli_res_pos", String.valueOf(position));
                track1.put("cli_res_id", poplistItem.getId());
                BEvent.clickEvent(track1, true, null);
            }
        }

        /**
         * Wires the like toggle for one row. The count and icon are updated at once, and the model
         * is committed only on a successful server reply.
         */
        private void bindLikeButton(final ImageView ivUp, final TextView tvUpCount,
                                    final TextView tvCountAnim, final IdeaBean poplistItem,
                                    final int position) {
            ivUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // A network type of -1 is treated as offline. The like-fail toast is shown and
                    // no request or UI change is made.
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1)
                    {
                        APP.showToast(APP.getString(R.string.booklist_detail_do_like_fail));
                    } else {
                        // The button stays disabled until a reply arrives with msg 0 or 5, so a
                        // second tap cannot send a second toggle while one is pending.
                        ivUp.setClickable(false);
                        // The display is changed before the request is sent, but liked and likeNum
                        // are not. They change only when the server answers with code 0, so every
                        // failure path can restore the view from the unchanged model.
                        if (poplistItem.liked) {//如果相对自己的带按钮执行取消顶
                            tvUpCount.setText(Util.getFormatNum((poplistItem.likeNum - 1)));
                            ivUp.setImageResource(R.drawable.up_default);
                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                        }
                        else {
                            tvCountAnim.setVisibility(View.VISIBLE);
                            tvUpCount.setText(Util.getFormatNum((poplistItem.likeNum + 1)));
                            ivUp.setImageResource(R.drawable.up_press);
                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                            // The animation runs 0 to 1 over 300 ms, lifting the "+1" label by up
                            // to y pixels while it fades. At 0.5 it sits y/2 above its start with
                            // alpha 0.5. At the end it is hidden again.
                            int y = Util.dipToPixel2(APP.getAppContext(), 20);
                            ValueAnimator translateAnim = ValueAnimator.ofFloat(0, 1f);
                            translateAnim.setDuration(300);
                            translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    tvCountAnim.setTranslationY((float) animation.getAnimatedValue() * -y);
                                    tvCountAnim.setAlpha(1f - (float) animation.getAnimatedValue());
                                }
                            });
                            translateAnim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    tvCountAnim.setVisibility(View.INVISIBLE);
                                }
                            });
                            translateAnim.start();
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("circleId", poplistItem.getCycleId());
                        map.put("topicId", poplistItem.getTopicId());
                        // Both request fields are put into the map before it is passed for
                        // signing.
                        AccountRequestHelper.signPostData(map);
                        HttpChannel httpChannel = new HttpChannel() ;
                        httpChannel.setListener(new HttpEventListener() {
                            @Override
                            public void onHttpEvent(AbsHttpChannel httpClient, int msg, Object obj) {
                                switch (msg){
                                    case 0:
                                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ivUp.setClickable(true);
                                            }
                                        });
                                        // liked has not been flipped yet, so true here means the
                                        // user was trying to cancel a like.
                                        if (poplistItem.liked) {
                                            PluginRely.showToast(R.string.detail_vote_cancel_fail);
                                        } else {
                                            PluginRely.showToast(R.string.detail_vote_fail);
                                        }
                                        break;
                                    case 5:
                                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ivUp.setClickable(true);
                                            }
                                        });
                                        if (obj != null){
                                            final String strData = (String) obj;
                                            // The reply is parsed and the views are updated in a
                                            // runnable posted to the application handler, not in
                                            // the listener callback itself.
                                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject json = new JSONObject(strData);
                                                        int code = json.optInt("code");
                                                        // Only code 0 counts as success. The model is
                                                        // flipped here so it matches what the optimistic
                                                        // display already shows.
                                                        if (code == 0) {
                                                            if (poplistItem.liked) {//如果相对自己的带按钮执行取消顶
                                                                poplistItem.liked = false;
                                                                APP.showToast(R.string.detail_vote_cancel_success);
                                                                // Net effect is one decrement, e.g. likeNum 5
                                                                // becomes 4. The display already showed 4.
                                                                poplistItem.likeNum = --poplistItem.likeNum;
                                                                ArrayMap<String,String> track1 = new ArrayMap<>();
                                                                track1.put("page_type", "reading");
                                                                track1.put("page_name", "书籍阅读页");
                                                                track1.put("page_key", String.valueOf(book.getBookItem().mBookID));
                                                                track1.put("cli_res_type", "unlike");
                                                                track1.put("cli_res_name", "取消点赞");
                                                                track1.put("cli_res_id", poplistItem.getId());
                                                                track1.put("cli_res_pos", String.valueOf(position));
                                                                track1.put("block_type", "window");
                                                                track1.put("block_name", "想法弹窗");
                                                                BEvent.clickEvent(track1, true, null);
                                                            }
                                                            else {
                                                                poplistItem.liked = true;
                                                                APP.showToast(R.string.detail_vote_success);
                                                                // Net effect is one increment, e.g. likeNum 5
                                                                // becomes 6, which matches the display set before
                                                                // sending.
                                                                poplistItem.likeNum = ++poplistItem.likeNum ;
                                                                ArrayMap<String,String> track = new ArrayMap<>();
                                                                track.put("page_type", "reading");
                                                                track.put("page_name", "书籍阅读页");
                                                                track.put("page_key", String.valueOf(book.getBookItem().mBookID));
                                                                track.put("cli_res_type", "like");
                                                                track.put("cli_res_name", "点赞");
                                                                track.put("cli_res_pos", String.valueOf(position));
                                                                track.put("cli_res_id", poplistItem.getId());
                                                                track.put("block_type", "window");
                                                                track.put("block_name", "想法弹窗");
                                                              BEvent.clickEvent(track, true, null);
                                                            }
                                                        }
                                                        else{
                                                            tvUpCount.setText(Util.getFormatNum(poplistItem.likeNum));
                                                            if (poplistItem.liked) {
                                                                ivUp.setImageResource(R.drawable.up_press);
                                                                tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                                                                APP.showToast(R.string.detail_vote_cancel_fail);
                                                            } else {
                                                                ivUp.setImageResource(R.drawable.up_default);
                                                                tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                                                                APP.showToast(R.string.detail_vote_fail);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        tvUpCount.setText(Util.getFormatNum(poplistItem.likeNum));
                                                        if (poplistItem.liked) {
                                                            ivUp.setImageResource(R.drawable.up_press);
                                                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                                                            APP.showToast(R.string.detail_vote_cancel_fail);
                                                        } else {
                                                            ivUp.setImageResource(R.drawable.up_default);
                                                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                                                            APP.showToast(R.string.detail_vote_fail);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        httpChannel.send(URL.appendURLParamNoSign(URL.URL_PRAISE_IDEA), map);
                    }
                }
            });
        }}

    /**
     * Holds the row views for one list item and is stored as the row view's tag. avatarPath
     * records which avatar the row currently expects.
     */
    private static class IdeaItemHolder {
        public ViewGroup layoutRoot;
        public TextView userNameView;
        public AnimateCircleImageView avatarView;
        public String avatarPath;
        public TextView upCountView;
        public TextView levelView;

        public ImageView vipIcon;
        public ImageView upIcon;
        public ImageView permissionIcon;
        public ImageView authorIcon;
        public TextView contentView;
        public View dividerLine;
        public TextView countAnimView;

        private IdeaItemHolder() {
        }
    }

    private static class HeaderHolder extends IdeaItemHolder {
        public TextView titleView;

        private HeaderHolder() {
        }
    }
    public static boolean sIsOpening;
    public boolean isShopReadEnd;
    public static boolean sReaderState;
    public static boolean sReaderSwitch = false;

    class TouchGestureDetector extends GestureDetector {
        public TouchGestureDetector(OnGestureListener listener) {
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // A null event is reported as unhandled and never reaches layoutCore.
            if (motionEvent == null) {
                return false;
            }
            // While the guide is showing, a touch only dismisses it, and the whole event is
            // consumed without reaching the reader.
            if (guideHelper != null && guideHelper.isShowing()) {
                guideHelper.dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(motionEvent);
            int newX = (int) motionEvent.getX();
            int newY = (int) motionEvent.getY();
            int screenX = newX;
            int screenY = newY;
            // On API 14 and above, the screen coordinates add bookView's offsets from
            // getViewTranslation. On older versions they stay equal to the view coordinates.
            if (Build.VERSION.SDK_INT >= 14) {
                screenX = (int) (newX + getViewTranslation(bookView, true));
                screenY = (int) (newY + getViewTranslation(bookView, false));
            }

            // layoutCore gets the first look at every event. If it claims the event, the gesture
            // detector never sees it, so no fling, scroll or tap fires for it.
            if (action == MotionEvent.ACTION_UP && menuPresenter != null && bookView.getTranslationY() != 0) {
                menuPresenter.onPullRelease(1);
            }
            boolean han = layoutCore.onTouchEventBeforeGST(newX, newY, screenX, screenY, action);
            if (han) {
                return true;
            }

            boolean handler = false;
            // Exceptions from the platform detector are swallowed and count as unhandled, so the
            // event still falls through to onTouchEventAfterGST.
            try {
                handler = super.onTouchEvent(motionEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handler) {
                return true;
            }

            // Reached only when neither layoutCore nor the gesture detector consumed the event.
            // The method still reports false.
            layoutCore.onTouchEventAfterGST(newX, newY, screenX, screenY, action);
            return false;
        }
    }

    class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        ReaderGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handler = false;
            // If either event is null, the fling is reported as unhandled and layoutCore is not
            // called. onScroll follows the same rule.
            if (e1 != null && e2 != null) {
                boolean han = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);
                if (han) {
                    handler = true;
                } else {
                    handler = super.onFling(e1, e2, velocityX, velocityY);
                }
            }
            return handler;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e != null) {
                boolean han = layoutCore.onLongPress((int) e.getX(), (int) e.getY());
                if (!han)
                    super.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            boolean handler = false;
            if (e1 != null && e2 != null) {
                boolean han = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);
                if (han) {
                    handler = true;
                } else if (menuPresenter != null && Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    // A vertical drag the core leaves pulls the page: down for the bookmark, up to
                    // leave. The finger's lift releases it.
                    menuPresenter.onPullMove(1, (int) -distanceY, e1.getY());
                    handler = true;
                } else {
                    handler = super.onScroll(e1, e2, distanceX, distanceY);
                }
            }
            return handler;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            boolean han = layoutCore.onSingleTap((int) e.getX(), (int) e.getY());
            if (han) {
                return true;
            }
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Views and resources are held through weak references, so a pending load does not keep the
     * list alive. A result that arrives after any of them has been collected is dropped.
     */
    private class IdeaLoadHandler implements IdeaManager.IdeaItemListener {
        private WeakReference<ListView> listViewRef;
        private WeakReference<TextView> tipTextRef;
        private WeakReference<Resources> resourcesRef;
        private WeakReference<View> footViewRef;
        private IdeaListCallback listener;
        private boolean fromParagraphClick;

        public void setListener(IdeaListCallback listener) {
            this.listener = listener;
        }

        public IdeaLoadHandler(ListView listView, TextView timeTxt, Resources res, View footView, boolean fromParagraphClick) {
            this.listViewRef = new WeakReference<ListView>(listView);
            this.tipTextRef = new WeakReference<TextView>(timeTxt);
            this.resourcesRef = new WeakReference<Resources>(res);
            this.footViewRef = new WeakReference(footView);
            this.fromParagraphClick = fromParagraphClick;
        }

        @Override
        public void onLoaded(boolean bSuccess, ArrayList<IdeaBean> items, int page, int count, boolean end) {
            if (listViewRef == null || listViewRef.get() == null || tipTextRef == null || tipTextRef.get() == null || resourcesRef == null || resourcesRef.get() == null) {
                return;
            }
            if (bSuccess) {
                IdeaListAdapter adapter = getIdeaAdapter(listViewRef.get(), fromParagraphClick);

                boolean shouldUpdateUI = false;
                if (adapter != null && items != null) {
                    if (items.size() > 0) {
                        // The callback fires only when the adapter was empty before this page was
                        // added, and only for page 1. Later pages or reloads into a filled list do
                        // not trigger it.
                        if (adapter.getCount() == 0) {
                            shouldUpdateUI = true;
                        }
                        adapter.setPageItems(items, page);
                        if (shouldUpdateUI) {
                            if (page == 1) {
                                listener.onIdeasLoaded(listViewRef.get(), items);
                            }
                        }
                    }
                }
                if (!end) {
                    if (page == 1) {
                        // The loading footer is attached only after the first page, when more
                        // pages remain.
                        showFooterLoading(listViewRef.get(), footViewRef.get());
                    }
                }
                if (end) {
                    ideaLoadEnded = true;
                    listViewRef.get().setOnScrollListener(null);
                    // The end-of-list footer is shown only when at least 15 items are loaded. With
                    // fewer, the footer is removed entirely.
                    if (adapter.getCount() >= 15) {
                        showFooterFailure(listViewRef.get(), footViewRef.get(), APP.getResources().getString(R.string.idea_loading_end));
                    } else {
                        if (listViewRef.get().getFooterViewsCount() > 0) {
                            try {
                                listViewRef.get().removeFooterView(footViewRef.get());
                            } catch (Throwable e) {
                                if (footViewRef.get() != null)
                                    footViewRef.get().setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    ideaLoadEnded = false;
                }

                if (items == null || items.size() == 0) {
                    // An empty first page with an empty adapter hides the list and shows the
                    // idea_delete_all message. An empty later page just clears the tip.
                    if (page <= 1 && adapter.getCount() == 0) {
                        listViewRef.get().setVisibility(View.INVISIBLE);
                        tipTextRef.get().setText(resourcesRef.get().getString(R.string.idea_delete_all));
                    } else {
                        tipTextRef.get().setText("");
                    }

                } else {
                    tipTextRef.get().setText("");
                }
                tipTextRef.get().setEnabled(false);
            } else {
                // A failed load also sets ideaLoadEnded, the same as reaching the end.
                ideaLoadEnded = true;
                // The retry footer is shown only if a footer is still attached to the list.
                if (listViewRef.get().getFooterViewsCount() > 0) {
                    showFooterRetry(listViewRef.get(), footViewRef.get(), listener);
                }
                if (page <= 1) {
                    // On a failed first page, the tip text is enabled and shows the error only
                    // when the list has no items. Otherwise it is cleared and disabled.
                    if (listViewRef.get().getAdapter().getCount() > 0) {
                        tipTextRef.get().setEnabled(false);
                        tipTextRef.get().setText("");
                    } else {
                        tipTextRef.get().setEnabled(true);
                        tipTextRef.get().setText(resourcesRef.get().getString(R.string.idea_loading_error));
                    }
                }
            }
        }
    }

    // Accesses the hidden WindowManager.LayoutParams.buttonBrightness field through reflection.
    static class ButtonBrightnessHelper {
        private static Field buttonBrightnessField;

        ButtonBrightnessHelper() {
        }

        static boolean isButtonBrightnessSupported() {
            // The field lookup is cached after the first success, so later calls return true
            // without reflection. A failed lookup leaves the cache null, and the next call tries
            // again.
            if (buttonBrightnessField == null) {
                try {
                    Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
                    buttonBrightnessField = clazz.getField("buttonBrightness");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        static void setButtonBrightness(WindowManager.LayoutParams params, float buttonBrightness) {
            // This does nothing until isButtonBrightnessSupported has found the field. Access
            // errors are logged and ignored.
            if (buttonBrightnessField != null) {
                try {
                    buttonBrightnessField.setFloat(params, buttonBrightness);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Hosts the reader fragment for a book and covers it with a loading layer styled like the reading
 * page until the book can be shown. initView builds a single argument bundle from the launching
 * intent. It then either starts the fragment at once, when the file already exists, or waits on
 * the chapter download task through downloadListener. Handler message 121 reports download
 * progress. Message 123 reports the end of a download begun by downloadOnlineBook; that method
 * fetches book info over HTTP, replaces the fragment and starts the online loader. Menu, layout,
 * focus and top or bottom view requests are forwarded to the top fragment when it is a
 * BookBrowserFragment.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import bookdownload.OnlineBookLoader;
import download.DownloadManager;
import download.DownloadTask;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.ui.ReadPageCallback;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DiffScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import taskobserver.ReadStyleManager;
import taskobserver.TaskObservable;

public class Activity_BookBrowser_TXT extends ActivityBase implements ReadPageCallback {

    /**
     * These intent extra keys are also reused as keys in fragmentArguments, so the fragment reads
     * the same names the activity was launched with.
     */
    public static String FILE_PATH_KEY = "FilePath";
    public static String CHAP_INDEX_KEY = "ChapIndex";
    public static String GOTO_CHAPTER_KEY = "gotoChapter";
    public static String ONLINE_READ_KEY = "OnlineRead";
    public static String SHELF_HIDE_KEY = "ShelfHide";
    public static String FROM_WEB_KEY = "FromWeb";
    public static String BOOK_ID_KEY = "BookId";

    public static boolean sLoadingShown = false;
    public static boolean sPendingInit;

    /**
     * Added to the content view before loadingLayer, so the loading layer is drawn over the
     * fragment until clearCurrActivity removes it.
     */
    private FrameLayout fragmentContainer;
    /**
     * Created in initView and replaced by a new instance in downloadOnlineBook.
     */
    private BookBrowserFragment bookFragment;

    private ViewGroup contentContainer;
    private View loadingLayer;
    private View loadingContainer;
    private MaterialProgressBar loadingProgress;
    private TextView loadErrorView;
    private TextView downloadRateView;
    /**
     * Chapter task found in DownloadManager under the chapKey built in initView; set to null once
     * the download has finished.
     */
    private DownloadTask downloadTask;
    /**
     * True while a start or retry is in flight, and cleared on every task update; onDestroy uses
     * it to decide whether to cancel downloads and delete the partial book folder.
     */
    private boolean taskRunning;
    /**
     * Stays -1 when the intent has no BOOK_ID_KEY; downloadOnlineBook overwrites it with the
     * FileId from the server response.
     */
    private int bookId;
    /**
     * Set only by downloadOnlineBook; message 123 is acted on only while this is non-empty, and
     * then the file at this path is deleted.
     */
    private String pendingFilePath;
    private Bundle fragmentArguments;

    /**
     * Progress is shown only for files larger than this size, which also keeps the divisor
     * fileTotalSize / 100 at 1500 or more.
     */
    public static final int DOWNLOAD_SIZE_THRESHOLD = 150000;
    /**
     * Set by clearCurrActivity so that a pending showLoadingDelayed run does not show the spinner
     * again.
     */
    private boolean loadingDismissed;

    /**
     * On success, applies the prepared arguments and starts the fragment; on failure, shows the
     * load error text, which initView makes tappable to retry.
     */
    private ReadStyleManager downloadListener = new ReadStyleManager() {

        @Override
        public void onTaskUpdate(TaskObservable observable, final boolean taskFinish, Object data) {
            // The progress dialog is hidden straight away, before the rest of the work is posted
            // to mHandler.
            APP.hideProgressDialog();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback can arrive after the user has left, so nothing is touched once
                    // the activity is finishing.
                    if (isFinishing()) return;
                    taskRunning = false;
                    if (taskFinish) {
                        downloadTask = null;
                        // Arguments must be set before startFragment, because the fragment reads
                        // the file path and chapter from them.
                        bookFragment.setArguments(fragmentArguments);
                        if (loadingProgress != null) {
                            loadingProgress.stopProgressAnimFillAfter();
                        }
                        // 直接添加一个 Fragment
                        getCoverFragmentManager().startFragment(bookFragment, fragmentContainer);
                    } else {
                        // These views are looked up only on the download path of initView, so they
                        // can still be null here.
                        if (loadingContainer != null && loadErrorView != null){
                            loadingContainer.setVisibility(View.GONE);
                            loadErrorView.setVisibility(View.VISIBLE);
                        }
                        APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    }
                }
            });
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for messages 121 and 123 and passes every other message to the superclass.
        boolean ret = true;
        switch (msg.what) {
            case 121: {
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                // Only progress for this book's preRes.zip counts; for bookId 42 the path must end
                // with "42/preRes.zip".
                if (info != null && !TextUtils.isEmpty(info.filePathName) && info.filePathName.endsWith(bookId + "/preRes.zip")) {
                    if (info.fileTotalSize > DOWNLOAD_SIZE_THRESHOLD
                            && (info.downloadStatus == 1 || info.downloadStatus == 4)) {
                        // Example: with a total of 200000 and a current size of 50000, the divisor
                        // is 2000 and the rate shown is "25%".
                        updateDownloadRate(info.fileCurrSize / (info.fileTotalSize / 100));
                    }
                }
            }
            break;
            case 123:
                String filepath = (String) msg.obj;
                // Acts only after downloadOnlineBook has set pendingFilePath, and only for a file
                // under this book's serialized epub folder.
                if(!TextUtils.isEmpty(pendingFilePath) && !TextUtils.isEmpty(filepath) && filepath.startsWith(PATH.getSerializedEpubBookDir(bookId))) {
                    downloadTask = null;
                    bookFragment.setArguments(fragmentArguments);
                    if (loadingProgress != null) {
                        loadingProgress.stopProgressAnimFillAfter();
                    }
                    getCoverFragmentManager().startFragment(bookFragment, fragmentContainer);
                    // 下载完成后直接删除.
                    FILE.delete(pendingFilePath);
                    // Cleared so that later 123 messages for the same folder do not start the
                    // fragment a second time.
                    pendingFilePath = null;
                }
                break;
            default: {
                ret = false;
                break;
            }
        }

        // Same as ret || super.handleMessage(msg): the superclass sees only unhandled messages.
        return ret ? ret : super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window and button-brightness setup runs before super.onCreate, so it is in place
        // before the base activity builds its views.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        restScreenOn();
        if (BookBrowserFragment.ButtonBrightnessHelper.isButtonBrightnessSupported()) {
            WindowManager.LayoutParams lParams = getWindow().getAttributes();
            BookBrowserFragment.ButtonBrightnessHelper.setButtonBrightness(lParams, 0.0F);
            getWindow().setAttributes(lParams);
        }
        // When the reading config hides the system bar, the window is forced to full screen.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Gestures are switched off here as well as through isEnableGuesture, which returns false.
        setGuestureEnable(false);
        super.onCreate(savedInstanceState);
        APP.initFont();
        initView();
        APP.mNeedRefreshReadTime = true;
        mStartOpenBookTime = System.currentTimeMillis();
    }

    /**
     * There are three outcomes: the file exists and the fragment starts at once; the book id is
     * positive and a chapter task exists, so the styled loading layer waits on the download;
     * otherwise the activity finishes.
     */
    private void initView() {
        contentContainer = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        fragmentContainer = new WrapNoSaveStateFrameLayout(this);
        bookFragment = new BookBrowserFragment();
        fragmentContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent i = getIntent();
        // Defaults when extras are absent: bookId and chapIndex are -1, and gotoChapter is 0.
        bookId = i.getIntExtra(BOOK_ID_KEY, -1);
        String path = i.getStringExtra(FILE_PATH_KEY);
        int chapIndex = i.getIntExtra(CHAP_INDEX_KEY, -1);
        boolean enableOnlineRead = i.getBooleanExtra(ONLINE_READ_KEY, false);
        boolean shelfHide = i.getBooleanExtra(SHELF_HIDE_KEY, false);
        boolean fromWeb = i.getBooleanExtra(FROM_WEB_KEY, false);
        int gotoChapter = i.getIntExtra(GOTO_CHAPTER_KEY, 0);
        fragmentArguments = new Bundle();
        fragmentArguments.putString(FILE_PATH_KEY, path);
        fragmentArguments.putInt(CHAP_INDEX_KEY, chapIndex);
        fragmentArguments.putInt(GOTO_CHAPTER_KEY, gotoChapter);
        fragmentArguments.putBoolean(ONLINE_READ_KEY, enableOnlineRead);
        fragmentArguments.putBoolean(SHELF_HIDE_KEY, shelfHide);
        fragmentArguments.putBoolean(FROM_WEB_KEY, fromWeb);
        // The id is stored as a String in the bundle even though the intent carries it as an int.
        if (bookId != -1) {
            fragmentArguments.putString(BOOK_ID_KEY, String.valueOf(bookId));
        }

        // The task key uses the next chapter number; bookId 42 with chapIndex 2 gives
        // "ChapDownloadTask_42_3".
        String chapKey = "ChapDownloadTask_" + bookId + "_" + (chapIndex + 1);

        // 加载的页面，模拟阅读器样式
        loadingLayer = View.inflate(this, R.layout.read_pre_layout, null);
        loadingContainer = loadingLayer.findViewById(R.id.loading_container);

        // The order of addView sets the stacking: loadingLayer, added second, sits above
        // fragmentContainer.
        contentContainer.addView(fragmentContainer);
        contentContainer.addView(loadingLayer);

        // 如果在加载的时候已经有文件了，可以直接加载了
        if(FILE.isExist(path)) {
            // Only the spinner is hidden; the layer itself stays over the fragment until
            // clearCurrActivity fades it out.
            loadingContainer.setVisibility(View.GONE);

            // The file is already on disk, so any pending download for this chapter is cancelled.
            DownloadManager.getInstance().cancelTask(chapKey);

            // 直接添加一个 Fragment
            bookFragment.setArguments(fragmentArguments);
            getCoverFragmentManager().startFragment(bookFragment, fragmentContainer);
        } else if(bookId > 0) {
            // The progress bar and text views are looked up only on this path, which is why other
            // code checks them for null.
            loadingProgress = (MaterialProgressBar) loadingLayer.findViewById(R.id.loading_progress);
            loadingProgress.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));
            loadErrorView = (TextView) loadingLayer.findViewById(R.id.load_error);
            downloadRateView = (TextView) loadingLayer.findViewById(R.id.download_rate);

            ConfigChanger mConfigChanger = new ConfigChanger();
            // The background matches the reader's: a configured image, tiled and dithered unless
            // the theme name starts with "theme_pager", or else a plain background color.
            if (mConfigChanger.getRenderConfig().isUseBgImgPath()) {
                Bitmap bgBitmap = VolleyLoader.getInstance().get(this, mConfigChanger.getRenderConfig().getBgImgPath());
                BitmapDrawable bgDrawable = new BitmapDrawable(bgBitmap);
                if (!ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_pager")) {
                    bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgDrawable.setDither(true);
                }
                loadingLayer.setBackgroundDrawable(bgDrawable);
            } else {
                loadingLayer.setBackgroundColor(mConfigChanger.getRenderConfig().getBgColor());
            }

            int textColor = mConfigChanger.getRenderConfig().getFontColor();
            // The font color is kept at alpha 127, roughly half opacity; 0xFF333333 becomes
            // 0x7F333333.
            int textColor50 = Color.argb(127, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
            loadErrorView.setTextColor(textColor50);
            downloadRateView.setTextColor(textColor50);

            // With no task under chapKey there is nothing to wait for, so the activity finishes.
            downloadTask = DownloadManager.getInstance().getTask(chapKey);
            if(downloadTask != null) {
                // Tapping the error text shows the spinner again and retries the same task with
                // the same listener.
                loadErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (loadingContainer != null && loadErrorView != null){
                                loadingContainer.setVisibility(View.VISIBLE);
                                loadErrorView.setVisibility(View.GONE);
                            }
                            taskRunning = true;
                            DownloadManager.getInstance().retry(downloadTask.getTaskKey(), downloadListener);
                        }catch (Exception e){}
                    }
                });
                // Set before start so that onDestroy cancels the download if the user leaves while
                // it runs.
                taskRunning = true;
                DownloadManager.getInstance().start(downloadListener);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the whole-number percentage computed in handleMessage, such as "25%".
     */
    private void updateDownloadRate(int rate) {
        if(downloadRateView != null) {
            downloadRateView.setVisibility(View.VISIBLE);
            downloadRateView.setText(rate + "%");
        }
    }

    /**
     * Shows the spinner only after 100 ms, and only if clearCurrActivity has not run by then, so a
     * load that finishes sooner never shows it.
     */
    public void showLoadingDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingDismissed) {
                    return;
                }
                loadingContainer.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Fades the loading layer from opaque to transparent over 100 ms; fillAfter keeps it
     * transparent until it is removed.
     */
    public void clearCurrActivity() {
        loadingDismissed = true;

        if(loadingLayer != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide and removal are posted through mHandler, so they run after the
                    // animation callback has returned.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayer.clearAnimation();
                            loadingLayer.setVisibility(View.GONE);
                            contentContainer.removeView(loadingLayer);
                        }
                    });
                }
            });
            loadingLayer.startAnimation(animation);
        }
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one placeholder item so the menu key opens the panel; onMenuOpened then returns
        // false to stop the system menu and shows the reader's own menu.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null && topFragment instanceof BookBrowserFragment) {
                ((BookBrowserFragment) topFragment).showReadMenu();
            }
        }
        return false;
    }

    /**
     * Calls the platform method directly, skipping the override below and its book and config
     * rules.
     */
    public void applyRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        int orientation = requestedOrientation;
        // Once a fixed-layout book is loaded, any request becomes portrait. Otherwise the reading
        // config decides: values 1 and 7 mean landscape, 0 and 6 mean portrait, and any other
        // value keeps the requested orientation.
        if (bookFragment != null && bookFragment.hasBookLoaded() && bookFragment.book.isFixedLayout()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            switch (ConfigMgr.getInstance().getReadConfig().mScreenDirection) {
                case 1:  //横屏
                case 7:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    if(DiffScreenUtil.isDiffScreen) bookFragment.setDiffScreenPadding(DiffScreenUtil.getLandscapePadding());
                    break;

                case 0:  //竖屏
                case 6:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    if(DiffScreenUtil.isDiffScreen) bookFragment.setDiffScreenPadding(DiffScreenUtil.getPortraitPadding());
                    break;
                default:
                    break;
            }
        }
        // Any exception from the platform call is discarded, and the current orientation stays.
        try{
            super.setRequestedOrientation(orientation);
        }catch (Exception e){
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new touch resets the screen-on timer before the event is dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // An IllegalStateException from back handling is logged and not passed on.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    protected boolean isBookReaderActivity() {
        return true;
    }

    /**
     * Acts only on API level 18 when the system bar is hidden, and then shows the status bar.
     */
    public void updateScreenOrientationState() {
        if (Build.VERSION.SDK_INT == 18 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            showSystemStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        // If a download was still running, every DownloadManager task is cancelled, not only this
        // book's, and the book's serialized folder is deleted unless the database already has this
        // book id.
        super.onDestroy();
        if(taskRunning) {
            DownloadManager.getInstance().cancelAll();
            if(!DBAdapter.getInstance().queryBookIDIsExist(bookId)) {
                FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(bookId)));
            }
        }

        dealWithRefreshReadTime();
    }

    @Override
    public void finish() {
        // The exit animation is applied right after finish.
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.anim_book_read_out);
    }

    /**
     * Layout changes, like the menu and view requests below, reach the fragment only when the top
     * fragment is a BookBrowserFragment.
     */
    @Override
    protected void onGlobalLayoutChanged(View rootContent) {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null && topFragment instanceof BookBrowserFragment) {
                ((BookBrowserFragment) topFragment).adjustBottomView(rootContent);
            }
        }
    }

    @Override
    public ArrayList<View> getTopView() {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null && topFragment instanceof BookBrowserFragment) {
                return ((BookBrowserFragment) topFragment).getTopViews();
            }
        }
        return null;
    }

    @Override
    public ArrayList<View> getBottomView() {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null && topFragment instanceof BookBrowserFragment) {
                return ((BookBrowserFragment) topFragment).getBottomViews();
            }
        }
        return null;
    }

    @Override
    public void closeNavigationBar() {
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null && topFragment instanceof BookBrowserFragment) {
                ((BookBrowserFragment) topFragment).closeNavigationBarIfNoWindow();
            }
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Activity_BookBrowser_TX", "hasFocus:"+hasFocus);
        // When focus is lost, the top reader fragment resets its scroll offset.
        BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
        if (topFragment != null && topFragment instanceof BookBrowserFragment) {
            if(!hasFocus){
                ((BookBrowserFragment) topFragment).resetScrollOffset();
            }
        }
    }

    /**
     * Requests the download info for fid. On a reply it points the arguments at the new file,
     * restyles the loading layer, and after 200 ms swaps in a fresh fragment and starts the online
     * loader. Completion arrives later as message 123, which starts the fragment and deletes
     * fullPath. A failed request or a bad reply shows a toast and finishes the activity.
     */
    public void downloadOnlineBook(int fid, final String fullPath) {
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int type, Object obj) {
                switch (type) {
                    // Event type 5 carries the response body as a String; type 0 is handled below
                    // as a network error.
                    case 5:
                        if (obj != null) {
                            try {
                                // Expects command, then Data, then DownloadInfo with FileId and
                                // FileName; bookCatalog is optional. A missing command or Data
                                // object, or a missing DownloadInfo, falls into the catch below.
                                final JSONObject resultJson = new JSONObject((String) obj);

                                final JSONObject statusJson = resultJson.getJSONObject("command");
                                final JSONObject dataJson = statusJson.getJSONObject("Data");
                                final JSONObject downloadInfo = dataJson.optJSONObject("DownloadInfo");

                                // bookId is replaced here, so the folder check for message 123
                                // uses the id from the response.
                                bookId = downloadInfo.optInt("FileId");
                                String fileName = downloadInfo.optString("FileName");
                                String realName = PATH.getRealSerializedepubBookName(fileName);
                                final String bookPath = PATH.getSerializedEpubBookDir(bookId) + realName;
                                JSONObject chapterJson = dataJson.optJSONObject("bookCatalog");
                                if(chapterJson != null) {
                                    // The flag is written into the catalog object inside
                                    // statusJson, which is the object later passed to
                                    // OnlineBookLoader.
                                    chapterJson.put("notToast", true);
                                }

                                // Argument and view changes are posted through the activity's
                                // handler rather than done inside the HTTP callback.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragmentArguments.putString(FILE_PATH_KEY, bookPath);
                                        if (bookId != -1) {
                                            fragmentArguments.putString(BOOK_ID_KEY, String.valueOf(bookId));
                                        }

                                        // 调整等待界面
                                        if(loadingLayer != null && loadingLayer.getParent() != null) {
                                            loadingProgress = (MaterialProgressBar) loadingLayer.findViewById(R.id.loading_progress);
                                            loadingProgress.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));
                                            downloadRateView = (TextView) loadingLayer.findViewById(R.id.download_rate);

                                            ConfigChanger mConfigChanger = new ConfigChanger();
                                            if (mConfigChanger.getRenderConfig().isUseBgImgPath()) {
                                                Bitmap bgBitmap = VolleyLoader.getInstance().get(Activity_BookBrowser_TXT.this, mConfigChanger.getRenderConfig().getBgImgPath());
                                                BitmapDrawable bgDrawable = new BitmapDrawable(bgBitmap);
                                                if (!ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_pager")) {
                                                    bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                                    bgDrawable.setDither(true);
                                                }
                                                loadingLayer.setBackgroundDrawable(bgDrawable);
                                            } else {
                                                loadingLayer.setBackgroundColor(mConfigChanger.getRenderConfig().getBgColor());
                                            }

                                            int textColor = mConfigChanger.getRenderConfig().getFontColor();
                                            int textColor50 = Color.argb(127, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                                            downloadRateView.setTextColor(textColor50);
                                        }

                                        // After 200 ms the old fragment is finished, a new one is
                                        // created, and fullPath is recorded before the download
                                        // starts, so message 123 can match it.
                                        getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(bookFragment != null) {
                                                    getCoverFragmentManager().finishFragment(bookFragment, false);
                                                }
                                                bookFragment = new BookBrowserFragment();
                                                pendingFilePath = fullPath;

                                                OnlineBookLoader.instance.startDownload(statusJson, false, false, false);
                                            }
                                        }, 200);
                                    }
                                });
                            } catch (Exception e) {
                                // A parse failure, including a missing required JSON field, is
                                // reported the same way as a network error.
                                APP.showToast(APP.getString(R.string.online_net_error_tip));
                                finish();
                            }
                        }
                        break;
                    case 0:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // The request URL is the bookshelf download address with fid appended, then the app's
        // common parameters.
        mHttpChannel.requestUrl(URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD_BOOK + fid));
    }
}

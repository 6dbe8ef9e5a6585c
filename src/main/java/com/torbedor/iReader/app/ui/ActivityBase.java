/*
 * Base activity that routes lifecycle callbacks, key and touch input, back presses and activity
 * results first through a CoverFragmentManager of stacked fragments, then to an optional plugin
 * ILifeCycle object, and finally to the platform. It points the context's resources, theme, class
 * loader and layout inflater at the application-wide instances by reflection, and sends
 * startActivity and service calls through the dynamic plugin launcher and service proxy. It also
 * keeps global state in APP current: the current activity, multi-window and orientation flags,
 * app-lock timers and the welcome screen. It creates the progress and alert dialogs and the
 * night-mode overlay on first need. On resume it may open an ad screen or a re-download prompt,
 * based on the static mCurrentTime that pause, stop and resume all update.
 */
package com.torbedor.iReader.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import sync.SyncManager;

import permission.PermissionHelper;
import resume.ResumeHandler;
import statusbar.StatusBarHelper;

import com.vellelor.iReader.ui.activity.ShowAdActivity;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareResultHandler;
import com.torbedor.iReader.Plug.ILifeCycle;
import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightModeListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginResources;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.plugin.service.ServiceProxyHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.thirdAuthor.PaySignHelper;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.AppLockActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentHolder;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 所有Activity基类
 */
public abstract class ActivityBase extends ThemeFragmentActivity implements Handler.Callback, GlobalObserver.NightChangeObserver, IToolbar, CoverFragmentManager.CoverFragmentManagerDelegate
{

	private static final String TAG = "ActivityBase";
	/**
	 * 广告展示间隔，2小时
	 */
	public static final long SHOW_AD_INTERVAL = 7200000L;
	/**
	 * Minimum time, in milliseconds (30 s), that a book must stay open before
	 * dealWithRefreshReadTime leaves APP.mNeedRefreshReadTime as it is.
	 */
	private static final long READ_TIME_THRESHOLD = 30*1000;
	/**
	 * Owns the fallback Handler returned by getHandler, with this activity as its
	 * Handler.Callback, so messages reach handleMessage and then onHandleMessage; it is torn down
	 * in onDestroy.
	 */
	private HandlerMessageHelper<ActivityBase> mHandlerMessageHelper = new HandlerMessageHelper<ActivityBase>(this, this, this);
	/**
	 * Time the book was opened, set by subclasses and compared in dealWithRefreshReadTime.
	 */
	protected long mStartOpenBookTime;
	/**
	 * Static, so it is shared by every activity: the last time any instance was paused, stopped,
	 * created or resumed. onResume uses it to work out how long the app was away before asking
	 * whether to show an ad.
	 */
	public static long mCurrentTime;
	protected WindowControl mControl;
	/**
	 * When true, restScreenOn and mOffScreenRunnable leave the keep-screen-on flag untouched.
	 */
	public boolean mForceScreenOn;
	/**
	 * Plain main-thread Handler created in onCreate; it runs the welcome-close delay and the
	 * screen-off timer, and onDestroy removes the timer from it.
	 */
	public Handler mHandler;
	public static final String DISABLE_EXIT_ANIM = "disable_exit_anim";
	/**
	 * Created with this activity as its delegate, so the field is set before any lifecycle
	 * callback forwards to it.
	 */
	protected CoverFragmentManager mFragmentManager = new CoverFragmentManager(this);
	private ProgressDialogHelper mProgressDialogHelper;
	protected AlertDialogController mAlertDialog;
	protected ListDialogHelper mListDialogHelper;
	protected Object mDialogParam;
	protected boolean isNeedStartBookShelf;
	protected boolean mIsDisableExitAnim;
	protected boolean mIsStoped;
	/**
	 * Decided once in onPostCreate; onNightChanged only builds or adjusts the overlay when this is
	 * true.
	 */
	private boolean mNeedNightShadow;
	private NightModeListener mNightShadowView;
	protected ZYToolbar mToolbar;
	/**
	 * Plugin lifecycle object loaded in onCreate when the common plugin is loaded; it stays null
	 * otherwise, and each lifecycle call below checks for that.
	 */
	private ILifeCycle mLifeCycle;
	/**
	 * Milliseconds subtracted from the configured light-up time in restScreenOn; set from outside
	 * this class.
	 */
	public int mScreenTimeOut;
	protected boolean mIsScreenOn;
	/**
	 * When true, the next onResume skips the ad check once and clears the flag.
	 */
	protected boolean mHasNewIntent = false;
	private ViewTreeObserver mViewTreeObserver;
	private ViewGroup mDecorView;
	/**
	 * Any button of the storage alert in alertSdcard ends the app through this listener, whatever
	 * the value of which.
	 */
	protected boolean mSetWriteSetting;
	private OnShareSuccessListener mShareListener;
	private IDefaultFooterListener mFooterListener = new IDefaultFooterListener()
	{
		@Override
		public void onEvent(int which, Object obj) 
		{
			APP.onAppExit();
		}
	};

	/**
	 * Hops to the UI thread and creates the progress dialog if needed, so a listener can be
	 * attached before the dialog is first shown.
	 */
	public void setDialogListener(APP.CancelListener listen, Object param)
	{
		final APP.CancelListener fListen = listen;
		final Object fParam = param;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ensureProgressDialog();
				if (mProgressDialogHelper != null)
					mProgressDialogHelper.setDialogListener(fListen, fParam);
			}
		});
	}

	/**
	 * The controller is created on first use. Its dismiss listener clears the field, so the next
	 * call after a dismissal builds a fresh controller rather than reusing the closed one.
	 */
	public void setDialogEventListener(IDefaultFooterListener listen, Object param)
	{
		if (mAlertDialog == null)
		{
			mAlertDialog = new AlertDialogController();
			mAlertDialog.setDismissListener(new IDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog, Object object)
				{
					mAlertDialog = null;
				}
			});
		}
		mAlertDialog.setParamObj(param);
		mAlertDialog.setListenerResult(listen);
	}

	public void setDialogEventListener(IDefaultFooterListener listen, Object param, DialogInterface.OnKeyListener keyListener)
	{
		// The two-argument overload makes sure mAlertDialog is non-null before the key listener is
		// set on it.
		setDialogEventListener(listen, param);
		mAlertDialog.setOnKeyListener(keyListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// The bookshelf and the ad screen handle the welcome screen themselves; any other activity
		// closes it the first time it gains focus.
		if (hasFocus && !(this instanceof ActivityBookShelf) && !(this instanceof ShowAdActivity))
		{
			closeWelcomeActivity();
		}
		super.onWindowFocusChanged(hasFocus);
		// The multi-window flags need API 24. Only the first focus gain across the app calls
		// onCustomMultiWindowChanged, because APP.isMultiWindowModeInit stays true after that.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			APP.isInMultiWindowMode = customIsInMultiWindow();
			APP.isInMultiWindowBottom = isInMultiWindowBottom();
			if (!APP.isMultiWindowModeInit)
			{
				onCustomMultiWindowChanged(customIsInMultiWindow());
				APP.isMultiWindowModeInit = true;
			}
		}
	}

	protected void closeWelcomeActivity()
	{
		if (APP.welcomeActivity != null)
		{
			// An ad welcome screen is finished after a 500 ms delay rather than at once. If
			// mHandler is still null, the else branch finishes it at once instead.
			if (APP.welcomeActivity instanceof ShowAdActivity && mHandler != null)
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again inside the runnable because another activity may have
						// finished and cleared the welcome screen during the delay.
						if (APP.welcomeActivity != null)
						{
							APP.welcomeActivity.finish();
							APP.welcomeActivity = null;
						}
					}
				}, 500);
			} else
			{
				APP.welcomeActivity.finish();
				APP.welcomeActivity = null;
			}
		}
	}

	public AlertDialogController getAlertDialogController()
	{
		if (mAlertDialog == null)
		{
			mAlertDialog = new AlertDialogController();
			mAlertDialog.setDismissListener(new IDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog, Object object)
				{
					mAlertDialog = null;
				}
			});
		}
		return mAlertDialog;
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
	}

	public Handler getHandler()
	{
		// Prefers the handler of the top cover fragment, so messages go to what is on screen; it
		// falls back to this activity's own handler when there is no fragment or the fragment has
		// no handler.
		if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null && getCoverFragmentManager().getTopFragment().getHandler() != null)
			return getCoverFragmentManager().getTopFragment().getHandler();
		return mHandlerMessageHelper.getHandler();
	}

	public boolean isStoped()
	{
		return mIsStoped;
	}

	/******************************************************************************************/
	/*********************************生命周期相关BEGIN******************************************/
	/******************************************************************************************/
	@Override
	public boolean handleMessage(Message msg)
	{
		onHandleMessage(msg);
		// Returning false tells the dispatching Handler that the message was not consumed here.
		return false;
	}

	protected void onHandleMessage(Message msg){};

	/**
	 * 默认将当前acvitity设为最顶层  如果是tab由tabActivity管理
	 */
	protected void setCurrAcvitity()
	{
		// A child activity hosted in a parent is not made current; its parent stays the current
		// activity.
		if (getParent() == null)
			APP.setCurrActivity(this);
		setWindowControl();
	}

	protected void setWindowControl()
	{
		if (mControl == null)
			mControl = new WindowControl(this);
	}

	public WindowControl getWindowControl()
	{
		return mControl;
	}

	private void clearCurrActivity()
	{
		// Only clears the global if it still points at this instance, so destroying an old
		// activity after a newer one became current does not wipe the newer reference.
		if (APP.getCurrActivity() == this)
			APP.setCurrActivity(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 进程被回收后恢复且应用未初始化时，重新启动应用
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && savedInstanceState != null && !APP.isInited() && APP.getCurrActivity() == null)
		{
			Intent i = getPackageManager().
					getLaunchIntentForPackage(getPackageName());
			if (i != null)
			{
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				super.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isReadingPage()) 
		{
			getWindow().setNavigationBarColor(0xFF000000);
		}

		mHandler = new Handler();
		setCurrAcvitity();
		// The saved flag "isWelcomeActivity" suppresses re-initialising app data on recreation; a
		// fresh start always initialises it.
		if (savedInstanceState == null || !savedInstanceState.getBoolean("isWelcomeActivity"))
		{
			APP.initAPPData();
		}
		if(!getClass().getSimpleName().equals("ActivityPDFCrop")) {
			GlobalObserver.getInstance().registerNightChangeObserver(this);
		}
		mCurrentTime = System.currentTimeMillis();

		// Hook for subclasses, called after the global registration but before the status bar is
		// set up.
		beforeOnCreate();

		if (isTransparentStatusBarAble())
		{
			StatusBarHelper.setupStatusBar(this, getContentPaddingTop(), getStatusBarBgColor());
			StatusBarHelper.setStatusBarDarkMode(this, isDarkStatus());
		}

		try{
			// Reading intent extras can throw, for example on unparcelable data, so the failure is
			// logged and the default false is kept.
			mIsDisableExitAnim = getIntent().getBooleanExtra(DISABLE_EXIT_ANIM, false);
		}catch (Throwable e) {
			LOG.e(e);
		}
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// If the extras cannot be read, the activity finishes itself rather than run with a
			// broken intent.
			try {
				isNeedStartBookShelf = bundle.getBoolean("startShelef", false);
			} catch (Exception e) {
				finish();
			}
		}
		
		// 预加载lifecycle类
		if(mLifeCycle == null)
		{
			if(PluginManager.isLoaded("pluginwebdiff_freecommon"))
			{
				Class lifeCycleClass = null;
				try {
					// The plugin class is looked up once and cached in FragmentHolder, so later
					// activities reuse the Class object instead of loading it again. Any loading
					// or instantiation failure is logged and mLifeCycle stays null.
					lifeCycleClass = FragmentHolder.getCachedClass("com.torbedor.common.plugin.CommonPlugin");
					if(lifeCycleClass == null)
					{
						lifeCycleClass = IreaderApplication.getInstance()
								.getClassLoader().loadClass("com.torbedor.common.plugin.CommonPlugin");
						FragmentHolder.cacheClass("com.torbedor.common.plugin.CommonPlugin", lifeCycleClass);
					}
					mLifeCycle = (ILifeCycle) lifeCycleClass.newInstance();
				} catch (Throwable e) {
					LOG.e(e);
				}
			}
		}
		
		if(mLifeCycle != null)
		{
			mLifeCycle.onCreate(this);
		}
		
		// Only reading pages attach the global layout listener that moves their bottom and top
		// views clear of the navigation and status bars; onDestroy removes it under the same
		// condition.
		if(this.isReadingPage()) {
			mDecorView = (ViewGroup) this.getWindow().getDecorView();
			mViewTreeObserver = mDecorView.getViewTreeObserver();
			if(mViewTreeObserver != null)
			{
				mViewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
			}

		}
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// findViewById is overridden below, so for android.R.id.content this can return the top
		// cover fragment's root view, and the view is then added to that fragment instead of the
		// window content.
		ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
		contentParent.addView(view, params);
	}

	public void resetStatusBar()
	{
		if (isTransparentStatusBarAble())
		{
			StatusBarHelper.setupStatusBar(this, getContentPaddingTop(), getStatusBarBgColor());
			// Unlike onCreate, the status bar is always forced to dark mode here instead of asking
			// isDarkStatus.
			StatusBarHelper.setStatusBarDarkMode(this, true);
		}
	}

	protected void beforeOnCreate()
	{

	}

	protected int getStatusBarBgColor()
	{
		return StatusBarHelper.getDefaultStatusBarColor();
	}

	public int getContentPaddingTop()
	{
		return 0;
	}

	public final boolean isTransparentStatusBarAble()
	{
		// Requires subclass support, a StatusBarHelper support level of at least 2, and that the
		// class is not one of the two PDF activities named here; being final, subclasses can only
		// influence it through isSupportTranslucentBar.
		return isSupportTranslucentBar() && StatusBarHelper.supportLevel >= 2 && !this.getClass().getSimpleName().equals("ActivityPDFCrop") && !this.getClass().getSimpleName().equals("ActivityPDF2");
	}	

	/**
	 * Activity是否支持夜间碌白蒙层
	 */
	protected boolean isSupportNight()
	{
		return true;
	}

	/**
	 * Activity是否支持半透状态栏的页面
	 */
	protected boolean isSupportTranslucentBar()
	{
		return true;
	}

	private void ensureProgressDialog()
	{
		if (mProgressDialogHelper == null)
		{
			mProgressDialogHelper = new ProgressDialogHelper(this);
			// Built with an empty message and cancelable set; show(message) supplies the real text
			// later.
			mProgressDialogHelper.buildDialog("", true, null);
		}
	}

	public boolean isDialogProgressShown()
	{
		return mProgressDialogHelper != null && mProgressDialogHelper.isDialogProgressShown();
	}

	public APP.CancelListener getDialogProgressListener()
	{
		return mProgressDialogHelper != null ? mProgressDialogHelper.getDialogListener() : null;
	}

	protected boolean isEnableGuesture()
	{
		return true;
	}

	public boolean isReadingPage() { return false; }

	/**
	 * Reading pages override this to list views that the global layout listener aligns with the
	 * navigation bar; null means nothing is moved.
	 */
	public ArrayList<View> getBottomView() {
		return null;
	}

	protected boolean isAppLockPage()
	{
		return false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (this.getCoverFragmentManager() != null)
		{
			this.getCoverFragmentManager().onStart();
		}
		// When the app is locked and app lock is enabled, the lock screen is started, unless
		// APP.isWeixinOpen is set or this is already the lock page. It is posted so it starts
		// after onStart returns, and is shown without a transition.
		if (APP.appIsLock && ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock && !APP.isWeixinOpen && !this.isAppLockPage())
		{
			getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(ActivityBase.this, AppLockActivity.class);
					startActivity(intent);
					Util.overridePendingTransition(ActivityBase.this, 0, 0);
				}
			});
		}
		this.mIsStoped = false;
		if (this.getParent() == null)
			ScreenFilterService.setActivityVisible(this, true);
		// Passing true cancels any pending app-lock timer now that an activity is in the
		// foreground.
		isRunInBackground(true);
		if(mLifeCycle != null)
		{
			mLifeCycle.onStart(this);
		}
		// 根据请求的屏幕方向更新横竖屏状态
		updateScreenOrientationState();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		APP.initAPPData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setCurrAcvitity();
		if (this.getCoverFragmentManager() != null)
		{
			this.getCoverFragmentManager().onResume();
			Fragment topFragment = this.getCoverFragmentManager().getTopFragment();
			// When the top fragment is not a WebFragment, pending pay results are delivered with a
			// null web view.
			if (!(topFragment instanceof WebFragment))
				PaySignHelper.notifyPayResult((AbsDownloadWebView) null);
		}
		if (this.getParent() == null)
			ScreenFilterService.setActivityVisible(this, true);
		PATH.init();
		initMenuHeights();//菜单布局初始化
		isRunInBackground(true);
		// Asks for the necessary permission group on every resume; granted permissions leave the
		// request with nothing to do.
		checkNessaryPermisson();

		LOG.D("ad2", "onResume this: " + this   + " mHasNewIntent: " + mHasNewIntent);
		if(mHasNewIntent)
		{
			mHasNewIntent = false;
		}else {
			boolean isShowAd = false;
			AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
			if (mAdProxy != null)
			{
				// How long the app was away: the time since the last pause, stop or resume of any
				// activity. For example, paused at 10:00:00 and resumed at 10:05:00 gives 300000
				// ms, passed to the ad proxy as interval_time for a hot start on the SCREEN
				// position.
				long intervalTime = Math.abs(System.currentTimeMillis() - mCurrentTime);
				Bundle  _bundle = new Bundle();
				_bundle.putString("position_id", "SCREEN");
				_bundle.putBoolean("is_hot_start", true);
				_bundle.putLong("interval_time", intervalTime);
				isShowAd = mAdProxy.isShowAd(_bundle);
			}

			// Also requires that the ad screen's own timeout has passed since it last started, so
			// a resume right after showing an ad does not open another one.
			boolean isOverAdShowTime = System.currentTimeMillis() - ShowAdActivity.startTime > ShowAdActivity.adTimeout;

			if(isSupportStartShowAd() && isShowAd && isOverAdShowTime) {
				Intent it = new Intent(this, ShowAdActivity.class);
				startActivity(it);
				Util.overridePendingTransition(this, 0, 0);
			}
		}

		// Reset only after the ad check, so that check saw the time away and not zero.
		mCurrentTime = System.currentTimeMillis();
		Fragment fr = this.getCoverFragmentManager().getTopFragment();
		// The re-download prompt appears only when the bookshelf main tab is on top; on any other
		// screen the pending item is dropped. Either way it is shown at most once.
		if (fr != null && fr instanceof MainTabFragment && MainTabConfig.isShelfTab())
		{
			final BookItem bookItem = APP.getReDownloadBookItem();
			if (bookItem != null)
			{
				String reDownName = FILE.getNameNoPostfix(bookItem.mFile);
				APP.showDialog(APP.getString(R.string.re_download),
					 reDownName + APP.getString(R.string.re_download_tip),
					 new IDefaultFooterListener()
			 		 {
						@Override
						public void onEvent(int which, Object obj)
						{
							// Button id 11 is treated as confirm; any other id only clears the
							// pending item below.
							boolean isOk = which == 11 ? true : false;
							if (isOk)
							{
								// A network type of -1 means no connection, so only a toast is
								// shown and the book is not re-downloaded.
								if (Device.getNetType() == -1 )
								{
									APP.showToast(APP.getString(R.string.no_net));
								}
								else
								{
									ReadBook.prepareReDownload(bookItem);
									APP.sendEmptyMessage(10110);
									String url = URL.URL_BOOK_ONLINE_DETAIL + bookItem.mBookID;
									DynamicPluginLauncher.startOnlineActivity(
                                            ActivityBase.this
											, url
											, null);
								}
							}
							// Cleared after every button choice so the same book is not offered
							// again.
							APP.setReDownloadBookItem(null);
						}
			        },
					null);
			}
		}
		else
		{
			APP.setReDownloadBookItem(null);
		}
		// The share listener fires whenever the share status reads 0 on resume, and it stays set,
		// so it fires again on later resumes while the status stays 0.
		if(mShareListener != null && Share.getInstance().getSharedStatus() == 0) {
			mShareListener.onShareSuccesss();
		}

		ResumeHandler.onActivityResumed();
		
		// 刷新夜间蒙层
		try 
		{
			// Failures while refreshing the overlay are ignored so they cannot interrupt resume.
			View nightView = (View) getNightShadowView();
			if (nightView != null) 
			{
				nightView.invalidate();
			}
		} catch (Throwable e) {}
		
		if(mLifeCycle != null)
		{
			mLifeCycle.onResume(this);
		}
		
		// Runs the layout pass by hand so bar offsets are re-applied even when no layout change
		// follows the resume.
		if(mGlobalLayoutListener != null)
		{
			mGlobalLayoutListener.onGlobalLayout();
		}
	}

	protected void checkNessaryPermisson(){
		PermissionHelper.requestPermissions(PermissionHelper.getPermissions(PermissionHelper.NECESSARY), null);
	}

	protected boolean isSupportStartShowAd()
	{
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (this.getCoverFragmentManager() != null)
			this.getCoverFragmentManager().onPause();
		if (this.getParent() == null)
			ScreenFilterService.setActivityVisible(this, false);
		// Records when the app went to the background, for the interval check in onResume.
		mCurrentTime = System.currentTimeMillis();
		
		if(mLifeCycle != null)
		{
			mLifeCycle.onPause(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (this.getCoverFragmentManager() != null)
			this.getCoverFragmentManager().onStop();
		if (this.getParent() == null)
			ScreenFilterService.setActivityVisible(this, false);
		// Passing false arms the app-lock timer if the whole app has left the foreground.
		isRunInBackground(false);
		mIsStoped = true;
		mCurrentTime = System.currentTimeMillis();
		
		if(mLifeCycle != null)
		{
			mLifeCycle.onStop(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (this.getCoverFragmentManager() != null)
			this.getCoverFragmentManager().onDestroy();
		// Reset because isStoped() should not report a destroyed activity as stopped.
		mIsStoped = false;
		if (mProgressDialogHelper != null)
			mProgressDialogHelper.release();
		mProgressDialogHelper = null;
		mHandlerMessageHelper.onDestroy();
		GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
		clearCurrActivity();
		// Reading pages upload pending tasks when they are destroyed.
		if(this.isReadingPage())
			TaskMgr.getInstance().uploadTasks();
		
		if(mLifeCycle != null)
		{
			mLifeCycle.onDestory(this);
		}

		if(this.isReadingPage() && mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
			mViewTreeObserver.removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}

		// Clears the keep-screen-on flag and cancels the pending off-screen timer so it cannot
		// fire on a destroyed window.
		if(mHandler != null)
		{
			offScreenOn();
			mHandler.removeCallbacks(mOffScreenRunnable);
		}
	}

	
	/**
	 * 显示进度条
	 */
	public void showProgressDialog(final String message)
	{
		// May be called from any thread; ensureProgressDialog and show run on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ensureProgressDialog();
					if (mProgressDialogHelper != null)
						mProgressDialogHelper.show(message);
				}catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showProgressDialog(final String message, final APP.CancelListener listener, final Object param)
	{
		// runOnUiThread runs the inner call at once when already on the UI thread, so the listener
		// is attached before the nested showProgressDialog shows the dialog.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setDialogListener(listener, param);
				showProgressDialog(message);
			}
		});
	}

	public void showProgressDialog(final String message, final APP.CancelListener listener)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setDialogListener(listener, null);
				showProgressDialog(message);
			}
		});
	}

	/**
	 * 取消进度条
	 */
	public void cancelProgressDialog()
	{
		try
		{
			// Skipped while finishing, so the dialog is not touched on a window that is going
			// away.
			if (!isFinishing() && mProgressDialogHelper != null)
			{
				mProgressDialogHelper.cancel();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgressDialog()
	{
		try
		{
			if (!isFinishing() && mProgressDialogHelper != null)
			{
				mProgressDialogHelper.hide();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 为dialog绑定参数
	 *
	 * @param param
	 */
	public void setDialogParam(Object param)
	{
		mDialogParam = param;
	}

	/**
	 * Sets FULLSCREEN and LAYOUT_NO_LIMITS together and clears both together, so content can draw
	 * under the system bars only while in full screen.
	 */
	public static void setFullScreen(Activity activity, boolean isFull)
	{
		final Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (isFull)
		{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else
		{
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	protected void dealWithRefreshReadTime()
	{
		// Example: opened 10 s ago gives 10000 < 30000, so the read-time refresh is cancelled;
		// after 45 s the flag is left as it was.
		if(System.currentTimeMillis() - mStartOpenBookTime < READ_TIME_THRESHOLD)
		{
			APP.mNeedRefreshReadTime = false;
		}
	}

	//----------------------------------------------------------------------------------//
	/**
	 * 隐藏标题栏
	 */
	public static void hideTitleBar(Activity activity)
	{

		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 设置屏幕显示为垂直方向
	 */
	public static void setScreenVertical(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 设置屏幕显示为水平方向
	 */
	public static void setScreenHorizontal(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity)
	{
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 软键盘弹出时调整窗口大小
	 */
	public static void adjustSoftInput(Activity activity)
	{
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * SD卡在位提醒
	 */
	public boolean alertSdcard()
	{
		// Returns true when a storage dialog was shown: first when no SD card is available,
		// otherwise when space is short. The caller should then stop what needed storage.
		boolean replay = false;
		if (!StorageUtil.isSdcardAvailable())
		{
			APP.showDialog_OK_new(getResources().getString(R.string.no_sdcard),
					getResources().getString(R.string.tip_sdcard_error), mFooterListener, true);
			replay = true;
		} else if (!StorageUtil.hasEnoughSpace())
		{
			APP.showDialog_OK_new(getResources().getString(R.string.no_storage),
					getResources().getString(R.string.storage_not_min_freeSpcae), mFooterListener, true);
			replay = true;
		}
		return replay;
	}

	/*
	 * 是否正在显示弹窗
	 * <br/> 1.显示返回 true
	 * <br/> 2.未显示返回 false
	 * */
	public boolean isShowDialog()
	{
		boolean show = false;
		// Only the alert controller is checked; list dialogs are not included.
		if (mAlertDialog != null && mAlertDialog.isShowing())
		{
			show = true;
		} 
		return show;
	}

	/**
	 * 尝试关闭弹窗
	 */
	public void tryDismissDialog()
	{
		if (mAlertDialog != null)
		{
			// Closes the alert by running its negative-button callback, so listeners see a cancel.
			mAlertDialog.callBackNegativeClick();
		}
		if (mListDialogHelper != null)
		{
			mListDialogHelper.tryDimissAlertDialog();
		}
	}

	/**
	 * 通知重置屏幕方向
	 */
	protected void doScreenOrientation()
	{
		// The cover-flow disable flag selects landscape; otherwise portrait is requested.
		if (ConfigMgr.getInstance().getGeneralConfig().mDisableBookShelfCoverFlow)
		{
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * 去无线设置界面
	 */
	protected void onGotoSettingWireless()
	{
		Intent mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(mIntent);
		Util.overridePendingTransition(this, R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 去WiFi设置界面
	 */
	protected void onGotoSettingWifi()
	{
		Intent mIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivity(mIntent);
		Util.overridePendingTransition(this, R.anim.push_left_in,
				R.anim.push_left_out);
	}

	protected void onGotoNetSeting()
	{
		APP.showDialog(APP.getString(R.string.no_net), APP.getString(R.string.tip_net_error_setting),
				R.array.gps_setting_btn_d, new IDefaultFooterListener()
				{
					@Override
					public void onEvent(int which, Object obj)
					{
						// Button id 11 confirms and opens the wireless settings; any other button
						// only closes the dialog.
						boolean isOk = which == 11 ? true : false;
						if (isOk)
						{
							Intent mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS); // 显示网络设置
							startActivity(mIntent);
						}
					}
				}, null);
	}
	
	/**
	 * 显示系统状态栏
	 */
	public void showSystemStatusBar() 
	{ 
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * 隐藏系统状态栏
	 */
	public void hideSystemStatusBar() 
	{ 
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	public void setBrightnessToSystem() 
	{
		Window mWindow = getWindow();
		WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
		// -1 clears the window override so the system brightness applies.
		mLayoutParams.screenBrightness = -1;
		mWindow.setAttributes(mLayoutParams);
	}

	public void setBrightnessToConfig() 
	{
		Window mWindow = getWindow();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		float success;
		boolean isAuto;
		// Night mode and day mode each keep their own brightness value and auto flag.
		if (ConfigMgr.getInstance().getReadConfig().isNightMode()) 
		{
			success = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
			isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
		} else 
		{
			success = ConfigMgr.getInstance().getReadConfig().mBrightness;
			isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
		}
		
		if (isAuto) 
		{
			// Auto uses -1 so the system decides; a manual value is kept at least 0.03, for
			// example 0.01 becomes 0.03, so the screen is never fully dark.
			success = -1.f;
		} else 
		{
			if (success < 0.03f) 
			{
				success = 0.03f;
			}
		}
		attr.screenBrightness = success;
		mWindow.setAttributes(attr);
	}
	
	/**
	 * 判断当前页面显示方向 竖屏为true, 横屏为false
	 * @return
	 */
	@SuppressLint("SwitchIntDef")
	public boolean isScreenPortrait()
	{
		// Only LANDSCAPE and SENSOR_LANDSCAPE count as landscape; every other requested value,
		// including unspecified, reports portrait.
		boolean ret = true;
		int screenOrientation = getRequestedOrientation();
		switch (screenOrientation) 
		{
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			ret = false;
			break;
		}
		return ret;
	}	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		initToolbar();
		// Child activities hosted in a parent leave fragment setup and gestures to the parent.
		if (getParent() == null)
		{
			mFragmentManager.onPostCreate();
			mFragmentManager.setGuestureEnable(isEnableGuesture());
		}
		// An activity that will open the bookshelf on finish is made opaque and loses swipe
		// gestures.
		if (isNeedStartBookShelf)
		{
			Util.convertActivityFromTranslucent(this);
			setGuestureEnable(false);
		}
		// The overlay is added only for top-level, non-floating, non-reading activities that
		// support night mode, and never for the PDF2 activity; if this is false, onNightChanged
		// does nothing.
		mNeedNightShadow = getParent() == null
				&& isSupportNight()
				&& !this.getClass().getSimpleName().equals("ActivityPDF2")
				&& !isReadingPage()
				&& !getWindow().isFloating();
		if (mNeedNightShadow)
		{
			ViewGroup mDecorView = (ViewGroup) getWindow().getDecorView();
			mNightShadowView = new NightShadowFrameLayout(getApplicationContext());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Added last to the decor view and sized to match it, so it covers all content.
			mDecorView.addView((View) mNightShadowView, lp);
			mFragmentManager.setNightView((View) mNightShadowView);
		}
	}

	public NightModeListener getNightShadowView()
	{
		return mNightShadowView;
	}

	@Override
	public View findViewById(int id)
	{
		// Content lookups go to the top cover fragment's root view when one exists; all other ids
		// use the normal window lookup.
		if (id == android.R.id.content && getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null)
		{
			return getCoverFragmentManager().getTopFragment().getView();
		} else if (this.getParent() != null)
		{
			return super.findViewById(id);
		}
		return super.findViewById(id);
	}

	public void setGuestureEnable(boolean b)
	{
		mFragmentManager.setGuestureEnable(b);
	}

	public void isRunInBackground(boolean runForeground)
	{
		// Does nothing unless app lock is enabled and the app is not already locked. Foreground
		// (true) cancels the lock timer; background (false) arms it only when no activity of the
		// app is in the foreground.
		if (ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock && !APP.appIsLock)
		{
			if (runForeground)
			{
				APP.removeAppLockRunnable();
			} else
			{
				if (!Util.isAppOnForeground())
				{
					APP.addAppLockRunnable();
				}
			}
		}
	}
	
	/**
	 * Cached reflective handle to the base context's mClassLoader field; the resolved flag keeps a
	 * missing field from being looked up again on every call.
	 */
	private Field mClassLoaderField = null;
	private boolean mClassLoaderFieldResolved = false;
	public Resources mMyResources = null;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Runs before super.attachBaseContext so the base context reports this activity as its
		// outer context and already holds the application resources when the wrapper attaches.
		Util.setField(newBase, "mOuterContext", this);
		Util.setFieldAllClass(newBase, "mResources", IreaderApplication.getInstance().getResources());
		Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
		mMyResources = IreaderApplication.getInstance().getResources();
		super.attachBaseContext(newBase);
	}

	@Override
	public Resources getResources()
	{
		Resources localResources = IreaderApplication.getInstance().getResources();
		// Each call points the base context and this wrapper at the application resources again if
		// they have drifted.
		if (super.getResources() != localResources)
		{
			Util.setFieldAllClass(getBaseContext(), "mResources", localResources);
			Util.setFieldAllClass(this, "mResources", localResources);
		}
		// If the class loader is the plugin loader but the resources are not plugin resources, a
		// custom crash report is raised with the class names found; the application resources are
		// still returned.
		if (getClassLoader().getClass() == PluginClassLoader.class && localResources.getClass() != PluginResources.class)
		{
			String name = getClassLoader().getClass().getName();
			String name1 = localResources.getClass().getName();
			IreaderApplication.getInstance();
			String s = "getClassLoader().getClass().getName() is " + 
					name + 
					"; localResources is " + 
					name1 + 
					"; IreaderApplication.getInstance().mNowResources is " + 
					IreaderApplication.getNowResources() + 
					"; IreaderApplication.getInstance().getResources() is " + 
					IreaderApplication.getInstance().getResources();
			Exception exp = new Exception(s);
			CrashHandler.throwCustomCrash(exp);
		}
		return localResources;
	}

	@Override
	public Resources.Theme getTheme()
	{
		// Synchronised so two threads cannot swap resources and clear mTheme at the same time.
		synchronized (this)
		{
			Resources localResources = IreaderApplication.getInstance().getResources();
			// When the application resources changed since the last call, both themes are cleared,
			// so super.getTheme builds a new theme from the new resources.
			if (localResources == null || mMyResources == localResources)
			{
				//do nothing
			} else
			{
				mMyResources = localResources;
				Util.setFieldAllClass(getBaseContext(), "mResources", localResources);
				Util.setFieldAllClass(getBaseContext(), "mTheme", null);
				Util.setFieldAllClass(this, "mResources", localResources);
				Util.setField(this, "mTheme", null);
			}
			return super.getTheme();
		}
	}

	@Override
	public Object getSystemService(String name)
	{
		Object object;
		// The inflater's mContext is set to this activity by reflection, so inflated views get
		// this activity as their context.
		if ("layout_inflater".equals(name))
		{
			LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
			object = inflater;
			inflater.cloneInContext(this);
			Util.setField(object, "mContext", this);
		} else
		{
			object = super.getSystemService(name);
		}
		return object;
	}
	
	@Override
	public Context getApplicationContext()
	{
		// Always the application singleton, not whatever the base context would return.
		return IreaderApplication.getInstance();
	}

	@Override
	public ClassLoader getClassLoader()
	{
		if (!mClassLoaderFieldResolved)
		{
			mClassLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
			mClassLoaderFieldResolved = true;
		}
		if (mClassLoaderField != null)
		{
			try
			{
				Object classloader = mClassLoaderField.get(getBaseContext());
				// Replaces the base context's class loader with the application's when they
				// differ; reflection failures are ignored, and the application loader is returned
				// in every case.
				if (classloader != null && classloader != IreaderApplication.getInstance().getClassLoader())
				{
					mClassLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
				}
			} catch (Throwable e)
			{
			}
		}
		return IreaderApplication.getInstance().getClassLoader();
	}

	/**
	 * 引导用户到设置页面进行系统权限的修改设置
	 */
	protected void showSystemSettingConfimAlert() 
	{
		ArrayMap<String,String > params = new ArrayMap<String, String>();
		// Records that the write-settings prompt was shown, using position "8".
		params.put("pos", "8");
		BEvent.event("usPe_popup", params);
		try
		{
			final Intent intent = new Intent();
			
			// The write-settings action exists only from API 23; on older versions the intent has
			// no action and only the package data.
			if (Build.VERSION.SDK_INT >= 23)
			{
				intent.setAction(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
			}
			
			Uri packageUri = Uri.parse("package:" + APP.getPackageName());
			intent.setData(packageUri);
			PackageManager packageManager = getPackageManager();
			// If no activity can handle the intent, or building it throws, the method returns
			// without showing the dialog.
			if (packageManager.resolveActivity(intent, 0) == null)
			{
				//no matching actvity!!!
				return;
			}
		} catch (Throwable e) 
		{   
			if (e != null)
			{
				e.printStackTrace();
			}
            return;
		}
		APP.showDialog(getString(R.string.zz_tip_msg_permission_write_setting), APP.getString(
				R.string.zz_tip_msg_permission_request_write_setting),
				R.array.alert_btn_setting_permission, new IDefaultFooterListener() {

					@Override
					public void onEvent(int which, Object object) {
						ArrayMap<String,String > params = new ArrayMap<String, String>();
						// The click event records tg "1" only when button 11 opens the write
						// settings; button 1 and any other id record "0".
						if (which == 1)
						{
							params.put("tg", "0");
							params.put("pos", "8");
							BEvent.event("usPe_popup_click", params);
						} else if (which == 11)
						{
							PermissionHelper.gotoWriteSettings();
							params.put("tg", "1");
							params.put("pos", "8");
							BEvent.event("usPe_popup_click", params);
						} else
						{
							params.put("tg", "0");
							params.put("pos", "8");
							BEvent.event("usPe_popup_click", params);
						}
					}
				}, null);
	}

	@Override
	public CoverFragmentManager getCoverFragmentManager()
	{
		return mFragmentManager;
	}

	@Override
	public void onNightChanged()
	{
		// Builds the overlay here if it was wanted but not yet created, then adjusts the
		// navigation bar colour for the new mode.
		if (mNeedNightShadow && mNightShadowView == null)
		{
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			mNightShadowView = new NightShadowFrameLayout(getApplicationContext());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			decorView.addView((View) mNightShadowView, lp);
			if (mFragmentManager != null)
			{
				mFragmentManager.setNightView((View) mNightShadowView);
			}
		}
		if (mNeedNightShadow && mNightShadowView != null)
		{
			SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout) mNightShadowView);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		// Key and touch events go to the cover fragments first; only events they decline reach the
		// platform.
		if (getCoverFragmentManager() != null && getCoverFragmentManager().dispatchKeyEvent(event))
		{
			return true;
		} else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (getCoverFragmentManager() != null && getCoverFragmentManager().onKeyDown(keyCode, event))
		{
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (getCoverFragmentManager() != null && getCoverFragmentManager().onKeyUp(keyCode, event))
		{
			return true;
		} else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (getCoverFragmentManager() != null && getCoverFragmentManager().dispatchTouchEvent(ev))
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed()
	{
		// The platform back handling runs only when no fragment consumed the press; exceptions it
		// throws are printed and swallowed.
		if (getCoverFragmentManager() == null || !getCoverFragmentManager().onBackPress())
		{
			try
			{
				super.onBackPressed();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void finishWithoutAnimation()
	{
		// Calls super.finish, so this skips the bookshelf start and transitions in this class's
		// finish.
		super.finish();
		Util.overridePendingTransition(this, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setCurrAcvitity();
		// Request code 4096 with RESULT_OK triggers sync result handling, except in the TXT book
		// browser.
		if (requestCode == 4096 && resultCode == Activity.RESULT_OK)
		{
			if (!(this instanceof Activity_BookBrowser_TXT))
				SyncManager.getInstance().handleSyncResult();
		}
		if (this.getCoverFragmentManager() != null)
			this.getCoverFragmentManager().onActivityResult(requestCode, resultCode, data);
		
		// The current share handler also gets the result when it implements ShareResultHandler.
		if(Share.getInstance().getmBase() != null && (Share.getInstance().getmBase() instanceof ShareResultHandler))
		{
			((ShareResultHandler)Share.getInstance().getmBase()).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Runnable mOffScreenRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Checked again when the timer fires, because mForceScreenOn may have been set after
			// it was posted.
			if (!mForceScreenOn)
			{
				offScreenOn();
			}
		}
	};
	
	/**
	 * 初始化菜单头部和底部的高度
	 */
	private void initMenuHeights()
	{
		try
		{
			// Measured once per process: the heights are static and are only filled while the head
			// height is still 0.
			if (IMenu.MENU_HEAD_HEI == 0)
			{
				IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
				IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	protected boolean isDarkStatus()
	{
		// Used on create and on theme change to choose dark or light status bar icons.
		return ThemeUtil.needAddStatusCover();
	}

	@Override
	public void onThemeChanged(boolean isNight)
	{
		super.onThemeChanged(isNight);
		StatusBarHelper.setStatusBarDarkMode(this, isDarkStatus());
	}
	
	@Override
	public void startActivity(Intent intent) 
	{
		try {
			boolean isStarted = false;
			// Explicit intents first try the plugin launcher, unless the extra
			// BUNDLE_KEY_SKIP_START_ACTIVITY is true. A request code of -1 means no result is
			// expected. If the launcher did not start it, the platform starts it. Any throwable is
			// logged, so a failed start is silent to the caller.
			if (intent.getComponent() != null && !intent.getBooleanExtra("BUNDLE_KEY_SKIP_START_ACTIVITY", false))
			{
				String className = DynamicPluginLauncher.getTargetClassName(intent.getComponent().getClassName());
				isStarted = DynamicPluginLauncher.startPluginActivity(this, className, intent.getExtras(), -1, false);
			}
			if (!isStarted) 
			{
				super.startActivity(intent);
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) 
	{
		try {
			boolean isStarted = false;
			// Same routing as startActivity, but the request code is passed on so the result
			// returns to onActivityResult.
			if (intent.getComponent() != null && !intent.getBooleanExtra("BUNDLE_KEY_SKIP_START_ACTIVITY", false))
			{
				String className = DynamicPluginLauncher.getTargetClassName(intent.getComponent().getClassName());
				isStarted = DynamicPluginLauncher.startPluginActivity(this, className, intent.getExtras(), requestCode, false);
			}
			if (!isStarted) 
			{
				super.startActivityForResult(intent, requestCode);
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
	}
	
	public void restScreenOn()
	{
		if(mHandler != null && !mForceScreenOn)
		{
			// Configured minutes converted to milliseconds, minus mScreenTimeOut. For example, 5
			// minutes with mScreenTimeOut 60000 keeps the screen on and posts the off timer after
			// 300000 - 60000 = 240000 ms. A zero or non-positive remainder clears the flag at
			// once.
			int screenTimeOut = ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime*60*1000;
			
			// Any earlier timer is removed first so only one off-screen callback is pending.
			mHandler.removeCallbacks(mOffScreenRunnable);
			if(screenTimeOut != 0 && screenTimeOut - mScreenTimeOut > 0) {
				if(!mIsScreenOn)
					setScreenOn();
				mHandler.postDelayed(mOffScreenRunnable, screenTimeOut-mScreenTimeOut);
			}
			else {
				offScreenOn();
			}
		}
	}
	
	public void offScreenOn()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mIsScreenOn = false;
	}

	public void setScreenOn()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mIsScreenOn = true;
	}

	@Override
	public void finish()
	{
		// Copied before the field is reset, so the transition after super.finish still knows the
		// bookshelf was started.
		boolean startBookShelf = isNeedStartBookShelf;
		if(startBookShelf)
		{
			Intent intent = new Intent(this, ActivityBookShelf.class);
			startActivity(intent);
			isNeedStartBookShelf = false;
		}
		super.finish();
		// The push-right transition is set after super.finish, for the bookshelf case and for
		// SearchActivity.
		if(startBookShelf)
			Util.overridePendingTransition(this, R.anim.push_right_in,
					R.anim.push_right_out);
		
		if(this.getClass().getSimpleName().equals("SearchActivity"))
		{
			Util.overridePendingTransition(this, R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}
	
	/**
	 * Final, so subclasses react through onCustomMultiWindowChanged. Entering split mode shows a
	 * toast, updates the global flags, then notifies the subclass and the fragments.
	 */
	@Override
	public final void onMultiWindowModeChanged(boolean isInMultiWindowMode)
	{
		LOG.I(TAG, "onMultiWindowModeChanged isInMultiWindowMode:" + isInMultiWindowMode);
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		if (isInMultiWindowMode)
		{
			APP.showToast(R.string.may_not_work_in_split_window);
		}
		APP.isInMultiWindowMode = isInMultiWindowMode;
		APP.isInMultiWindowBottom = isInMultiWindowBottom();
		onCustomMultiWindowChanged(isInMultiWindowMode);
		getCoverFragmentManager().onMultiWindowModeChanged(isInMultiWindowMode);
	}
	
	public void onCustomMultiWindowChanged(boolean isInMultiWindowMode)
	{
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		LOG.I(TAG, "onConfigurationChanged");
		
		boolean valid = getCoverFragmentManager() != null;
		if (valid)
		{
			// The top fragment sees the new configuration before the activity's own handling.
			BaseFragment fragment = getCoverFragmentManager().getTopFragment();
			if (fragment != null)
			{
				fragment.onConfigurationChanged(newConfig);
			}
		}
		super.onConfigurationChanged(newConfig);
		
		// The bottom-pane flag is recomputed 200 ms later, not at once.
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				APP.isInMultiWindowBottom = ActivityBase.this.isInMultiWindowBottom();
			}
		}, 200);
		
		// In multi-window mode open dialogs are dismissed through their negative callbacks.
		if (APP.isInMultiWindowMode)
		{
			tryDismissDialog();
		}
		
		// Undefined or square orientations leave APP.isScreenPortrait as it was.
		switch (newConfig.orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			APP.isScreenPortrait = true;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			APP.isScreenPortrait = false;
			break;
		default:
			break;
		}
	}

	public boolean isInMultiWindowBottom()
	{
		boolean isInMultiWindowBottom = false;
		if (APP.isInMultiWindowMode)
		{
			int[] location = new int[2];
			getWindow().getDecorView().getLocationOnScreen(location);
			LOG.I("isInMultiWindowBottom", "isInMultiWindowBottom location[1]:" + location[1] + " getStatusBarHeight:" + Util.getStatusBarHeight());
			// The window is the lower pane when its decor top sits below the status bar height.
			// For example, top 1200 with a 72 px status bar gives true; top 0 gives false.
			isInMultiWindowBottom = location[1] > Util.getStatusBarHeight();
		}
		return isInMultiWindowBottom;
	}

	public boolean isInMultiWindow()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return isInMultiWindowMode();
		}
		
		return false;
	}
	
	/**
	 * Same result as isInMultiWindow, with logging; below API 24 it is always false.
	 */
	public boolean customIsInMultiWindow()
	{
		LOG.I(TAG, "customIsInMultiWindow");
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			LOG.I(TAG, "greater than API 24: " + isInMultiWindowMode());
			flag = isInMultiWindowMode();
		}
		return flag;
	}

	public boolean isEnableImmersive()
	{
		// Immersive mode is turned off in multi-window mode whatever the reading config says.
		return !APP.isInMultiWindowMode && ConfigMgr.getInstance().getReadConfig().isImmersive();
	}

	protected void initToolbar()
	{
		ToolbarFactory factory = new ToolbarFactory();
		// The factory may return null, in which case no translucent or theme setup is done.
		mToolbar = factory.createToolbar(this, this);
		if (mToolbar != null)
		{
			factory.setTranslucentStatusBar(isTransparentStatusBarAble());
			if (isThemeToolbar())
			{
				addThemeView(mToolbar);
			}
		}
	}

	protected boolean isThemeToolbar()
	{
		return true;
	}

	@Override
	public void assembleToolbar()
	{
	}

	@Override
	public boolean onToolMenuItemClick(MenuItem item)
	{
		return false;
	}

	@Override
	public void onNavigationClick(View navigate)
	{
		// The toolbar's navigation button finishes the activity, which also goes through the
		// bookshelf logic in finish.
		finish();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The reflective method is looked up once for all instances (the fields are static) and
		// then called with true on the decor view's parent; if it is missing or the call fails,
		// nothing happens.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (sDrawDuringAnimatingInited == false)
			{
				sDrawDuringAnimatingMethod = Util.getMethod(getWindow().getDecorView().getParent().getClass(), "setDrawDuringWindowsAnimating", boolean.class);
				sDrawDuringAnimatingInited = true;
			}
			if (sDrawDuringAnimatingMethod != null)
			{
				try
				{
					sDrawDuringAnimatingMethod.invoke(getWindow().getDecorView().getParent(), true);
				} catch (Throwable e)
				{
				}
			}
		}
	}
	
	public ArrayList<View> getTopView()
	{
		return null;
	}
	
	protected void onGlobalLayoutChanged(View view)
	{
		
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			if (mDecorView != null)
			{
				View naviView = mDecorView.findViewById(android.R.id.navigationBarBackground);
				ArrayList<View> views = getBottomView();
				// Each bottom view is moved so its bottom lines up with the top of the navigation
				// bar, or with the decor bottom when the frame offset bottom is 0 or the bar is
				// not visible. The target is capped at the parent's bottom. For example, a view
				// bottom of 1920 with the bar top at 1800 is moved by -120. A value of 0 on either
				// side skips the move.
				if (naviView != null && views != null)
				{
					for (int i = 0; i < views.size(); i++)
					{
						View targetView = views.get(i);
						if (targetView != null)
						{
							int targetNavi = 0;
							int oriNavi = targetView.getBottom();
							
							Rect rect = null;
							try
							{
								// Frame offsets are read by reflection; if that fails, rect stays
								// null and only the bar's visibility decides.
								rect = (Rect)Util.getField(mDecorView, "mFrameOffsets");
							} catch (Exception e) {
								e.printStackTrace();
							} 
							if ((rect != null && rect.bottom == 0)
									|| naviView.getVisibility() != View.VISIBLE)
							{
								targetNavi = mDecorView.getBottom();
							}else
							{
								targetNavi = naviView.getTop();
							}
							
							targetNavi = Math.min(targetNavi, ((View)targetView.getParent()).getBottom());
							if (oriNavi != 0 && targetNavi != 0)
							{
								targetView.offsetTopAndBottom(targetNavi - oriNavi);
							}
						}
					}
				}
				
				View statusView = mDecorView.findViewById(android.R.id.statusBarBackground);
				ArrayList<View> topViews = getTopView();
				// Each top view is pushed down so its visible top is at least the status bar's
				// bottom; max keeps it from moving up. For example, top 0 with the bar bottom at
				// 72 moves it by +72; top 100 stays.
				if (statusView != null && statusView.getVisibility() == View.VISIBLE && topViews != null)
				{
					Rect rect = new Rect();
					for (int i = 0; i < topViews.size(); i++)
					{
						View targetView = topViews.get(i);
						if (targetView != null)
						{
							targetView.getGlobalVisibleRect(rect);
							int oriTop = rect.top;
							int targetTop = statusView.getBottom();
							targetTop = Math.max(targetTop, oriTop);
							targetView.offsetTopAndBottom(targetTop - oriTop);
						}
					}
				}
				// Subclass hook, called on every layout pass after the offsets are applied.
				onGlobalLayoutChanged(mDecorView);
			}
		}
	};
	
	private static Method sDrawDuringAnimatingMethod;
	private static boolean sDrawDuringAnimatingInited = false;

	public void setOnShareListener(OnShareSuccessListener listener)
	{
		this.mShareListener = listener;
	}
	
	/**
     * 检测是否有虚拟按键
     * 
     * @return
     */
    public boolean phoneHasNav() 
    {
    	// Below API 17 getRealSize is unavailable, so no navigation bar is assumed.
    	if (android.os.Build.VERSION.SDK_INT < 17) 
    	{
            return false;
        } else 
        {
        	View v = getWindow().getDecorView().findViewById(android.R.id.content);
        	if (v != null)
        	{
	        	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	            Display d = windowManager.getDefaultDisplay();
	     
	            Point realDisplayMetrics = new Point();
	            d.getRealSize(realDisplayMetrics);
	            
	            int[] location = new int[2];
	            v.getLocationOnScreen(location);
	
	            boolean contains = false;
	    	    // Compares where the content ends on screen with the real display size along the
	    	    // long axis. For example, content ending at 1800 on a 1920 px tall portrait
	    	    // display returns true. Without a content view it asks DeviceInfor.
	    	    if (isScreenPortrait())
	    	    {
	    	    	int realHeight = location[1] + v.getBottom();
	    	    	contains = realHeight != realDisplayMetrics.y;
	    	    }
	    	    else
	    	    {
	    	    	int realWidth = location[0] + v.getRight();
	    	    	contains = realWidth != realDisplayMetrics.x;
	    	    }
	        	return contains;
        	}
        	else
        	{
        		return DeviceInfor.hasNavigationBar(this);
        	}
        }
    }

	@SuppressLint("SwitchIntDef")
	private void updateScreenOrientationState()
	{
		int screenOrientation = getRequestedOrientation();

		switch (screenOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
				APP.isScreenPortrait = true;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
				APP.isScreenPortrait = false;
				break;
		}
	}

	/**
	 <p>仅处理启动服务，停止服务请继续调用stopService</p>
	 **/
	@Override
	public ComponentName startService(Intent service) {
		ComponentName component = null;
		try {
			// A null intent returns null. If the wrapped start throws, the original intent's
			// component is returned instead of a failure.
			component = service == null ? null : super.startService(ServiceProxyHelper.wrapIntent(this, service));
		}
		catch (Exception e) {
			component = service.getComponent();
		}
		return component;
	}

	/**
	 <p>仅处理停止服务，启动服务请继续调用startService</p>
	 **/
	@Override
	public boolean stopService(Intent name) {
		// The intent is wrapped in the same way as in startService, so a service started through
		// the proxy is stopped through it too.
		return super.stopService(ServiceProxyHelper.wrapIntent(this, name));
	}

	/**
	 <p>仅处理绑定服务</p>
	 **/
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		// Binding uses the same wrapped intent so proxied services can be bound.
		return super.bindService(ServiceProxyHelper.wrapIntent(this, service), conn, flags);
	}

}

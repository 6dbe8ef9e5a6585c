/*
 * Static application hub for the reader. It bootstraps process-wide services when the Application
 * is attached and created, runs the heavy data setup (storage paths, preferences, databases,
 * account, shelf, theme) plus a once-per-process second phase, and on exit releases everything and
 * kills the process. It also holds shared mutable state that other classes read through static
 * members: the current activity, the book being opened or appended, scroll flags, the lock flag
 * and the init flags. UI requests such as toasts, progress dialogs and dialogs are not drawn here;
 * each becomes a Message sent to the handler of the current activity, and that handler decides
 * what each what-code means. The expected order is onApplicationAttachBaseContext, then
 * onApplicationCreated (which sets mAppContext), then initAPPData or initAPPOnWelcome (init() runs
 * initAPPData on a new thread), with onAppExit resetting the init flags at the end.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.vellelor.iReader.ui.activity.LaunchConfig;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.wxapi.WxRegisterReceiver;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.ta.utdid2.device.UTDevice;
import com.taobao.accs.data.MsgDistributeService;
import com.umeng.message.UmengDownloadResourceService;
import com.umeng.message.UmengMessageCallbackHandlerService;
import com.torbedor.ad.AdManager;
import com.torbedor.ad.HashProvider;
import com.torbedor.aac.net.AacCache;
import com.torbedor.iReader.BroadcastReceiver.ScreenFitlerReceiver;
import com.torbedor.iReader.DB.CacheDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.DBRepair;
import com.torbedor.iReader.DB.ExtraDBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.UserDBAdapter;
import com.torbedor.iReader.JNI.Jni;
import com.torbedor.iReader.JNI.aac;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLog;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.msg.channel.MessageChannel;
import com.torbedor.iReader.R;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountAvatarListener;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.UserInfoQuery;
import com.torbedor.iReader.account.ui.AccountSyncHelper;
import com.torbedor.iReader.ad.AdConfig;
import com.torbedor.iReader.ad.AdScheduler;
import com.torbedor.iReader.ad.AdService;
import com.torbedor.iReader.ad.DaemonReceiver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.CrashLogUploader;
import com.torbedor.iReader.bookshelf.manager.DiscoveryListManager;
import com.torbedor.iReader.bookshelf.manager.LaunchReporter;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.bookshelf.manager.ShelfReceiverManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecommendManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.search.BookSearchIndexer;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.collectApp.AppCollector;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmListener;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.ebk3.ReaderEventController;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.softUpdate.HotfixInstallReceiver;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.ServiceDownloadNC;
import com.torbedor.iReader.fileDownload.apk.ApkReceiver;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.office.OfficeCloseReceiver;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.online.OnlineCache;
import com.torbedor.iReader.online.OnlineTaskManager;
import com.torbedor.iReader.online.WebViewCacheManager;
import com.torbedor.iReader.online.ui.booklist.AddToBookListListener;
import com.torbedor.iReader.online.ui.booklist.BookListInfo;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.DexPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.SkinHelper;
import com.torbedor.iReader.plugin.dync.DyncPluginManager;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.plugin.service.BytedanceServiceProxy;
import com.torbedor.iReader.plugin.service.BytedanceServiceProxy2;
import com.torbedor.iReader.plugin.service.GdtServiceProxy;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.service.BackgroundService;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.service.SubscribeService;
import com.torbedor.iReader.service.SyncIntentService;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.AbsTheme;
import com.torbedor.iReader.theme.DefaultTheme;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.thirdAuthor.ThirdAppConfig;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.thirdplatform.push.PushRemoveReceiver;
import com.torbedor.iReader.thirdplatform.push.PushTagManager;
import com.torbedor.iReader.thirdplatform.push.ThirdInfoFetcher;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.AppInstallChecker;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.AppLockActivity;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.Add2BookListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.uploadicon.AvatarUploadManager;
import com.torbedor.iReader.voice.media.MediaPlayerManager;
import com.torbedor.iReader.widget.ShortCutReceiver;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ConnectivityChangeReceiver;
import com.torbedor.net.DnsManager;
import com.torbedor.net.DownloadResult;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpConfig;
import com.torbedor.net.HttpEventListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.android.agoo.accs.AgooService;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor blocks instances, so all state is shared
 * across the whole process.
 */
public class APP {

	/**
	 * 空闲状态
	 */
	public static final int BOOK_STATUS_FREE     = 0;
	/**
	 * 正在追加
	 */
	public static final int BOOK_STATUS_APPENDING = 1;
	/**
	 * 已追加
	 */
	public static final int BOOK_STATUS_APPENDED   = 2;
	/**
	 * 打开新书
	 */
	public static final int BOOK_STATUS_OPEN       = 3;

	/**
	 * Result of isMainProcess, cached once in onApplicationCreated; it gates the foreground
	 * tracker, the ad schedule receiver and initAdSchedule, so work meant for the main process is
	 * skipped in secondary processes.
	 */
	private static boolean   mainProcess;
	/**
	 * Path of the one book currently being appended or opened; paired with currBookStatus, it
	 * forms a single-book lock read by canBookAppend and canBookOpen.
	 */
	private static String currBookPath;
	/**
	 * Holds one of the BOOK_STATUS_* values; clearBookStatus resets it to BOOK_STATUS_FREE and
	 * resets the path to an empty string.
	 */
	private static int currBookStatus = BOOK_STATUS_FREE;
	public static boolean mNeedRefreshReadTime = false;
	// 是否已启动书架
	public static boolean isStartBookShelf = false;

	/**
	 * The next five receivers are kept in fields so that
	 * unregisterBroadcastReceiversIfAboveAndroidN can pass the same instances that were
	 * registered; each is nulled after it is unregistered.
	 */
	private static MediaButtonReceiver mediaButtonReceiver;
	private static WxRegisterReceiver wxRegisterReceiver;
	private static PushRemoveReceiver pushRemoveReceiver;
	private static OfficeCloseReceiver officeCloseReceiver;
	private static ShortCutReceiver shortCutReceiver;

	/**
	 * Bit in fontInitFlags marking that initFont already reloaded fonts; the flag stays set for
	 * the life of the process.
	 */
	public static final int FLAG_FONT_INITED = 1;
	/**
	 * Guards fontInitFlags so that concurrent initFont calls reload fonts only once.
	 */
	private static Object fontLock = new Object();
	private static int fontInitFlags = 0;

	public static Handler mBookShelfHandler = null;
	public static final String THEME_VERSION = "3";
	/**
	 * Set by setmAppContext in onApplicationCreated; receiver registration, initSignature,
	 * PathInitializer and initAdManager all use it, so they need onApplicationCreated to have run
	 * first, unlike getAppContext, which reads the application singleton.
	 */
	private static Context     mAppContext     = null;
	private static BookItem    reDownloadBookItem;
	public static final String VERSION = "apk_version";
	@SuppressLint("StaticFieldLeak")
	public static AbsTheme mITheme;
	/**
	 * Created and started in initMonitor and exposed through getMonitorQueueHandler; it stays null
	 * until the posted startup task runs.
	 */
	private static monitor.MonitorQueue monitorQueueHandler;
	public static ScreenFitlerReceiver receiver;
	/**
	 * Registered in initOnThread only when app lock is enabled; onAppExit unregisters it when
	 * non-null and ignores any exception.
	 */
	public static ScreenFitlerReceiver screenFitlerReceiver;

	/**
	 * Created when the class loads, so the register call in initOnThread and the unregister call
	 * in onAppExit always refer to the same object.
	 */
	private static ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();
	private static HotfixInstallReceiver hotfixInstallReceiver = new HotfixInstallReceiver();
	public static volatile boolean sIsFontground = false;
	// 初始化完成
	private static boolean   isInitialized      = false;
	/**
	 * Makes initPlugin install the initial plugins at most once; onAppExit never resets it.
	 */
	private static boolean pluginInitialized = false;
	/**
	 * Re-entry guard set around the initAPP call. It is a plain boolean without synchronization,
	 * so it only stops nested calls and sequential repeats.
	 */
	private static boolean   isInitializing      = false;
	/**
	 * Makes initOnThread run once per process; onAppExit does not reset it, so after an exit
	 * without a process kill, the second phase is not repeated.
	 */
	private static boolean isOnThreadInitialized = false;
	/**
	 * Set to false at the start of the init() thread and to true after initAPPData returns;
	 * isInitThreadFinish reports it, and onAppExit clears it.
	 */
	private static boolean   initThreadFinished      = false;

	/**
	 * 60 * 1000 = 60,000 ms: the idle time after which addAppLockRunnable sets the lock flag.
	 */
	private static final long APP_LOCK_DELAY_MS = 60 * 1000;
	private static BroadcastReceiver adScheduleReceiver;

	/**
	 * Private constructor; APP is used only through its static members.
	 */
	private APP() {
	}

	public static void watch(Object object){
	}

	/**
	 * Registers a DaemonReceiver for the two ad schedule actions against mAppContext. It is called
	 * only from onApplicationCreated in the main process. A failed registration is logged and
	 * swallowed, and the later unregisterReceiver in onAppExit catches the resulting exception.
	 */
	private static void registerAdScheduleReceiver() {
		LOG.D("schedule2", "registerAdScheduleBroadcast");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torbedor.ad.schedule.update");
		filter.addAction("com.torbedor.ad.schedule.updated");
		adScheduleReceiver = new DaemonReceiver();
		try {
			mAppContext.registerReceiver(adScheduleReceiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
			LOG.E("schedule2", "registerAdScheduleBroadcast error------");

		}
	}

	/**
	 * 注册动态广播
	 * */
	public static void registerBroadcastReceiversIfAboveAndroidN(Context context) {
		// Only on API level 26 and above; on lower levels both this method and its unregister
		// counterpart do nothing, so the two stay symmetric.
		if (Build.VERSION.SDK_INT >= 26) {
			try {
				mediaButtonReceiver = new MediaButtonReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
				intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				context.registerReceiver(mediaButtonReceiver, intentFilter);

				wxRegisterReceiver = new WxRegisterReceiver();
				IntentFilter intentFilter1 = new IntentFilter();
				intentFilter1.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
				// The third argument limits delivery to broadcasters holding the named permission;
				// the null scheduler means onReceive runs on the main thread.
				context.registerReceiver(wxRegisterReceiver, intentFilter1,
						"com.tencent.mm.plugin.permission.SEND", null);

				pushRemoveReceiver = new PushRemoveReceiver();
				IntentFilter intentFilter2 = new IntentFilter();
				intentFilter2.addAction("com.torbedor.iReader.push.remove");
				context.registerReceiver(pushRemoveReceiver, intentFilter2);

				officeCloseReceiver = new OfficeCloseReceiver();
				IntentFilter intentFilter3 = new IntentFilter();
				intentFilter3.addAction("cn.wps.moffice.file.close");
				intentFilter3.addCategory("com.torbedor.iReader");
				context.registerReceiver(officeCloseReceiver, intentFilter3);

				shortCutReceiver = new ShortCutReceiver();
				IntentFilter intentFilter4 = new IntentFilter();
				intentFilter4.addAction("com.android.launcher.action.INSTALL_SHORTCUT");
				context.registerReceiver(shortCutReceiver, intentFilter4);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 反注册动态广播
	 * */
	public static void unregisterBroadcastReceiversIfAboveAndroidN(Context context) {
		// Unregisters in the same order as registration; if one call throws (for example because
		// that receiver was never registered), the rest are skipped and their fields stay
		// non-null.
		if (Build.VERSION.SDK_INT >= 26) {
			try {
				context.unregisterReceiver(mediaButtonReceiver);
				mediaButtonReceiver = null;

				context.unregisterReceiver(wxRegisterReceiver);
				wxRegisterReceiver = null;

				context.unregisterReceiver(pushRemoveReceiver);
				pushRemoveReceiver = null;

				context.unregisterReceiver(officeCloseReceiver);
				officeCloseReceiver = null;

				context.unregisterReceiver(shortCutReceiver);
				shortCutReceiver = null;

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs from Application.attachBaseContext, before onCreate, so mAppContext is still null here;
	 * only the crash handler and the plugin manager are set up, both from the given Application.
	 */
	public static void onApplicationAttachBaseContext(Application application) {
		// 初始化崩溃监听器
		CrashHandler.getInstance().init(application, false);

		// 初始化插件
		PluginManager.init(application);
	}

	/**
	 * Runs from Application.onCreate. It stores the context, decides whether this is the main
	 * process, sets up the event log, the social login SDK and the long-connection manager inline,
	 * and hands the rest of the startup to a HandlerTask via post().
	 */
	public static void onApplicationCreated(final Application application) {
		setmAppContext(application);
		// Evaluated once here; every later check of mainProcess in this file uses this value.
		mainProcess = isMainProcess();
		if (mainProcess) {
			//初始化 前后台切换监听
			AppForegroundTracker.getInstance().registerAppStateListener(IreaderApplication.getInstance());
			registerAdScheduleReceiver();
		}
		try {
			// Called only for its side effect of creating the ViewConfiguration for this context;
			// any throwable is logged and startup continues.
			ViewConfiguration.get(application);
		} catch (Throwable e) {
			LOG.e(e);
		}
		BEvent.setDebugEnabled(false);
		BEvent.init(application);
		adv.CMD_ADV.setIsDebug(false);

		String key = ThirdAppConfig.getAppKey(application, "weibo");
		AuthInfo mAuthInfo = new AuthInfo(application, key, "http://www.reader.example", "follow_app_official_microblog");
		WbSdk.install(application,mAuthInfo);

		// The listeners are created before setStatusListener, so the status callback always has
		// non-null objects to install.
		nocketEventListener = new db.NocketEventListener();
		mockNocketListener = new db.MockNocketListener();
		// Status 1 installs the event listener and callback on the manager, status 2 removes both,
		// and any other status leaves them as they are.
		nocketStatusListener = new nocket.NocketStatusListener() {
			@Override
			public void onStatusChange(int status) {
				LOG.E("IreaderApplication", "onNocketStatusChange status " + status + " mMockNocketListener:" + mockNocketListener);
				if (status == 1) {
					com.torbedor.nocket.core.NocketManager.getInstance().setEventListener(nocketEventListener);
					com.torbedor.nocket.core.NocketManager.getInstance().setCallback(mockNocketListener);
				} else if (status == 2) {
					com.torbedor.nocket.core.NocketManager.getInstance().setEventListener((nocket.NocketListener) null);
					com.torbedor.nocket.core.NocketManager.getInstance().setCallback((nocket.NocketCallback) null);
				}
			}
		};

		// init is called before the status listener is attached.
		com.torbedor.nocket.core.NocketManager.getInstance().init(mAppContext);
		com.torbedor.nocket.core.NocketManager.getInstance().setStatusListener(nocketStatusListener);

		// Work in this runnable needs mAppContext, which was set at the top of this method; it
		// runs DNS and monitor setup, account init, the main-process ad schedule, push
		// registration, the AAC cache and optional DRM.
		new HandlerTask(new Runnable() {
			@Override
			public void run() {
				initDnsConfig();
				initMonitor();
				Account.getInstance().init(application,null);
				if (mainProcess) {
					initAdSchedule((Application) mAppContext);
				}
				OfficeOpener.init(null,mAppContext.getApplicationContext());
				LOG.setDebuggable(false);
				String version = SPHelper.getInstance().getString(VERSION, null);
				// equalsIgnoreCase returns false for the null default, so the first run also takes
				// this branch. In either case the current version is stored and the
				// EnablePlatformPush preference is reset to an empty string, so this reset happens
				// once per installed version.
				if (!Device.APP_UPDATE_VERSION.equalsIgnoreCase(version)) {
					SPHelper.getInstance().setString(VERSION, Device.APP_UPDATE_VERSION);
					SPHelper.getInstance().setString("EnablePlatformPush", "");
				}
				PushHelper.getInstance().register(mAppContext);
				//初始化推送
				PushHelper.getInstance().init(mAppContext);

				// Builds the cache config from the work directory, size 5, mode 1 and the package
				// name; the AAC cache must be initialised here before accountChangeCallback calls
				// clearNoToken on it.
				AacCache.instance().init(new AacCache.Config.Builder().setCacheDir(PATH.getWorkDir()).setCacheSize(5).setCacheMode(1).setPackageName(APP.getPackageName()).build());
				switches.GlobalSwitch.setEnabled(true);

				// DRM time sync starts here only when LaunchConfig enables it; initOnThread starts
				// another DRMHelper with the same callback without any check.
				if (LaunchConfig.isDrmEnabled()){
					DRMHelper helper = new DRMHelper();
					helper.setListener(drmCallback);
					helper.start();
				}
			}
		}).post();
	}

	/**
	 * 没有操作60秒设置应用锁定标志
	 * */
	private static Runnable appLockRunnable = new Runnable() {
		@Override
		public void run() {
			APP.appIsLock = true;
			if (Util.isAppOnForeground()) {
				if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
					Intent appLockIntent = new Intent(APP.getCurrActivity(), AppLockActivity.class);
					APP.getCurrActivity().startActivity(appLockIntent);
				}
			}
		}
	};

	/**
	 * 添加打开应用锁屏界面操作
	 * */
	public static void addAppLockRunnable() {
		if (IreaderApplication.getInstance().getHandler() != null) {
			IreaderApplication.getInstance().getHandler().removeCallbacks(appLockRunnable);
			IreaderApplication.getInstance().getHandler().postDelayed(appLockRunnable, APP_LOCK_DELAY_MS);
		}
	}

	/**
	 * Same remove-then-post step, but with no delay, so the lock runs on the next pass of the
	 * handler's queue.
	 */
	public static void addAppLockScreenRunnable() {
		if (IreaderApplication.getInstance().getHandler() != null) {
			IreaderApplication.getInstance().getHandler().removeCallbacks(appLockRunnable);
			IreaderApplication.getInstance().getHandler().post(appLockRunnable);
		}
	}

	/**
	 * Cancels any pending lock; a runnable that has already run is not undone, so appIsLock stays
	 * true.
	 */
	public static void removeAppLockRunnable() {
		if (IreaderApplication.getInstance().getHandler() != null) {
			IreaderApplication.getInstance().getHandler().removeCallbacks(appLockRunnable);
		}
	}

	/**
	 * 判断当前应用进程是否为主进程
	 */
	public static boolean isMainProcess() {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) IreaderApplication.getInstance().
					getSystemService(Context.ACTIVITY_SERVICE);
			if (mActivityManager != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
					if (appProcess.pid == pid) {
						if (appProcess.processName.equals(IreaderApplication.getInstance().getPackageName())) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		} catch (Throwable throwable) {

		}
		return true;
	}

	/**
	 * Reads the stored schedule set from the ScheduleTaskInfo preference, or starts an empty one.
	 * It adds the ad update task only when that task is missing or has interval 0. For example, a
	 * stored interval of 120 is left alone, while 0 is replaced by 60, persisted and scheduled
	 * with AdScheduler.
	 */
	private static void initAdSchedule(Application application) {
		try {
			// A failure of the video environment is printed and does not stop the schedule setup
			// below.
			video.VideoEnvironment.init(application);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 按照初始data并更新定时周期
		String taskInfo = SPHelper.getInstance().getString("ScheduleTaskInfo", null);
		ScheduleTaskSet taskSchedule = null;
		if (!TextUtils.isEmpty(taskInfo)) {
			taskSchedule = ScheduleTaskSet.parse(taskInfo);
		}
		if (taskSchedule == null) {
			taskSchedule = new ScheduleTaskSet();
		}

		LOG.D("schedule2", "app init initAdScheduleUpdate");
		if (!taskSchedule.contains("com.torbedor.ad.schedule.update")
				|| taskSchedule.getInterval("com.torbedor.ad.schedule.update") == 0) {
			LOG.D("schedule2", "app init initAdScheduleUpdate updateTaskTime");
			taskSchedule.setInterval("com.torbedor.ad.schedule.update", 60);
			String finalInfo = taskSchedule.toString();
			SPHelper.getInstance().setString("ScheduleTaskInfo", finalInfo);
			AdScheduler.schedule(application, "com.torbedor.ad.schedule.update", 60);
		}
	}

	/**
	 * Reads an optional monitor.conf from external storage; error-stream monitoring is turned on
	 * only when the file exists, is non-empty and MonitorConfig.load returns true. The queue is
	 * created and started in every case.
	 */
	private static void initMonitor() {
		boolean isMonitorErrorStream = false;
		if (FILE.isExist("/sdcard/monitor.conf")) {
			String monitorConfig = FILE.read("/sdcard/monitor.conf");
			if (!TextUtils.isEmpty(monitorConfig)) {
				monitor.MonitorConfig monitorEnv = new monitor.MonitorConfig();
				isMonitorErrorStream = monitorEnv.load(monitorConfig);
			}
		}

		monitorQueueHandler = new monitor.MonitorQueue();
		monitorQueueHandler.start();
		if (isMonitorErrorStream) {
			LOG.enableErrMonitor();
		}
	}

	/**
	 * The default for a missing setting is an empty string, and new JSONObject("") throws, so with
	 * no stored config the catch logs the failure and DnsManager is left unchanged. A parsed but
	 * empty map is still installed, after a log line.
	 */
	private static void initDnsConfig() {
		try {
			final String configStr = SPHelper.getInstance().getString("dns_config", "");
			JSONObject dnsJson = new JSONObject(configStr);
			ConcurrentHashMap<String, List<InetAddress>> ipMap = dns.DnsParser.parse(dnsJson, false);
			if (ipMap != null) {
				if (ipMap.isEmpty()) {
					LOG.I("http", "dns config empty:" + configStr);
				}
				DnsManager.setDnsConfig(ipMap);
			} else {
				LOG.I("http", "dns config is null:" + configStr);
			}
		} catch (Throwable e) {
			LOG.I("http", "set dns Config fail:" + e.getMessage());
		}
	}

	public static monitor.MonitorQueue getMonitorQueueHandler() {
		return monitorQueueHandler;
	}

	public static boolean isOnlineBack = false;
	private static boolean isInitThreadCreated = false;
	public static int mOnlineCurrURLIndex = 0;

	public static int mSplash = 1000;
	public static boolean isInitPush = true;

	/**
	 * 设置AppCore的初始化
	 * 
	 * @param isInit
	 */
	public static void setIsInit(boolean isInit) {
		isInitialized = isInit;
	}

	/**
	 * -100 is a sentinel for "not yet computed"; getPreferenceMode replaces it on the first call.
	 */
	private static int preferenceMode = -100;

	/**
	 * 获取SharedPreferences的模式
	 */
	public static int getPreferenceMode() {
		// Reads Context.MODE_MULTI_PROCESS by reflection and caches it; if the field is missing or
		// cannot be read, MODE_PRIVATE is cached instead, so the reflection runs at most once.
		if (preferenceMode != -100)
			return preferenceMode;
		try {
			Field mode = Context.class.getField("MODE_MULTI_PROCESS");
			int tmp = mode.getInt(null);
			preferenceMode = tmp;
			return tmp;
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		}
		preferenceMode = Context.MODE_PRIVATE;
		return preferenceMode;
	}

	// 获得Context
	public static Context getAppContext() {
		// Returns the application singleton rather than mAppContext, so it works before
		// setmAppContext runs, once the application instance exists.
		return IreaderApplication.getInstance();
	}

	// 设置Context
	public static void setmAppContext(Context appContext) {
		mAppContext = appContext;
	}

	/**
	 * Passed to ActivityBase.setDialogListener by the showProgressDialog overloads; it receives
	 * the extra object given with the dialog.
	 */
	public interface CancelListener {
		/**
		 * 进度框取消回调
		 */
		public void onCancel(Object object);
	}

	public static int getOnlineCurrIndex() {
		return mOnlineCurrURLIndex;
	}

	public static void setOnlineCurrIndex(int index) {
		mOnlineCurrURLIndex = index;
	}

	public static Resources getResources() {
		return getAppContext().getResources();
	}

	/**
	 * 取得包名
	 * 
	 * @return
	 */
	public static String getPackageName() {
		return getAppContext().getPackageName();
	}

	/**
	 * Written on lifecycle changes; the getter is not synchronized, so readers on other threads
	 * may see a stale value.
	 */
	public static synchronized void setCurrActivity(Activity activity) {
		currActivity = activity;
	}

	public static Activity getCurrActivity() {
		return currActivity;
	}

	/**
	 * If mAppContext was never set (onApplicationCreated has not run in this process), the process
	 * kills itself instead of returning a theme. Otherwise it returns mITheme, which stays null
	 * until initTheme has run.
	 */
	public static ITheme getTheme() {
		if (mAppContext == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return mITheme;
	}
	/**
	 * Three conditions must all hold: the per-user flag stored under "USER_SUPPORT_AD" plus the
	 * user name, the global thirdAdSwitch, and the time window. The time window is read only when
	 * both switches are true; for example, user flag true and global switch false returns false
	 * without reading it.
	 */
	public static boolean enableThirdAd(String USRname) {
		boolean enableThirdAd = false;
		boolean enableThird = false;
		boolean indthirdadtime = false;
		SPHelper sp = SPHelper.getInstance();
		String UsrKey = "USER_SUPPORT_AD" + USRname;
		enableThirdAd = sp.getBoolean(UsrKey, false);
		enableThird = sp.getBoolean("thirdAdSwitch", false);
		LOG.E("splash", "userEnableThird " + enableThirdAd + " enableThird " + enableThird);
		if (enableThirdAd && enableThird) {
			indthirdadtime = DATE.inThirdAdTime(SPHelperTemp.getInstance().getString("7.7thirdAdShowTime", ""));
			LOG.E("splash", "inthirdTime " + indthirdadtime);
		}
		return (enableThirdAd && enableThird && indthirdadtime);
	}

	/**
	 * Sets up AdManager with hashing, platform "4", device and user parameters, and AdConfig
	 * positions, sources and filter, then starts it. updateSchedule runs only on the very first
	 * call across launches, because the first-init preference is cleared as soon as it reads true.
	 */
	public static void initAdManager() {
		video.VideoEnvironment.init(mAppContext);
		Map<String, String> extParams = new HashMap<String, String>();
		extParams.put("adcmd", "1001");
		extParams.put("channel_id", Device.channel);
		extParams.put("version_id", Device.APP_UPDATE_VERSION);
		extParams.put("phone_model", DeviceInfor.mModelNumber);
		extParams.put("usrid", Account.getInstance().getUserName());
		boolean isFirstInit = false;
		try {
			// If reading or writing the preference throws, isFirstInit stays false and the
			// schedule update is skipped.
			isFirstInit = SPHelper.getInstance().getBoolean("admanager_first_init", true);
			if (isFirstInit) {
				SPHelper.getInstance().setBoolean("admanager_first_init", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AdManager.getInstance().setHashProvider(new HashProvider() {

				@Override
				public String hash(String content) {
					return Security.hash(content);
				}
			});
			AdManager.getInstance().setPlatform("4");
			AdManager.getInstance().setExtParams(extParams);
			AdManager.getInstance().setAdPositions(AdConfig.adPositions);
			AdManager.getInstance().setAdSources(AdConfig.adSources);
			AdManager.getInstance().setAdFilter(AdConfig.adFilter);
			AdManager.getInstance().init(getAppContext());
			if (isFirstInit) {
				LOG.D("schedule2", "initAdManager updateSchedule------");
				AdManager.getInstance().updateSchedule(APP.getAppContext());
			}
			AdManager.getInstance().start(APP.getAppContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 初始化APP数据
	public static void initAPP() {
		StorageUtil.init(false);
		LOG.I("LOG", "-------initAPPData---------" + android.os.Process.myPid());
		VolleyLoader.getInstance().init(PATH.getCacheDir(), "lru");
		Device.reloadChannel();
		PATH.init();
		// PATH.shared_Prefs is changed only if reflection finds getSharedPrefsFile; the database
		// path is always probed.
		if (PathInitializer.hasSharedPrefsMethod()) {
			PathInitializer.initSharedPrefsPath(mAppContext);
		}
		PathInitializer.initDatabasePath(mAppContext);

		initSignature();
		SPHelper.getInstance().init();
		SPHelperTemp.getInstance().init();
		Share.getInstance().init(mAppContext);
		updateSevenDayState();
		DBAdapter.getInstance().init();
		UserDBAdapter.getInstance().init();
		CacheDBAdapter.getInstance().init();
		AccountSyncHelper.getInstance().init();
		store.BookStoreDB.getInstance().init();
		ExtraDBAdapter.getInstance().init();
		// One-time migration: the highlight table is updated once, then the UPDATE_TABLE_HIGHLIGHT
		// flag in SPHelperTemp keeps it from running again.
		boolean is_update_highlight = SPHelperTemp.getInstance().getBoolean("UPDATE_TABLE_HIGHLIGHT",false);
		if(!is_update_highlight) {
			SPHelperTemp.getInstance().setBoolean("UPDATE_TABLE_HIGHLIGHT", true);
			DBAdapter.getInstance().updateHighLightTable();
		}

		// Callbacks are attached before Account.init, so changes raised during init already reach
		// them; Account.init also runs in the posted startup task of onApplicationCreated.
		Account.getInstance().addAccountChangeCallback(accountChangeCallback);
		Account.getInstance().setAvatarListener(accountAvatarCallback);
		Account.getInstance().init(getAppContext(), null);

		DBAdapter.getInstance().createMagazineTable();
		DBAdapter.getInstance().addOtherMagazine();

		DownloadManager.getInstance().init();
		Ebk3Manager.getInstance().init();
		ReaderEventController.getInstance().init();
		FeeManager.getInstance().init();
		download.DownloadTaskManager.getInstance().init();

		// initTheme reads ConfigMgr and SPHelper, so it must stay after the preference and
		// database setup above.
		initTheme();

		clearOldCacheDir();

		ShelfDataManager.getInstance().init();
		ShelfDataManager.getInstance().loadFolders();
		ShelfDataManager.getInstance().loadBooks();
		ShelfDataManager.getInstance().loadSettings();
		DBRepair.checkBooks();
		DBRepair.checkChapters();
		DBRepair.checkMarks();
		DBRepair.checkHighlights();
		DBRepair.checkShelf();
		DBRepair.checkClasses();
		DBRepair.checkHistory();
		DBRepair.checkConfig();

		OnlineCache.getInstance().init();
		UserDBAdapter.getInstance().cleanUp();
		BehaviorLog.init(Account.getInstance().getUserId(),
				PATH.getLogDir(), Device.APP_UPDATE_VERSION);

		// Restores the stored server-time offset, with a default of 0 when none is saved.
		HttpConfig.serverDateLen = SPHelperTemp.getInstance().getLong("ServerDateLen", 0L);

		// Starts in the locked state whenever app lock is enabled in the general config.
		appIsLock = ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock;

		is2Web = true;

	}

	public static void initWebViewThread() {
	}

	// 初始化APP数据(子线程)
	public static void initOnThread() {
		if (!isOnThreadInitialized) {
			isOnThreadInitialized = true;

			url.UrlProcessor.getInstance().init();

			ShelfRecommendManager.getInstance();
			DiscoveryListManager.getInstance();

			channel.PushChannelManager.getInstance().init();
			BEvent.postClientData();
			initBookSearch();
			FileDownloadManager.getInstance();
			ApkReceiver.register(getAppContext());
			// The screen-off and user-present receiver is registered only when app lock is enabled
			// at this moment; turning the option on later does not register it.
			if(getAppContext() != null && ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock) {
				screenFitlerReceiver = new ScreenFitlerReceiver();
				IntentFilter intentfilter = new IntentFilter();
				intentfilter.addAction(Intent.ACTION_USER_PRESENT);
				intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
				getAppContext().registerReceiver(screenFitlerReceiver, intentfilter);
			}
			// 初始化skin
			VolleyLoader.getInstance().switchSkinName(
					ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
			PluginManager.preLoadDexFile();
			registerNetworkChangeReceiver(connectivityChangeReceiver);
			registerHotfixInstallReceiver(APP.hotfixInstallReceiver);
			NotificationCleaner.clearAll(getAppContext());
			ShelfReceiverManager.getInstance().register(getAppContext());

			//集合活动推送消息处理
			SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", "");
	        SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", 0);
	        PushTagManager.getInstance().update(-1000);

		    resumable.ResumableService.getInstance().start();
			resumable.ResumableService.getInstance().setHandler(new resumable.ResumableHandler());
			ShelfRecommendManager.getInstance().refresh(false);
			// initPlugin and initFont each have their own once-only guard, so calling them again
			// elsewhere is harmless.
			initPlugin();
			initFont();
			ShelfDataManager.getInstance().syncCloud();
			ShelfDataManager.getInstance().checkUpdate();
			FileDownloadManager.getInstance();
			SlideManager.getInstance().init();
			ExperienceOpenBookManager.getInstance().load(Account.getInstance().getUserName());
			//初始化阅读配置
			ConfigMgr.getInstance().getReadConfig();
			// Any throwable from startService is printed and the rest of the phase continues.
			try {
				Intent cservice = new Intent(getAppContext(), SyncIntentService.class);
				getAppContext().startService(cservice);
			}catch (Throwable e){
				e.printStackTrace();
			}
			// 删除废弃的表
			DBAdapter.getInstance().execSQL("drop table if exists " + com.torbedor.iReader.bookshelf.manager.BookShelfManager.getInstance().getTableName());
			DBAdapter.getInstance().execSQL("drop table if exists " + shelf.BookShelfSyncer.getInstance().getTableName());
			DBAdapter.getInstance().execSQL("drop table if exists chapVote");

			offline.OfflineCleaner.clean();
			if (FILE.isExist(PATH.getDumpChapFootDBPath())) {
				FILE.delete(PATH.getDumpChapFootDBPath());
			}
			//onCrashCollection
		    try {
		    	String collectBookJson = SPHelperTemp.getInstance().getString("key_upload_crashlog", "");
		    	if(!StringUtil.isBlank(collectBookJson)) {
		    		JSONObject jsonObj = new JSONObject(collectBookJson);
		    		CrashLogUploader msg = new CrashLogUploader();
		    		msg.upload(jsonObj);
		    	}
		    } catch (Throwable e ) {
		    	LOG.e("onCrashCollection:",e);
		    }
		    WebViewCacheManager dcm = new WebViewCacheManager();
		    dcm.requestCacheList();
			DyncPluginManager.getInstance().init();

			((DexPlugin) PluginFactory.createPlugin("plugin_dict2")).load();
            ShelfSyncManager.getInstance().startSync();
			AppCollector.collect(IreaderApplication.getInstance());
			BatchDownloaderManager.instance().init();
			LaunchReporter.report(URL.URL_LAUNCH_REPORT);
			AppFlags.init();
			// Starts a DRMHelper whatever LaunchConfig says; together with onApplicationCreated,
			// time sync can start twice per process.
			DRMHelper helper = new DRMHelper();
			helper.setListener(drmCallback);
			helper.start();
		}
	}

	/**
	 * 将内置皮肤拷贝到sdcard
	 */
	public static void initInnerSkin() {
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			String fileName = "zy.skin";
			File sdFile = FILE.createDirWithFile(PATH.getSkinDir() + ITheme.WHITE_SKIN_NAME + "/");
			File skinFile = new File(sdFile.getAbsolutePath() + "/" + fileName);
			if (skinFile.exists())
				return;
			input = IreaderApplication.getInstance().getAssets().open(fileName);
			fos = new FileOutputStream(skinFile, false);
			byte temp[] = new byte[2048];
			int leg = 0;
			while ((leg = input.read(temp)) > 0) {
				fos.write(temp, 0, leg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Util.close(input);
			Util.close(fos);
		}
	}

	/**
	 * 初始化字体
	 */
	public static void initFont() {
		synchronized (fontLock) {
			if ((fontInitFlags & APP.FLAG_FONT_INITED) != APP.FLAG_FONT_INITED) {
				FontManager fontMgr = FontManager.getInstance();
				fontMgr.reloadFonts();
				TypefaceManager mChatManager = TypefaceManager.getInstance();
				mChatManager.refreshFonts(new File(PATH.getFontDir()));
				fontInitFlags |= APP.FLAG_FONT_INITED;
			}
		}
	}

	/**
	 * Chooses search-index work from the stored state: 17 does nothing, 16 rebuilds, 1 scans, and
	 * 0 (also used when the read fails) rebuilds and then scans. Any other value does nothing.
	 */
	private static void initBookSearch() {
		int v;
		try {
			v = SPHelperTemp.getInstance().getInt(BookSHUtil.KEY_SEARCH_STATE, 0);
		} catch (Throwable e) {
			if (e != null) {
				e.printStackTrace();
			}
			v = 0;
		}
		if (v != 17) {
			if (v == 16) {
				BookSearchIndexer.getInstance().rebuild();
			} else if (v == 1) {
				BookSearchIndexer.getInstance().scan(true);
			} else if (v == 0) {
				BookSearchIndexer.getInstance().rebuild();
				BookSearchIndexer.getInstance().scan(true);
			}
		}
	}

	/**
	 * 初始化APP数据（主线程使用）
	 */
	public static void initAPPData() {
		if (!isInitialized && !isInitializing) {
			isInitializing = true;

			initAPP();
			initOnThread();

			isInitializing = false;
			isInitialized = true;
		}
	}

	/**
	 * 启动
	 */
	public static void initAPPOnWelcome() {
		if (!isInitialized && !isInitializing) {
			isInitializing = true;
			initAPP();
			isInitializing = false;
			isInitialized = true;
		}
	}

	/**
	 * 初始化插件
	 */
	public static void initPlugin() {
		// Guarded by pluginInitialized, so the initial plugins are installed at most once per
		// process.
		if (!pluginInitialized) {
			PluginManager.installInitPlugins();
			pluginInitialized = true;
		}
	}

	/**
	 * 保存卸载信息<br/>
	 * p1=utdid&p2=channelId&p3=versionId&usr=用户名
	 */
	private static void saveUninstallInfo() {
		String param = "p1=" + Util.urlEncode(UTDevice.getUtdid(getAppContext())) + "&p2=" + Device.getChannel() + "&p3=" + Device.getAppUpdateVersion() + "&usr=" + Account.getInstance().getUserName();
		boolean hasDefaultBrowser = AppInstallChecker.hasDefaultBrowser(mAppContext);
		String info = Util.getUninstallCmd(hasDefaultBrowser, param);
		SPHelper.getInstance().setString("UninstallInfo", info);
	}

	/**
	 * 是否初始化app数据
	 * 
	 * @return
	 */
	public static boolean isInited() {
		// True once a full initAPP pass has finished and onAppExit has not reset it.
		return isInitialized;
	}

	/**
	 * 初始化签名，加密用。
	 */
	private static void initSignature() {
		PackageManager pManager = mAppContext.getPackageManager();

		PackageInfo pInfo = null;
		try {
			pInfo = pManager.getPackageInfo(
					mAppContext.getApplicationInfo().packageName,
					PackageManager.GET_SIGNATURES);
			Signature sig = pInfo.signatures[0];
			Jni.ac = sig;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化默认主题
	 */
	public static void initTheme() {
		// 判断是否是第一次启动，版本号变化
		try {
			String readerSkin = ConfigMgr.getInstance().getGeneralConfig().mReaderSkin;
			String path = PATH.getSkinDir() + readerSkin;
			if (!FILE.isDirExist(path) && !readerSkin.equals(ITheme.DEFAULT_SKIN_NAME)) {
				ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(ITheme.DEFAULT_SKIN_NAME);
			}
			String sp_version = SPHelper.getInstance().getString("iReader_version", "0");
			if (StringUtil.isEmpty(sp_version) && LocalFileStore.exists(2)) {
				sp_version = LocalFileStore.readBackup(2);
				if (!StringUtil.isEmpty(sp_version)) {
					SPHelper.getInstance().setString("iReader_version", sp_version);
				}
			}
			try {
				if (Integer.parseInt(sp_version) < 6800){
					ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(ITheme.DEFAULT_SKIN_NAME);
				}
			} catch (Exception e) {
			}
			// The theme object is always built with the default skin name; initVersion then gets
			// the skin currently in the config.
			mITheme = new DefaultTheme(ITheme.DEFAULT_SKIN_NAME, mAppContext);
			mITheme.initVersion(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除缓存文件夹
	 */
	private static void clearOldCacheDir() {
		try {
			int ver = SPHelper.getInstance().getInt("dir_temp_version", 0);
			if (ver != 1) {
				app.bookfile.FileDeleter utils = new app.bookfile.FileDeleter();
				utils.deleteDir(PATH.getCacheDir(), false);
				SPHelper.getInstance().setInt("dir_temp_version", 1);
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
	}

	public static boolean isInitThreadFinish() {
		return initThreadFinished;
	}

	public static final void onAppExit() {
		// Same as onAppExit(false): the full exit path that may finish the shelf or kill the
		// process.
		onAppExit(false);
	}

	/**
	 * Records the exit time, unregisters receivers, stops resumable downloads, media, network,
	 * account, ads and plugins, and then ends the session in one of three ways. With a shelf
	 * activity in front, it finishes it and posts the process kill. With another activity in
	 * front, it sends that activity to the shelf with isExit. Otherwise it kills the process right
	 * away.
	 */
	public static final void onAppExit(boolean isCalledAtBookshelfDestroy) {
		
		SPHelperTemp.getInstance().setLong("sp_home_key", System.currentTimeMillis());
		/**
		 * 取消广播接收
		 */
		unregisterReceiver(connectivityChangeReceiver);
		unregisterReceiver(hotfixInstallReceiver);
		unregisterReceiver(adScheduleReceiver);
		/**
		 * 取消后台广播
		 */
		APP.unregisterBroadcastReceiversIfAboveAndroidN(APP.getAppContext());

		resumable.ResumableService.getInstance().stop();
		resumable.ResumableService.getInstance().clear();

		// 取消通知栏消息
		((NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(777);

		MediaPlayerManager.getInstance().release();
		
		VolleyLoader.getInstance().onAppExit();
		
		DownloadManager.getInstance().release();
		Account.getInstance().release();
		OnlineTaskManager.getInstance().cancelAll();
		OnlineCache.getInstance().release();

		ApkReceiver.unregister(getAppContext());
		
		BEvent.exit(0);
		MessageChannel.getInstance().close();
		AdManager.getInstance().release();
		
		APP.setOnlineCurrIndex(0);
		exitPlugins();
		UrlUserTracker.clearAll();
		APP.isStartBookShelf = false;
		try{
			if(getAppContext() != null && screenFitlerReceiver != null)
				getAppContext().unregisterReceiver(screenFitlerReceiver);
		}catch (Exception e){
			
		}

		// The bookshelf's own destroy passes true to skip this branch, since finishing or
		// restarting the shelf from inside its destroy is not wanted.
		if (getCurrActivity() != null && isCalledAtBookshelfDestroy == false) {
			if (getCurrActivity() instanceof ActivityBookShelf) {
				BatchDownloaderManager.instance().exit();
				FileDownloadManager.getInstance().onQuit(mAppContext);
				try{
					getCurrActivity().finish();
				}catch(Throwable e){
					e.printStackTrace();
				}
				// Posted rather than called inline, so the kill runs after the current main-thread
				// message, including this finish call, has been handled.
				IreaderApplication.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						killProcessWhenExit();
					}
				});
			} else {
				// CLEAR_TOP with isExit=true brings the shelf to the front and lets it carry out
				// the exit; this branch does not kill the process.
				Intent in = new Intent(getCurrActivity(), ActivityBookShelf.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isExit", true);
				in.putExtras(bundle);
				APP.startActivity(in);
			}
			if (MainTabConfig.isShelfTab()) {
				SignManager.getInstance().saveOnExit();
			}
			// Resetting these flags lets a later initAPPData in the same process run initAPP
			// again; isOnThreadInitialized and pluginInitialized stay set.
			isInitialized = false;
			isInitializing = false;
			initThreadFinished = false;
		} else {
			FileDownloadManager.getInstance().onQuit(mAppContext);
			isInitialized = false;
			isInitializing = false;
			initThreadFinished = false;
			killProcessWhenExit();
		}
	}

	/**
	 * Clears notifications, stops the screen filter and each listed service, and disconnects the
	 * connection pool only for the push channel name checked below. It then kills the process
	 * after 100 ms through the application handler, or at once when there is no handler.
	 */
	public static final void killProcessWhenExit(){
		/**
		 * 移除所有通知栏消息
		 */
		NotificationCleaner.clearAll(mAppContext);
		ScreenFilterService.stop(mAppContext);
		getAppContext().stopService(new Intent(getAppContext(), BackgroundService.class));
		getAppContext().stopService(new Intent(getAppContext(), SyncIntentService.class));
		getAppContext().stopService(new Intent(getAppContext(), ServiceDownloadNC.class));
		getAppContext().stopService(new Intent(getAppContext(), MsgDistributeService.class));
		getAppContext().stopService(new Intent(getAppContext(), AgooService.class));
		getAppContext().stopService(new Intent(getAppContext(), UmengMessageCallbackHandlerService.class));
		getAppContext().stopService(new Intent(getAppContext(), UmengDownloadResourceService.class));
		getAppContext().stopService(new Intent(getAppContext(), AdService.class));
		getAppContext().stopService(new Intent(getAppContext(), SubscribeService.class));
		getAppContext().stopService(new Intent(getAppContext(), GdtServiceProxy.class));
		getAppContext().stopService(new Intent(getAppContext(), BytedanceServiceProxy.class));
		getAppContext().stopService(new Intent(getAppContext(), BytedanceServiceProxy2.class));

		LOG.E("killProcessWhenExit", "killProcessWhenExit:" + channel.PushChannelManager.getInstance().getChannelName());
		if ("youmeng".equals(channel.PushChannelManager.getInstance().getChannelName())) {
			com.torbedor.nocket.core.ConnectionPool.getInstance().disconnect();
		}
		final IreaderApplication instance = IreaderApplication.getInstance();
		if (instance != null && instance.getHandler() != null) {
			instance.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 100);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Asks PluginFactory for a plugin object for each installed id and releases only those that
	 * are DexPlugin; a null map does nothing.
	 */
	private static void exitPlugins(){
		ConcurrentHashMap<String, Plug_Manifest> installPlugins = PluginManager.getInstalledPlugin();
		if (installPlugins != null){
			for (String pluginId:installPlugins.keySet()){
				AbsPlugin plugin = PluginFactory.createPlugin(pluginId);
				if (plugin instanceof DexPlugin){
					((DexPlugin) plugin).release();
				}
			}			
		}
		
	}
	/**
	 * Counts entries in /sys/devices/system/cpu whose names match cpu followed by exactly one
	 * digit. For example, cpu0 to cpu7 give 8, and cpu10 would not match. Any exception, such as
	 * listFiles returning null, gives 1.
	 */
	public static int getNumCores() {
		int count;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			});
			count = files.length;
		} catch (Exception ex) {
			count = 1;
		}
		return count;
	}

	/**
	 * 反馈，荐书
	 */
	public static void onFeedBackAndAskBook(String url, String feedbackInfo) {
		if (!TextUtils.isEmpty(feedbackInfo)) {
			HttpChannel httpClient = new HttpChannel();
			httpClient.setOnHttpEventListener(new HttpEventListener() {

				@Override
				public void onHttpEvent(AbsHttpChannel httpClient, int what, Object msg) {
					switch (what) {

					// Event 0 is treated as failure; event 5 succeeds only if the response
					// contains "ok" in any case, for example "{\"ret\":\"OK\"}". Other event codes
					// show nothing.
					case 0:
						showToast(R.string.feedback_false);
						break;
					case 5:
						if (msg == null) {
							showToast(R.string.feedback_false);
							break;
						}
						String cont = (String) msg;
						if (cont != null) {
							if (cont.toLowerCase().indexOf("ok") >= 0) {
								showToast(R.string.feedback_ok);
							} else {
								showToast(R.string.feedback_false);
							}
						} else {
							showToast(R.string.feedback_false);
						}

						break;
					}

				}
			});
			try {
				httpClient.postData(URL.appendURLParam(url), feedbackInfo.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
	}

	/**
	 * 书籍相关状态
	 * 
	 * @param bookPathName
	 *            :要设置的状态是哪本书籍的
	 * @param bookStatus
	 *            :需要设置的状态是什么
	 */
	public static void setCurrBook(String bookPathName, int bookStatus) {
		currBookPath = bookPathName;
		currBookStatus = bookStatus;
	}

	/**
	 * 清空状态
	 */
	public static void clearBookStatus() {
		currBookPath = "";
		currBookStatus = BOOK_STATUS_FREE;
	}

	/**
	 * 当前书籍是否可以添加书籍
	 * 
	 * @param bookPathName
	 * @return
	 */
	public static boolean canBookAppend(String bookPathName) {
		// Appending is blocked only for the locked book while its status is not FREE. For example,
		// the same path with APPENDING returns false, and any other path returns true.
		if (!bookPathName.equals(currBookPath) || currBookStatus == BOOK_STATUS_FREE) {
			return true;
		}
		return false;
	}

	/**
	 * 当前书籍是否可以打开
	 * 
	 * @param bookPathName
	 * @return
	 */
	public static boolean canBookOpen(String bookPathName) {
		// The locked book can still be opened when FREE or APPENDED; APPENDING or OPEN blocks it.
		// For example, the same path with BOOK_STATUS_OPEN returns false.
		if (!bookPathName.equals(currBookPath)
				|| (currBookStatus == BOOK_STATUS_FREE || currBookStatus == BOOK_STATUS_APPENDED)) {
			return true;
		}
		return false;
	}

	/**
	 * 设置整个app左右滑动是否生效
	 * 
	 * @param flag
	 */
	public static void setEnableGestrueScroll(boolean flag) {
		// Sets both directions to the same value; the separate setters allow the two to differ.
		setEnableScrollToLeft(flag);
		setEnableScrollToRight(flag);
	}

	private static boolean enableScrollLeft = true;
	private static boolean enableScrollRight = true;

	/**
	 * 设置整个app左滑动是否生效
	 * 
	 * @param flag
	 */
	public static void setEnableScrollToLeft(boolean flag) {
		enableScrollLeft = flag;
	}

	/**
	 * 设置整个app右滑动是否生效
	 * 
	 * @param flag
	 */
	public static void setEnableScrollToRight(boolean flag) {
		enableScrollRight = flag;
	}

	/**
	 * 获得整个app左滑动是否生效
	 * 
	 * @return
	 */
	public static boolean getEnableScrollToLeft() {
		return enableScrollLeft;
	}

	/**
	 * 获得整个app右滑动是否生效
	 * 
	 * @return
	 */
	public static boolean getEnableScrollToRigh() {
		return enableScrollRight;
	}

	private static boolean switchingUser = false;

	/**
	 * APP是否切换了用户
	 */
	public static boolean isSwitchUser() {
		// Only reflects the last setSwitchUser value; nothing in this file sets it.
		return switchingUser;
	}

	public static void setSwitchUser(boolean flag) {
		switchingUser = flag;
	}
	public static boolean mIsNocketStartAppPushSuccess = false;
	private static nocket.NocketStatusListener nocketStatusListener;
	private static db.NocketEventListener nocketEventListener;
	private static db.MockNocketListener mockNocketListener;
	private static boolean webViewTimersPaused = false;

	public static void pauseWebViewTimers(){
		if (webView != null && !webViewTimersPaused){
			webView.pauseTimers();
			webViewTimersPaused = true;
		}
	}
	public static void resumeWebViewTimers(){
		if (webView != null && webViewTimersPaused){
			webView.resumeTimers();
			webViewTimersPaused = false;
		}
	}
	@SuppressLint("StaticFieldLeak")
	private static WebView webView;

	// 定义初始化线程
	public static boolean init() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				APP.sendMessageDelay(15, null, APP.mSplash);
				initThreadFinished = false;
				initAPPData();
				initThreadFinished = true;
				APP.sendEmptyMessage(1);
			}
		}.start();
		return true;
	}

	@SuppressLint("StaticFieldLeak")
	private static Activity currActivity = null;

	/**
	 * 显示Toast
	 * 
	 * @param what
	 */
	public static void showToast(String what) {
		// Toasts are shown by the current handler as what-code 2 with the text as obj; nothing is
		// shown when there is no handler.
		sendMessage(2, what);
	}

	public static void showToast(String what, long time) {
		// time is passed as the delay of the message, so the toast appears after that many
		// milliseconds.
		sendMessage(2, what, time);
	}
	public static void showDebugToast(String string) {
	}
	public static void showToast(Spanned spanned) {
		// Spanned text uses what-code 20 instead of 2.
		sendMessage(20, spanned);
	}
	/**
	 * 显示Toast
	 * 
	 * @param id
	 */
	public static void showToast(int id) {
		showToast(getString(id));
	}

	public static void showToast(int id, long time) {
		showToast(getString(id),time);
	}
	
	/**
	 * Uses mAppContext, so it must run after onApplicationCreated; a failed registration is
	 * printed and ignored.
	 */
	public static void registerNetworkChangeReceiver(BroadcastReceiver receiver) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mAppContext.registerReceiver(receiver, intentFilter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void registerHotfixInstallReceiver(BroadcastReceiver receiver) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(HotfixInstallReceiver.installResultAction);
			mAppContext.registerReceiver(receiver, intentFilter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Exceptions, such as unregistering a receiver that was never registered, are printed and
	 * ignored, so onAppExit can call this for every receiver without checking.
	 */
	public static void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			mAppContext.unregisterReceiver(receiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param resId
	 * @return
	 */
	public static String getString(int resId) {
		return APP.getResources().getString(resId);
	}

	public static String getString(String resStrName, String defString) {
		String value = defString;
		if (resStrName != null && resStrName.startsWith("@string/")) {
			int id = APP.getResources().getIdentifier(resStrName, "string", APP.getAppContext().getPackageName());
			if (id != 0) {
				try {
					value = APP.getResources().getString(id);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}
		return value;
	}

	/**
	 * 加载中弹窗
	 * 
	 * @param what
	 */
	public static void showProgressDialog(String what, CancelListener listener, Object obj) {
		// Without a current activity, neither the listener nor the what-3 message is sent; the
		// listener is attached only for ActivityBase, but the message goes out for any activity.
		if (currActivity != null) {
			if (currActivity instanceof ActivityBase) {
				((ActivityBase) currActivity).setDialogListener(listener, obj);
			}
			sendMessage(3, what);
		}
	}

	/**
	 * 加载中弹窗
	 * 
	 * @param what
	 */
	public static void showProgressDialog(String what, CancelListener listener) {
		if (currActivity != null) {
			if (currActivity instanceof ActivityBase) {
				((ActivityBase) currActivity).setDialogListener(listener, null);
			}
			sendMessage(3, what);
		}
	}

	/**
	 * Routes through this activity's own handler (via getCurrHandler(activity)) instead of the
	 * globally current one.
	 */
	public static void showProgressDialog(Activity activity, String what, CancelListener listener, Object obj) {
		if (activity != null) {
			if (activity instanceof ActivityBase) {
				((ActivityBase) activity).setDialogListener(listener, obj);
			}
			sendMessage(activity, 3, what);
		}
	}

	/**
	 * 加载中弹窗
	 * 
	 * @param what
	 */
	public static void showProgressDialog(Activity activity, String what, CancelListener listener) {
		if (activity != null) {
			if (activity instanceof ActivityBase) {
				((ActivityBase) activity).setDialogListener(listener, null);
			}
			sendMessage(activity, 3, what);
		}
	}

	/**
	 * Returns null unless the current activity is an ActivityBase.
	 */
	public static WindowControl getWindowControl() {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			return ((ActivityBase) currActivity).getWindowControl();
		}
		return null;
	}

	public static void showProgressDialog(String what) {
		if (currActivity != null) {
			sendMessage(3, what);
		}
	}
	public static void showAdd2BookListDialog(String[] bookIds,
			AddToBookListListener listener) {
		showAdd2BookListDialog("", bookIds, listener);
	}
	public static void showAdd2BookListDialog(final String bookId, final String[] bookIds,
			final AddToBookListListener listener) {
		showAdd2BookListDialog(APP.getCurrActivity(), false, bookId, bookIds, listener);
	}
	/**
	 * Shows a progress dialog, then fetches the user's book lists with the fixed arguments 3, 1
	 * and 10. Both callbacks hide the dialog on the main thread. An empty or missing result opens
	 * the plain book-list dialog (only for an ActivityBase context); otherwise the picker helper
	 * is built, with more available when fewer items came back than the total, for example 10 of
	 * 25.
	 */
	public static void showAdd2BookListDialog(final Context context, final boolean hasLocalBook, final String bookId, final String[] bookIds,
			final AddToBookListListener listener) {
		showProgressDialog(APP.getResources().getString(R.string.bksh_dialog_processing));
		booklist.BookListRequester.getInstance().fetchMyBookList(3, 1, 10, bookId, new booklist.BookListRequester.FetchCallback() {

			@Override
			public void onFetchMyBookListError(int errorCode, final String infor) {
				new Handler(APP.getAppContext().getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();
						APP.showToast(infor);
					}
				});
			}

			@Override
			public void onFetchMyBookListSuccess(final booklist.BookListResult<BookListInfo[]> result) {
				IreaderApplication.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						if (context != null) {
							if (result == null || result.data == null || ((BookListInfo[]) result.data).length == 0 ) {
								if (context instanceof ActivityBase) {
									Add2BookListDialogHelper.showBookListDialog((ActivityBase) context, bookIds, hasLocalBook, listener);
								}
							} else {
								Add2BookListDialogHelper helper = new Add2BookListDialogHelper(context, hasLocalBook,
										(BookListInfo[]) result.data, bookIds,
										result.data != null && ((BookListInfo[]) result.data).length < result.total, listener);
							}
						}
					}
				});
			}
		});
	}

	public static void hideProgressDialog() {
		// Sent as what-code 4 only while a current activity exists.
		if (currActivity != null) {
			sendEmptyMessage(4);
		}
	}

	public static void cancelProgressDialog() {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).cancelProgressDialog();
		}
	}

	/**
	 * 页面跳转相关
	 */
	public static void startActivity(Intent intent) {
		// Dropped silently when there is no current activity; the same holds for the start, bind,
		// unbind and metrics helpers below.
		if (currActivity != null) {
			currActivity.startActivity(intent);
		}
	}

	public static void startActivityForResult(Intent intent, int code) {
		if (currActivity != null) {
			currActivity.startActivityForResult(intent, code);
		}
	}

	public static void bindService(Intent service, ServiceConnection conn, int flags) {
		if (currActivity != null) {
			currActivity.bindService(service, conn, flags);
		}
	}

	public static void unbindService(ServiceConnection conn) {
		if (currActivity != null) {
			currActivity.unbindService(conn);
		}
	}

	public static void getMetrics(DisplayMetrics outMetrics) {
		if (currActivity != null) {
			currActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		}
	}

	/**
	 * 根据当前前台的activity调用对应的handler
	 * 
	 * @return
	 */
	public static synchronized Handler getCurrHandler() {
		Handler temp = null;
		if (currActivity != null) {
			if (currActivity instanceof ActivityBase) {
				temp = ((ActivityBase) currActivity).getHandler();
			} else if (currActivity instanceof WelcomeActivity) {
				temp = ((WelcomeActivity) currActivity).getHandler();
			} else {
				temp = IreaderApplication.getInstance().getHandler();
			}
		} else {
			temp = IreaderApplication.getInstance().getHandler();
		}
		return temp;
	}

	public static Handler getCurrHandler(Activity activity) {
		Handler temp = null;
		if (activity != null) {
			if (activity instanceof ActivityBase) {
				temp = ((ActivityBase) activity).getHandler();
			} else if (activity instanceof WelcomeActivity) {
				temp = ((WelcomeActivity) activity).getHandler();
			} else {
				temp = IreaderApplication.getInstance().getHandler();
			}
		} else {
			temp = IreaderApplication.getInstance().getHandler();
		}
		return temp;
	}

	/**
	 * Resolves the handler three times; each call gets the same handler for the same activity, and
	 * nothing is sent when it is null.
	 */
	public static void sendMessage(Activity activity, int what, Object obj) {
		if (getCurrHandler(activity) != null) {
			Message msg = getCurrHandler(activity).obtainMessage();
			msg.what = what;
			msg.obj = obj;
			getCurrHandler(activity).sendMessage(msg);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 *            , obj
	 */
	public static void sendMessage(int what, Object obj) {
		// Same as the delayed form with a delay of 0.
		sendMessage(what, obj, 0L);
	}

	/**
	 * 发送延时消息
	 * 
	 * @param what
	 *            , obj, delayMillis
	 */
	public static void sendMessage(int what, Object obj, long delayMillis) {
		if (getCurrHandler() != null) {
			Message msg = getCurrHandler().obtainMessage();
			msg.what = what;
			msg.obj = obj;
			getCurrHandler().sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 */
	public static void sendEmptyMessage(int what) {
		if (getCurrHandler() != null) {
			getCurrHandler().sendEmptyMessage(what);
		}
	}

	/**
	 * 发送延时消息
	 * 
	 * @param what
	 */
	public static void sendEmptyMessage(int what, long delay) {
		if (getCurrHandler() != null) {
			getCurrHandler().sendEmptyMessageDelayed(what, delay);
		}
	}

	/**
	 * 发送延时消息
	 * 
	 * @param what
	 *            , obj
	 */
	public static void sendMessageDelay(int what, Object obj, long delay) {
		if (getCurrHandler() != null) {
			Message msg = getCurrHandler().obtainMessage();
			msg.what = what;
			msg.obj = obj;
			getCurrHandler().sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * 发送延时任务
	 * 
	 * @param msg
	 */
	public static void sendMessageDelay(Message msg, long delay) {
		if (getCurrHandler() != null) {
			getCurrHandler().sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 *            , obj,bundle
	 */
	public static void sendMessage(int what, Object obj, Bundle bundle) {
		if (getCurrHandler() != null) {
			Message msg = getCurrHandler().obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.setData(bundle);
			getCurrHandler().sendMessage(msg);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 *            , arg1, arg2
	 */
	public static void sendMessage(int what, int arg1, int arg2) {
		if (getCurrHandler() != null) {
			Message msg = getCurrHandler().obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			getCurrHandler().sendMessage(msg);
		}
	}

	public static void sendMessage(Message msg) {
		if (getCurrHandler() != null) {
			getCurrHandler().sendMessage(msg);
		}
	}

	/**
	 * 移除某个任务
	 * 
	 * @param messageType
	 */
	public static void removeMessage(int messageType) {
		if (getCurrHandler() != null) {
			getCurrHandler().removeMessages(messageType);
		}
	}

	public static void logout() {
		// Downloads are stopped before the account logs out, and shelf sync state is cleared
		// afterwards.
		BatchDownloaderManager.instance().stopAllDownloads();
		Account.getInstance().logout();
		ShelfSyncManager.getInstance().clear();
	}

	/**
	 * The dialog content travels as {title, message}, with an empty title here, under what-code
	 * 3100; the listener is registered only on an ActivityBase.
	 */
	public static void showDialog(String message, IDefaultFooterListener listener, Object extInfo) {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
		}
		String[] msg = new String[] { "", message };
		sendMessage(3100, msg);
	}

	public static void showDialog(String title, String message, IDefaultFooterListener listener, Object extInfo) {
		if (currActivity != null) {
			if (currActivity instanceof ActivityBase) {
				((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
			}
		}
		String[] msg = new String[] { title, message };
		sendMessage(3100, msg);
	}

	// 普通Dialog
	public static void showDialog(String message, int height, IDefaultFooterListener listener, Object extInfo) {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
		}
		String[] msg = new String[] { "", message };
		Handler handler = getCurrHandler();
		Message msgTemp;
		if (handler != null) {
			msgTemp = handler.obtainMessage();
		} else {
			msgTemp = new Message();
		}
		msgTemp.what = 3103;
		msgTemp.arg1 = height;
		msgTemp.obj = msg;
		sendMessage(msgTemp);
	}

	public static void showDialog(String title, String message, int height, IDefaultFooterListener listener,
			Object extInfo) {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
		}
		String[] msg = new String[] { title, message };
		Handler handler = getCurrHandler();
		Message msgTemp;
		if (handler != null) {
			msgTemp = handler.obtainMessage();
		} else {
			msgTemp = new Message();
		}
		msgTemp.what = 3103;
		msgTemp.arg1 = height;
		msgTemp.obj = msg;
		sendMessage(msgTemp);
	}
	/**
	 * 兼容ListenerDialogEvent的回调，尽量使用IDefaultFooterListener的方法
	 */
	public static void showDialog(String title, String message, int height,
								  ListenerDialogEvent listener, Object extInfo) {
		showDialog(title, message, height, toFooterListener(listener),extInfo);
	}

	/**
	 * Same payload as showDialog, under what-code 3102.
	 */
	public static void showDialog_Cancel(String title, String message, IDefaultFooterListener listener,
			Object extInfo) {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
		}
		String[] msg = new String[] { title, message };
		sendMessage(3102, msg);
	}

	// ok按钮Dialog

	public static void showDialog_OK_new(String title, String message, IDefaultFooterListener listener, Object extInfo) {
		// Same payload under what-code 3101; showDialog_OK below adapts the older listener type to
		// this.
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
		}
		String[] msg = new String[] { title, message };
		sendMessage(3101, msg);
	}

	public static void showDialog_OK(String title, String message, ListenerDialogEvent listener, Object extInfo) {
		showDialog_OK_new(title, message, toFooterListener(listener), extInfo);
	}

	/**
	 * 自定义弹窗样式
	 */
	public static void showDialog_custom(String title, String message, int height, IDefaultFooterListener listener,
			boolean isOutsideCanel, Object extInfo) {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo);
		}
		String[] msg = new String[] { title, message };
		Message msgTemp = getCurrHandler().obtainMessage();
		msgTemp.what = 3103;
		msgTemp.arg1 = height;
		msgTemp.arg2 = isOutsideCanel ? 0 : 1;
		msgTemp.obj = msg;
		sendMessage(msgTemp);
	}

	public static String getUserName2() {
		return Account.getInstance().getUserName();
	}

	/**
	 * Same as the six-argument form, but also hands onKeyListener to the activity together with
	 * the footer listener.
	 */
	public static void showDialog_custom(String title, String message, int height, IDefaultFooterListener listener,
			boolean isOutsideCanel, Object extInfo, DialogInterface.OnKeyListener onKeyListener) {
		if (currActivity != null && currActivity instanceof ActivityBase) {
			((ActivityBase) currActivity).setDialogEventListener(listener, extInfo, onKeyListener);
		}
		String[] msg = new String[] { title, message };
		Message msgTemp = getCurrHandler().obtainMessage();
		msgTemp.what = 3103;
		msgTemp.arg1 = height;
		msgTemp.arg2 = isOutsideCanel ? 0 : 1;
		msgTemp.obj = msg;
		sendMessage(msgTemp);

	}

	/**
	 * 兼容ListenerDialogEvent的回调，尽量使用IDefaultFooterListener的方法
	 */
	public static void showDialog_custom(String title, String message, int height,
			ListenerDialogEvent listener, boolean isOutsideCanel, Object extInfo) {
			showDialog_custom(title, message, height, toFooterListener(listener),
					isOutsideCanel, extInfo);
	}

	/**
	 * 兼容ListenerDialogEvent的回调，尽量使用IDefaultFooterListener的方法
	 */
	public static void showDialog_custom(String title, String message, int height,
			ListenerDialogEvent listener, boolean isOutsideCanel, Object extInfo, DialogInterface.OnKeyListener onKeyListener) {
		showDialog_custom(title, message, height, toFooterListener(listener),
				isOutsideCanel, extInfo, onKeyListener);
	}

	/**
	 * 回调转化为公共类
	 */
	private static IDefaultFooterListener toFooterListener(
			final ListenerDialogEvent listenerDialogEvent) {
		return new IDefaultFooterListener() {
			@Override
			public void onEvent(int event, Object extInfo) {
				if (listenerDialogEvent != null) {
					int doType = 2;
					boolean yesNo = false;
					int btnType = 1;
					if (event == 1) {
						doType = 2;
					} else if (event == 11) {
						yesNo = true;
						btnType = 0;
						doType = 1;
					} else if (event == 12) {
						yesNo = false;
						btnType = 1;
						doType = 1;
					}
					listenerDialogEvent.onEvent(doType, yesNo, extInfo, btnType);
				}
			}
		};
	}

	public static boolean openURLByBrowser(String url) {
		try {
			if (url.startsWith("HTTPS://")) {
				url = url.replaceFirst("HTTPS://", "https://");
			} else if (url.startsWith("HTTP://")) {
				url = url.replaceFirst("HTTP://", "http://");
			}
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			if (currActivity != null) {
				currActivity.startActivity(it);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 取得书籍的额外信息
	 */
	public static void getBooksExtraInfo(String ids) {
		if (!StringUtil.isEmpty(ids)) {
			HttpChannel httpCLient = new HttpChannel();
			httpCLient.setOnHttpEventListener(new HttpEventListener() {

				@Override
				public void onHttpEvent(AbsHttpChannel httpClient, int what, Object msg) {
					switch (what) {
					// Only event 5 with code 0 is handled. Each element of data becomes a
					// BookExtraInfo, with missing fields read as 0 or "" by opt*, and the list is
					// written in one batch. A parse error anywhere discards the whole batch.
					case 5:
						try {
							String result = (String) msg;
							if (!StringUtil.isEmpty(result)) {
								JSONObject rootJS = new JSONObject(result);
								int code = rootJS.optInt("code");
								if (code == 0) {
									int bookId;
									String bookName;
									int publisherId;
									String publisher;
									int categoryId;
									String categoryName;
									String author;
									ArrayList<BookExtraInfo> infos = new ArrayList<BookExtraInfo>();
									JSONArray dataArray = rootJS.getJSONArray("data");
									int dataArrayNum = dataArray.length();
									for (int i = 0; i < dataArrayNum; i++) {
										JSONObject dataObj = dataArray.getJSONObject(i);
										bookId = dataObj.optInt("bookId");
										bookName = dataObj.optString("bookName");
										publisherId = dataObj.optInt("publisherId");
										publisher = dataObj.optString("publisher");
										categoryId = dataObj.optInt("categoryId");
										categoryName = dataObj.optString("categoryName");
										author = dataObj.optString("author");
										BookExtraInfo bookEx = new BookExtraInfo(bookId,bookName,publisherId,publisher,categoryId,categoryName,author);
										infos.add(bookEx);
									}
									DBAdapter.getInstance().batchExtraTable(infos);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			});
			String jsonString = "ids=" + ids;
			byte[] data = jsonString.getBytes();
			httpCLient.postData(URL.appendURLParamNoSign(URL.URL_BOOKRESOURCE_EXTRA), data);
		}
	}

	/**
	 * 是否在七天内
	 */
	private static void updateSevenDayState() {
		long sevenDaysTimeLimit = 7 * 24 * 60 * 60 * 1000; // 七天的毫秒数

		long currentTime = System.currentTimeMillis();
		long compTime = SPHelperTemp.getInstance().getLong(SLIDE_TIME_LIMIT_KEY, currentTime);

		if (currentTime - compTime > sevenDaysTimeLimit || currentTime < compTime) {
			// 过了七天或者是时间被修改
			mIsInSevenDay = false;
		} else {
			if (compTime == currentTime) {
				// 刚进入需要重置时间
				SPHelperTemp.getInstance().setLong(SLIDE_TIME_LIMIT_KEY, currentTime);
				mIsInSevenDay = true;
			} else {
				mIsInSevenDay = true;
			}
		}

	}
	public static void setPauseOnScrollListener(AbsListView view) {
		setPauseOnScrollListener(view, null);
	}
	/**
	 * Chooses the two PauseOnScrollListener flags from the network level: level 3 gives (false,
	 * false), level 2 gives (false, true) and level 1 gives (true, true). Any other level sets a
	 * null listener, which removes the previous one. A null view throws IllegalArgumentException.
	 */
	public static void setPauseOnScrollListener(AbsListView view, AbsListView.OnScrollListener customScrollListener) {
		if (view == null) {
			throw new IllegalArgumentException("view 不能为空");
		}
		imageload.PauseOnScrollListener listener = null;
		int networkIndex = imageload.NetworkState.getLevel(APP.getAppContext());
		if (networkIndex == 3) {
			listener = new imageload.PauseOnScrollListener(VolleyLoader.getInstance().getImageLoader(), false,false, customScrollListener);
		} else if (networkIndex == 2) {
			listener = new imageload.PauseOnScrollListener(VolleyLoader.getInstance().getImageLoader(), false,true, customScrollListener);
		} else if (networkIndex == 1) {
			listener = new imageload.PauseOnScrollListener(VolleyLoader.getInstance().getImageLoader(), true,true, customScrollListener);
		}
		view.setOnScrollListener(listener);
	}

	private static final String SLIDE_TIME_LIMIT_KEY = "SLIDE_TIME_LIMIT";

	public static boolean isWeixinOpen = false;
	public static boolean is2Web = true;
	public static boolean mIsWifiDownload = false;
	public static boolean mIsWifiPlay = false;
	public static String mSlideHorLinePosition = "";
	public static boolean mIsInSevenDay = false;
	public static boolean isScreenPortrait = true;    //这个变量记录当前手机的旋转方向:true  手机保持竖屏    false  横屏

	/**
	 * 保存关键字
	 */
	public static ArrayList<String> mSearchKeys = null;
	@SuppressLint("StaticFieldLeak")
	public static Activity welcomeActivity = null;
	public static boolean appIsLock = false;

	/**
	 * Created when the class loads, so getSkinHelper never returns null.
	 */
	private static SkinHelper mSkinHelper = new SkinHelper();
	/**
	 * 切换皮肤
	 */
	public static SkinHelper getSkinHelper() {
		return mSkinHelper;
	}
	public static boolean isMultiWindowModeInit = false;

    public static boolean isInMultiWindowMode = false;
    public static boolean isInMultiWindowBottom = false;

	public static BookItem getReDownloadBookItem() {
		return reDownloadBookItem;
	}

	public static void setReDownloadBookItem(BookItem reDownloadBookItem) {
		APP.reDownloadBookItem = reDownloadBookItem;
	}

	/**
	 * A ThemeFragmentActivity supplies its own inflater, any other context goes through
	 * LayoutInflater.from, and a null context falls back to the application.
	 */
	public static LayoutInflater getLayoutInflater(Context context) {
		LayoutInflater layoutInflater = null;
		if (context instanceof ThemeFragmentActivity) {
			layoutInflater = ((ThemeFragmentActivity) context).getLayoutInflater();
		} else if (context!=null){
			layoutInflater = LayoutInflater.from(context);
		}else{
			layoutInflater = LayoutInflater.from(IreaderApplication.getInstance());
		}
		return layoutInflater;
	}
	private static final String SHARED_PREFS_FILE_METHOD = "getSharedPrefsFile";

	/**
	 * Before a switch, the old user's tasks are uploaded when that name is non-empty. After a
	 * switch, token-less AAC entries, the like cache, the search keywords and the avatar state are
	 * cleared. Both methods always return true.
	 */
	private static IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
		@Override
		public boolean onBeforeAccountChange(String oldName, String newName) {
			if (!TextUtils.isEmpty(oldName)) {
				TaskMgr.getInstance().uploadTasks(oldName);
			}
			return true;
		}

		@Override
		public boolean onAfterAccountChange(String oldName, String newName) {
			if (!TextUtils.isEmpty(newName)) {
				try {
					AacCache.instance().clearNoToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!StringUtil.isEmpty(newName) && Account.getInstance().isLoggedIn())
				ZyEditorHelper.updateCurUsrAsset();
			//登录登出 都需要清理之前的缓存
			if (BookBrowserPresenter.likeCache != null) {
				BookBrowserPresenter.likeCache.clear();
			}
			if (APP.mSearchKeys != null){
				APP.mSearchKeys = null;//删除热词缓存
			}
			AvatarUploadManager.getInstance().reset();
			if (!TextUtils.isEmpty(newName)) {
				AvatarUploadManager.getInstance().load();
			}
			// Login-related refreshes run only when the user really changed or there was no
			// previous user. For example, "" to "u1" refreshes, while "u1" to "u1" does not; the
			// profile, sign, shelf and discovery refreshes also need a logged-in account.
			if (TextUtils.isEmpty(oldName) || (!oldName.equals(newName))) {
				PushTagManager.getInstance().refresh();
				BEvent.event("login");
				BEvent.postClientData();

				if (Account.getInstance().isLoggedIn()) {
					//读取用户 个人详情
					UserInfoQuery queryer = new UserInfoQuery();
					queryer.query();

					ThirdInfoFetcher.getInstance().fetch();
					SignManager.getInstance().refresh();
					ShelfRecommendManager.getInstance().refresh(true);
					DiscoveryListManager.getInstance().expire();

					SPHelperTemp.getInstance().setBoolean("is_show_notebook", false);
				}
			}
			return true;
		}
	};


	/**
	 * Downloads the avatar into a .tmp file and renames it into place only on event 7, storing the
	 * server's lastModified under a key built from the MD5 of the path. Event 0 deletes the temp
	 * file. The old key is sent only when the image file exists, so a missing image forces a full
	 * download, and the current handler gets what-code 220 after a successful swap.
	 */
	private static AccountAvatarListener accountAvatarCallback = new AccountAvatarListener() {
		@Override
		public void onAvatarChange(String key, String value) {
			// 头像文件路径
			try {
				final String filePath = PATH.getUsrHeadPicPath(value);
				final String fileTemp = filePath + ".tmp";
				final String spKeyPath = "KEY_AVATAR_MODIFIED" + MD5.getMD5(filePath);

				String oldKey = SPHelper.getInstance().getString(spKeyPath, null);

				HttpChannel ch = new HttpChannel();
				ch.setOnHttpEventListener(new HttpEventListener() {

					@Override
					public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
						switch (what) {
						case 7:
							try {								
								DownloadResult resultInfo = (DownloadResult) msg;

								FILE.rename(fileTemp, filePath);
								SPHelper.getInstance().setString(spKeyPath, resultInfo.lastModified);

								// 下载完头像图片后，通知头像已更换，刷新页面
								Handler mHandler = APP.getCurrHandler();
								if (mHandler != null) {
									mHandler.sendEmptyMessage(220);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 0:
							FILE.delete(fileTemp);
							break;
						default:
							break;
						}
					}
				});
				String oldKeyTemp = null;
				if (FILE.isExist(filePath)) {
					oldKeyTemp = oldKey;
				}
				ch.downloadFile(value, fileTemp, oldKeyTemp);// 下载文件
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Finds the platform's directories for shared preferences and databases and writes them into
	 * PATH, each with a trailing slash.
	 */
	static class PathInitializer {
		private static Method sharedPrefsFileMethod;

		/**
		 * Looks up ContextWrapper.getSharedPrefsFile(String) by reflection once and caches the
		 * Method; it returns true when the method is cached or found now, and false after any
		 * lookup failure.
		 */
		static boolean hasSharedPrefsMethod() {
			if (sharedPrefsFileMethod == null) {
				try {
					Class<?>[] clsParam = new Class[] { String.class };
					Class<?> clsContextWrap = Class.forName("android.content.ContextWrapper");
					sharedPrefsFileMethod = clsContextWrap.getMethod(
							SHARED_PREFS_FILE_METHOD, clsParam);
					return true;
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				return false;
			}
			return true;
		}

		/**
		 * Asks for the prefs file of the name "A" only to learn its parent folder, which is
		 * accepted only if it is an existing writable directory. For example, ".../shared_prefs"
		 * becomes ".../shared_prefs/".
		 */
		static void initSharedPrefsPath(Context ctx) {
			File sharePreferenceFile = null;
			if (sharedPrefsFileMethod != null) {
				try {
					sharePreferenceFile = (File) sharedPrefsFileMethod.invoke(
							ctx, "A");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sharePreferenceFile != null) {
					File dir = sharePreferenceFile.getParentFile();
					if (dir != null && dir.isDirectory() && dir.canWrite()) {
						PATH.shared_Prefs = dir.getAbsolutePath();
						if (!PATH.shared_Prefs.endsWith("/")) {
							PATH.shared_Prefs += "/";
						}
					}
				}
			}
		}

		/**
		 * Uses the parent of the iReader.db path the same way, keeping PATH.databse_path unchanged
		 * when that folder is missing or not writable.
		 */
		static void initDatabasePath(Context ctx) {
			File databseFile = ctx.getDatabasePath("iReader.db");
			if (databseFile != null) {
				File dir = databseFile.getParentFile();
				if (dir != null && dir.isDirectory() && dir.canWrite()) {
					PATH.databse_path = dir.getAbsolutePath();
					if (!PATH.databse_path.endsWith("/")) {
						PATH.databse_path += "/";
					}
				}
			}
		}
	}

	/**
	 * DRM时间回调
	 */
	private static DrmListener drmCallback = new DrmListener() {
		@Override
		public void onLocalTime(String str) {
			core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
			aac.setPhoneCurtTime(System.currentTimeMillis() / 1000);

		}

		@Override
		public void onServerTime(String str) {
			core.setMemTime(str);
			aac.setMemTime(str);
			Util.setServerTime(core.getTimeStamp());
		}
	};

}

package com.torbedor.iReader.read.ui;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ToastStrings;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.ReadGuide;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.OnlineBookDownloader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Book.OnlineBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.ReadProgress;
import com.torbedor.iReader.read.Core.Class.ReadState;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import drmsync.DownloadManager;
import drmsync.SyncManager;
import feelog.FeeLog;
import readtype.ReadTypeHelper;
import taskobserver.ReadStyleManager;
import taskobserver.TaskObservable;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
		implements JNIChapterPatchLoadCallback,
		JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
	public static boolean sEnabled;
	public static boolean dictTestMode = false;
	private String statusText;
	private String bookId;
	private boolean isReady;
	private boolean isLocked;
	private boolean circleGuideShown;
	private boolean circleGuideShownAtOpen;
	private boolean isRefreshing;
	private TtsController ttsController;
	private ReadBottomBar bottomBar;
	private DeepLinkHandler linkHandler;
	private boolean hasMagazineRead;
	private int mChapterIndex;
	private ReadMenu_Bar readMenuBar;
	private IdeaManager ideaManager;
	private boolean isIdeaPending;
	private IdeaDialog ideaDialog;
	private ChapterChangeListener ideaListener;
	private int pendingCount;
	private boolean hasPendingAction;
	private JNINavigationCallback navigationCallback;
	private FrameLayout contentLayout;
	private LayoutInflater layoutInflater;
	private ReadMenuPresenter menuPresenter;
	private ReadGuide readGuide;
	private SystemBarTintManager systemBarTintManager;
	private boolean isActive;
	public boolean isSwitchingBook;
	private boolean chapterEndAdShown;
	private boolean isSerializedEpub;
	private String drmErrorTag;
	private boolean isExitPending;
	private int fontSize;
	private Activity_BookBrowser_TXT activity;
	private View rootView;
	private ReadTaskManager readTaskManager;
	private ReadTaskManager bookTaskManager;
	private AdProxy adProxy;
	private IAdView adView;
	private FrameLayout adContainer;
	private IAdView pageAdView;
	private IAdView chapterEndAdView;
	private FrameLayout adContainer2;
	private boolean hasReadEndAd;
	private boolean hasPageAd;
	public LayoutCore layoutCore;
	public ConfigChanger configChanger;
	public BookView bookView;
	public ReadBook book;
	public String bookPath;
	private boolean isFirstLoad2;
	private boolean isCloudBook;
	private boolean isScrolling;
	private boolean isDragging;
	private Rect highlightRect;
	private BookHighLight bookHighLight;
	private long openTime;
	private ReadState readState = new ReadState();
	private boolean isFirstResume = true;
	public String bookIdText = "";
	private boolean isAdPopupShown = false;
	private boolean hasShownDialog = false;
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
		FeeLog.getInstance().clear();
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
					BookshelfManager.getInstance().addToBookshelf(book.getBookItem().mBookID);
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
							book.setStartPosition(pos);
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
		WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
		WindowUIChapList.gMarkLastIndex = 0;
		WindowUIChapList.gMarkLastOffset = 0;
		WindowUIChapList.gNotesLastIndex = 0;
		WindowUIChapList.gNotesLastOffset = 0;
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
		ActionManager.registerBroadcastReceiver(actionReceiver, filter);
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
				FeeLog.getInstance().clear();
				FeeLog.getInstance().log("chapFee,onResume,bookId=" + book.getBookItem().mBookID + ",chapter=-9527");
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
								FeeLog.getInstance().clear();
								FeeLog.getInstance().log("chapFee,tryStartSerializedEpubOrderTask,bookId=" + book.getBookItem().mBookID + ",chapter=" + drmFailChapterId);
								openChapterWithDrm(book.getBookItem().mBookID, drmFailChapterId, true);
							} else {
								drmErrorTag = "tryStartSerializedEpubOrderTask";
								notifyChapterDownloaded(getBookIntId(), drmFailChapterId, false);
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
		dismissAdPopup();
		if (layoutCore != null) {
			layoutCore.onSuspendAutoScroll();
			layoutCore.exitHighlight();
		}

		if (mControl != null) {
			mControl.dissmiss(900000003);
		}

		if (book != null) {
			// The view size is set to zero while paused.
			book.setViewSize(0.0F, 0.0F);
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

	/**
	 * Static with a weak reference so the idea manager's listener does not keep a closed fragment
	 * alive.
	 */
	private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
		private WeakReference<BookBrowserFragment> fragmentRef;

		public ChapterChangeListener(BookBrowserFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onChaptersChanged(boolean isAdd, ArrayList<Integer> changedIndexes) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				final BookBrowserFragment fragment = fragmentRef.get();
				// Layout is redone only when the current chapter is among the changed ones.
				if (fragment.layoutCore != null && changedIndexes.contains(fragment.currentChapterId)) {
					fragment.layoutCore.applyConfigChange();
					fragment.scheduleRefresh();
				}
			}
		}
	}

	class CancelListener implements APP.ProgressListener {
        @Override
        public void onCancel(Object sender) {
            // Cancelling the progress dialog counts as a failed open and closes the screen.
            failOpenWithCode(2);
            BookBrowserFragment.this.getActivity().finish();
        }
    }
}

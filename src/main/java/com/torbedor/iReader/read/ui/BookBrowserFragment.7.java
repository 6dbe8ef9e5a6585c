package com.torbedor.iReader.read.ui;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.read.Tts.TtsListener;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.ui.window.WindowReadTTS;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
	public static boolean sEnabled;
	public static boolean dictTestMode = false;
	// 搜索
	private Searcher searcher;
	// TTS
	private TtsController ttsController;
	public BookView bookView;
	public ReadBook book;
	public ConfigChanger configChanger;
	public LayoutCore layoutCore;
	private boolean isDragging;
	private boolean isBookOpened;
	private boolean brightnessChanged = false;
	public boolean isSwitchingBook;
	private boolean isFlagAA = false;
	private boolean isFlagI, isFlagJ;
	public String bookIdText = "";
	private ArrayMap<String, String> extraParams = new ArrayMap<>();
	private String bookId;
	private String adId;
	private ReadTaskManager readTaskManager;
	private ReadTaskManager bookTaskManager;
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
					mControl.dissmiss(900000002);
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

	/**
	 * 按键按下处理
	 */
	private View.OnKeyListener keyListener;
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
}

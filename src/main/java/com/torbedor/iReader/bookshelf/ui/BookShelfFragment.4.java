package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.StateRecover;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfReportHelper;
import com.torbedor.iReader.bookshelf.manager.ShelfTaskManager;
import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailView;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.GradientBackground;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.uploadicon.AvatarUploadManager;
import com.torbedor.iReader.voice.media.VoiceMediaListener;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import mine.MineActivityHelper;
import playvoice.DataManager;
import shelf.ShelfViewProvider;
import sync.SyncManager;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback
{
	/**
	 * These paddings are converted to pixels once, when the class loads.
	 */
	private static final int SMALL_PADDING = Util.dipToPixel2(APP.getAppContext(), 8);
	private static final int MEDIUM_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);
	private BookShelfFrameLayout mShelfFrame;
	/** 文件夹移动状态 **/
	private BookShelfFrameLayout folderOnlyLayout;
	private TextView mCountText;
	private ViewShelfHeadParent shelfHeadParent;
	private ViewGridBookShelf gridBookShelf;
	private ImageView backgroundImage;
	/** 文件夹 **/
	private FolderViewPager folderViewPager;
	/** 打开书籍 **/
	private OpenBookView mOpenBookView;
	// 异步对话框
	private ProgressDialogHelper progressDialogHelper;

	private TitleBar titleBar;
	// 新手教程引导
	private GuideHelper guideHelper;
	private EditText folderNameEdit;
	private android.view.MenuItem menuItem;
	private PlayTrendsView playTrendsView;
	private TextView folderNameText;
	// 文件夹页面编辑按钮
	private TextView editModeText;

	private TextView mLeftText;
	/** 文件夹页面书籍选择数量 **/
	private TextView folderSelectedCountText;
	/** 文件夹的背景图片 **/
	private View folderBackdrop;
	private View mMaskView;
	/** 云同步进度条 **/
	private View cloudSlidBar;

	protected WindowControl windowControl;
	private VoiceMediaListener listenStateListener;
	private ShelfViewProvider dialogParentProvider;
	private ReadTimeLayout readTimeLayout;
	// 播放音频听书的时候，显示音频的图标
	private DataManager mDataManager;

	private View bottomShadowView;
	private View dividerView;
	private TextView mRefreshResultText;
	/** Book Shelf Gridview **/
	private BookShelfAdapter shelfAdapter;

	private ArrayList<String> classNames;
	/*** 签到服务 ***/
	private SignManager signManager;
	//文件夹名称 文件夹名称唯一标识
	private String currentFolderName;
	private int editBarHeight;
	protected ZYDialog mDialog;
	protected ZYDialog mSecondDialog;
	private FrameLayout shelfContainer;
	private FrameLayout bookCityContainer;
	private BottomRelativeLayout bottomLayout;
	private LinearLayout editBarLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout bottomLayout2;
	private ZYToolbar toolbar;
	private long animDuration = 250L;
	public ShelfMode shelfMode = ShelfMode.Normal;
	private BookShelfItem mSelectedHolder = null;
	private boolean isLoaded = false;
	private boolean isAnimating2 = false;
	private boolean isAnimating3 = false;
	private boolean isAnimating = false;
	private int mSelectedIndex = 0;
	private BookDetailView bookDetailView = null;
	private Dialog bookDetailDialog = null;

	/** 隐藏过程的回调 **/
	interface HideListener {
		void onHideStart();

		void onHideEnd();
	}
	
	public static enum ShelfMode {
		Normal, Edit_Normal, Eidt_Drag,
	};

	@Override
	public void onThemeChanged(boolean isUpdateResource) {
		super.onThemeChanged(isUpdateResource);
		applyThemeBackground();
		ThemeUtil.setViewBackground(titleBar);
		if (cloudSlidBar != null && editBarLayout != null) {
			cloudSlidBar.setBackgroundDrawable(ThemeManager.getInstance()
					.getDrawable(R.drawable.cloud_slid_bar_layer));
		}
		editBarLayout = null;
		updateShelfDecoration();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void applyThemeBackground() {
		// 渐变背景
		bookCityContainer
				.setBackgroundDrawable(new GradientBackground(
						ThemeManager.getInstance().getColor(R.color.theme_window_gradient_start_color),
						ThemeManager.getInstance().getColor(R.color.theme_window_gradient_center_color),
						ThemeManager.getInstance().getColor(R.color.theme_window_gradient_end_color)));
		shelfContainer.setBackgroundColor(getResources().getColor(R.color.theme_window_background_color));
		// The gradient container is added only once, at index 0, so it draws below the shelf
		// content. With a transparent status bar it starts below the status bar.
		if (bookCityContainer.getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			if (((ActivityBase) getActivity()).isTransparentStatusBarAble())
				lp.topMargin = Util.getStatusBarHeight();
			shelfContainer.addView(
					bookCityContainer, 0, lp);
		}
	}

	// 设置顶部栏的Translation
	private void setToolbarTranslation(float translation1) {
		toolbar.setTranslationY(translation1);
	}

	private void setGradientTranslation(float translation2) {
		bookCityContainer.setTranslationY(translation2);
	}

	@Override
	public View findViewById(int id){
		return shelfContainer.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialogHelper = new ProgressDialogHelper(getActivity());
		signManager = SignManager.getInstance();
		signManager.setCallback(this);
		signManager.setActivity(getActivity());
		//初始化tts监听
		listenStateListener = new ListenStateListener();
		// A failure while registering the voice listener is only logged, so onCreate carries on.
		// In that case the listener is simply not registered.
		try {
			VoiceMediaManager.getInstance().addListener(listenStateListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// This holds 1000 from creation until onResume resets it to 0.
		mSelectedIndex = 1000;
		/** if process killed, try launch reader at here **/
		if (StateRecover.getState() == 2) {
			long recoverTime = SPHelperTemp.getInstance().getLong("state_recover_time", 0L);
			if (Math.abs(System.currentTimeMillis() - recoverTime) < 60 * 1000) {
				StateRecover.setState(1);
			} else {
				mSelectedHolder = StateRecover.findRecoveredBook((ActivityBase) getActivity());
				// The launch is posted 20 ms later so that it runs after onCreate has returned,
				// using the book found just above.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						launchReaderInternal(false, false);
					}
				}, 20L);
			}
		}
		AvatarUploadManager.getInstance().init();
		MineActivityHelper.init(null);
		ShelfTaskManager.getInstance().start();
	}

	@Override
	public void onStart() {
		if (gridBookShelf != null);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The database is opened on every resume, before refreshShelf queries it.
		DBAdapter.getInstance().open();// 基本在此类处理open
		LOG.time("changeCursor");
		refreshShelf();
		LOG.time("changeCursor2");
		// The open folder is refreshed only when the folder frame is visible.
		if (mShelfFrame != null && mShelfFrame.getVisibility() == View.VISIBLE)
			refreshFolder(currentFolderName, true);
		isAnimating2 = false;
		isAnimating3 = false;
		dismissBookCityWindow();
		mSelectedIndex = 0;
		signManager.refresh();
		if (mDataManager != null)
			mDataManager.start();

		// The flag is consumed once. The detail dialog is closed and reopened only if some books
		// are still selected.
		if (BookShelfModeManager.getInstance().needDismissDetail) {
			BookShelfModeManager.getInstance().needDismissDetail = false;
			if (bookDetailView != null && bookDetailDialog != null && bookDetailDialog.isShowing()) {
				bookDetailDialog.dismiss();
				if (BookShelfModeManager.getInstance().getSelectedCount() > 0) {
					showBookDetail();
				}
			}
		}
		/**同步服务更新数据**/
		SyncManager.getInstance().sync(false);
		ShelfReportHelper.report(getActivity());
		if (readTimeLayout != null && readTimeLayout.getVisibility() != View.VISIBLE) {
			readTimeLayout.setVisibility(View.VISIBLE);
		}

		ShelfTaskManager.getInstance().onShelfResume();

		Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "bookshelf");
        map.put("page_name", "书架页");
        map.put("cli_res_type", "show");
        BEvent.showEvent(map,true,null);

	}

	/** 更新播放状态 **/
	private void updateVoicePlayState(final int bookId, final boolean isPlay) {
		if (shelfAdapter != null) {
			// The update runs on the UI thread. shelfAdapter is checked again inside because it
			// may have changed before the runnable runs.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The current play data manager is stopped and dropped before the new play
					// state is stored.
					if (mDataManager != null) {
						mDataManager.stop();
						mDataManager = null;
					}

					BookShelfManager.getInstance().setPlayState(bookId, isPlay);

					if (shelfAdapter != null) {
						shelfAdapter.notifyDataSetChanged();
					}

				}
			});
		}
	}

	public void setPlayVoiceDrawable(DataManager playDataManager) {
		mDataManager = playDataManager;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mDataManager != null)
			mDataManager.stop();
		// The shadow is removed only while it is attached. Its pending guide task is cancelled
		// first, so the task never touches a detached view.
		if (bottomShadowView != null && bottomShadowView.getParent() != null
				&& toolbar != null) {
			if (dividerView != null) {
				dividerView.clearAnimation();
			}
			if (guideRemoveTask != null)
				getHandler().removeCallbacks(guideRemoveTask);
			isAnimating = false;
			toolbar.removeView(bottomShadowView);
			bottomShadowView = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The open-book view is hidden on stop, so it is not left showing when the fragment
		// returns.
		if (mOpenBookView != null) { 
			mOpenBookView.clearAnimation();
			mOpenBookView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// dialogParentProvider stays null unless the activity implements ShelfViewProvider. The
		// windowControl cast requires an ActivityBase.
		if (activity instanceof ShelfViewProvider) {
			dialogParentProvider = (ShelfViewProvider) activity;
		}
		windowControl = ((ActivityBase) activity).getWindowControl();
	}

	@SuppressLint("InflateParams")
	private void initFolderOnlyView() {
		if (folderOnlyLayout == null) {
			// This is inflated with no parent, so the sizes below are set explicitly. The count
			// text gets the edit bar height, plus status bar padding when the status bar is
			// transparent.
			folderOnlyLayout = (BookShelfFrameLayout) ((LayoutInflater) APP
					.getAppContext().getSystemService("layout_inflater"))
					.inflate(R.layout.bookshelf_folder_only, null, false);

			contentLayout = (RelativeLayout) folderOnlyLayout
					.findViewById(R.id.bookshelf_folder_only_ll);

			mMaskView = folderOnlyLayout.findViewById(R.id.move_to_folder_view_bg);

			mCountText = (TextView) folderOnlyLayout
					.findViewById(R.id.title_selected_books);
			

			mCountText.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,editBarHeight));
			if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
				mCountText.setPadding(mCountText.getPaddingLeft(), Util.getStatusBarHeight(),
						mCountText.getPaddingRight(), mCountText.getPaddingBottom());
			}

			folderOnlyLayout.setmIClickShadowAreaListener(mDragListener);
			bottomLayout2 = (RelativeLayout) contentLayout.findViewById(R.id.folder_only_top_bar);
			bottomLayout2.setOnClickListener(mToolbarClickListener);

		}
	}

	/**
	 * 更新文件夹移动页面的顶部距离
	 */
	private void updateFolderOnlyTopMargin() {
		if (contentLayout != null) {
			ViewGroup.LayoutParams params = contentLayout
					.getLayoutParams();
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
			// The top margin is 60 dp in multi-window mode and 120 dp otherwise. The cast requires
			// contentLayout to sit in a FrameLayout.
			lp.topMargin = Util.dipToPixel(APP.getAppContext(), APP.isInMultiWindowMode ? 60 : 120);
			contentLayout.setLayoutParams(lp);
		}
	}

	public void refreshSelectionState() {
		if (bottomLayout != null) {
			int selectedSize = BookShelfModeManager.getInstance().getSelectedCount();
			// Select-all is on when the selected count equals the total book count. An empty shelf
			// with nothing selected counts as all selected.
			setSelectAllState(selectedSize == BookShelfManager.getInstance().getBookCount());
			boolean isSelectVoiceOrLocal = BookShelfModeManager.getInstance().hasVoiceOrLocalSelected();//选中的书籍中有听书或者本地书籍
			updateFolderSelectedCount(selectedSize);
			updateFolderOnlySelectedCount(selectedSize);
			bottomLayout.setDeleteCount(selectedSize);
			if (mLeftText != null) {
				mLeftText.setText(selectedSize > 0 ? getResources().getString(
						R.string.fold_selected_num, selectedSize) : getResources()
						.getString(R.string.selected_book));
			}
			// Action buttons are enabled only while at least one book is selected.
			bottomLayout.setChildViewEnable(bottomLayout, selectedSize > 0);
			// The booklist action is disabled when any selected book is a voice or local book.
			bottomLayout.setBooklistEnable(isSelectVoiceOrLocal ? false : true);
			bottomLayout.setMoreLayoutEnable();
		}
	}

	/**
	 * 刷新行动栏状态
	 */
	private void refreshEditState() {
		// The pending name edit is committed before the shelf is refreshed, so the refresh sees
		// the new folder name.
		hideSearchBar();
		renameFolder();
		// The edit button is only made visible here. Leaving edit mode does not hide it in this
		// method.
		if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
			editModeText.setVisibility(View.VISIBLE);
		}
		refreshShelf();
	}

	private void removeSelectedBook(BookShelfItem holder){
		BookShelfModeManager.getInstance().removeSelected(holder);
	}

	private void addSelectedBook(BookShelfItem holder){
		BookShelfModeManager.getInstance().addSelected(holder);
	}

	private void openFolderFromBook(BookImageView bookView) {
		if (bookView != null) {
			// The folder frame is created and its listeners bound on the first open only. Later
			// opens just update its layout parameters.
			if (mShelfFrame == null) {
				createFolderView(); 
				bindListeners();
			}else {
				updateFolderLayoutParams();
			} 
			setToolbarTranslation(bookView.getTranslationOffset());
			showFolderContent();
		}
	}

	/**
	 * 为打开的文件刷新数据
	 */
	private void refreshFolderGrid() {
		ViewGridFolder viewGridFolder = getCurrentFolder();
		if (viewGridFolder != null) {
			// currentFolderName follows whichever folder page is bound here.
			currentFolderName = viewGridFolder.getClassName();
			viewGridFolder.setiNotifyListener(mClassNameListener);
			viewGridFolder.setIDismissFolderLitener(mDragEndListener);
			viewGridFolder.setmILongClickListener(mLongClickListener);
			viewGridFolder.setOnBookItemClickListener(mBookClickListener);
			FolderAdapter adapter = (FolderAdapter) viewGridFolder.getAdapter();
			adapter.setOnItemSelectListener(itemSelectListener);
			// Edit mode is read from BookShelfModeManager, not from the shelfMode field.
			if (BookShelfModeManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
				viewGridFolder.setEditMode(true);
				adapter.notifyDataSetChanged();
			} else
				viewGridFolder.setEditMode(false);
		}
		updateSelectAllText();//显示文件夹页面书籍全选或非全选状态
	}

	/** 更新文件夹内图书的选中数量 **/
	private void updateFolderSelectedCount(int folderSelectBookCounts) {
		if (folderSelectedCountText != null) {
			// The count is hidden in Normal mode. A count of zero or less shows the plain
			// "selected" text instead of a number.
			if (shelfMode == ShelfMode.Normal) {
				folderSelectedCountText.setVisibility(View.GONE);
			} else {
				folderSelectedCountText.setVisibility(View.VISIBLE);
				folderSelectedCountText
						.setText(folderSelectBookCounts <= 0 ? getResources()
								.getString(R.string.selected_book) : getResources()
								.getString(R.string.fold_selected_num,
										folderSelectBookCounts));
			}
		}
		updateSelectAllText();//显示文件夹页面书籍全选或非全选状态
	}

	/** 更新文件夹移动状态内返回按钮的文本书籍数量 **/
	private void updateFolderOnlySelectedCount(int folderSelectBookCounts) {
		// This updates only while the move-to-folder layout is showing.
		if (folderOnlyLayout != null
				&& folderOnlyLayout.getVisibility() == View.VISIBLE) {
			if (mCountText != null) {
				mCountText
						.setText(folderSelectBookCounts <= 0 ? getResources()
								.getString(R.string.selected_book) : getResources()
								.getString(R.string.fold_selected_num,folderSelectBookCounts));
			}
		}
	}

	/**
	 * 显示文件夹内容
	 */
	public void showFolder(String folderName) {
		folderBackdrop = mShelfFrame.findViewById(R.id.view_bg);
		gridBookShelf.setIGridFolderDismissListener();
		gridBookShelf.mFolderIndex = -1;
		gridBookShelf.resetFolderState();
		int position = 0;
		classNames = DBAdapter.getInstance().queryShelfItemAllClass();
		// A null name opens the first class. Otherwise the pager starts at the index of the given
		// name.
		if (folderName == null) {
			currentFolderName = classNames.get(0);
		}
		else {
			currentFolderName = folderName; 
			position = classNames.indexOf(currentFolderName);
		}
		
		
		folderNameText.setText(currentFolderName);
		folderViewPager = (FolderViewPager) mShelfFrame.findViewById(R.id.folder_view_pager); 
		folderViewPager.setBookShelfFragment(this); 
		if (folderPagerAdapter == null) { 
			folderPagerAdapter = new FolderPagerAdapter(getActivity(), classNames); 
		} else{ 
			folderPagerAdapter.setClassNames(classNames); 
		}
		
		folderViewPager.setAdapter(folderPagerAdapter);
		if(position == 0 ){
			refreshFolderGrid();
		}
		folderViewPager.setCurrentItem(position);
		folderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The title follows the selected page before that page's grid is rebound.
				folderNameText.setText(classNames.get(position));
				refreshFolderGrid();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 刷新屏幕对应的文件夹
	 */
	private void refreshTimeSortFolder() {
		// The folder is reopened at the first class only under time sort and only while the folder
		// frame is visible.
		if (BookSHUtil.isTimeSort() && mShelfFrame != null && mShelfFrame.getVisibility() == View.VISIBLE) {
			showFolder((String)null);
		}
	}
	
	FolderPagerAdapter folderPagerAdapter;
	/**
	 * 当文件名改变时，刷新界面
	 */
	private void renameFolder() {
		String name = folderNameEdit.getText().toString().trim();
		// Renaming happens only when the trimmed name is non-empty, differs from the current name
		// and is not taken. Empty input leaves everything unchanged.
		if (!TextUtils.isEmpty(name) && !name.equals(currentFolderName)  && !isClassNameTaken(name)) {			
			int index = classNames.indexOf(currentFolderName);
			classNames.set(index, name);
			folderNameText.setText(name);
			
			// Both database updates use the old name as the key, so they must run before
			// currentFolderName takes the new value.
			DBAdapter.getInstance().updateShelfClassByClass(currentFolderName, name);
			DBAdapter.getInstance().updateClass(currentFolderName,name);
			currentFolderName = name;
			
			ViewGridFolder foldView = getCurrentFolder();
			foldView.setmClassName(name);
			showFolder2(currentFolderName);
		}
	}

	/**
	 * 检查文件夹名称是否存在	
	 * @param text
	 */
	private boolean isClassNameTaken(String text) {
		String withOutCategory = getResources().getString(R.string.bookshelf__general__without_category);
		// Folder-type shelf names and the "without category" label are reserved, as are existing
		// classes. The match is exact and case-sensitive, and every conflict shows a toast.
		if (DBAdapter.isFolderTypeBookShelf(text) || text.equals(withOutCategory)) {
			APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
			return true;
		} else {
			LinkedList<String> classNames = DBAdapter.getInstance().queryAllClassfy();
			for (int i = 0; i < classNames.size(); i++) {
				if (text.equals(classNames.get(i))) {
					APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
					return true;
				}
			}
		}
		return false;
	}

	private void scrollToTop(long scrollerDuration) {
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The main grid scrolls back only under time sort, while an open folder always
				// does. Both run after the given delay.
				if (BookSHUtil.isTimeSort())
				gridBookShelf.smoothScrollToPosition(0);

				ViewGridFolder foldView = getCurrentFolder();
				if (foldView != null) {
					foldView.smoothScrollToPosition(0);

				}
			}
		}, scrollerDuration);

	}

	/**
	 * 显示文件夹移动后的文件夹
	 */
	private void showFolderOnlyGrid(int selectedNumber) {
		initFolderOnlyView();
		updateFolderOnlyTopMargin();
		String sql;
		String sameBookClass = getCommonBookClass();
		// There are three cases. With no common class, every folder is listed. If the common class
		// is a folder-type shelf, the three built-in class names are excluded. Otherwise the
		// books' own folder is excluded, with single quotes doubled, so Tom's becomes 'Tom''s'.
		if(TextUtils.isEmpty(sameBookClass)){
			sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
		} else if( DBAdapter.isFolderTypeBookShelf(sameBookClass) ){
			sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '全部分类' and shelfItemClass != '全部图书' and shelfItemClass != '书架' order by shelfItemOrder";
		} else{
			// 文件夹名称中的单引号需转义
			sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '"+sameBookClass.replace("'", "''")+"' order by shelfItemOrder";
		}
		Cursor resultCursor = DBAdapter.getInstance().execRawQuery(sql);
		if(resultCursor != null){
			ViewGridMoveToFolder foldOnlyGridView = (ViewGridMoveToFolder) contentLayout.findViewById(R.id.floder_only_grid_view);
			// showAll is true when the selected books share no class or share an ordinary folder.
			// It is false only for a folder-type shelf class.
			boolean showAll = (TextUtils.isEmpty(sameBookClass) || !DBAdapter.isFolderTypeBookShelf(sameBookClass));
			MoveToFolderAdapter adapter = new MoveToFolderAdapter(APP.getAppContext(), foldOnlyGridView, resultCursor, showAll);

			foldOnlyGridView.setAdapter(adapter);

			// The layout is inflated once and reused, so it is added to the activity content only
			// the first time it has no parent.
			if (folderOnlyLayout.getParent() == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
				getActivity().addContentView(folderOnlyLayout, params);
			}
			foldOnlyGridView.setOnItemClickListener(mItemClickListener);
			showFolderOnlyLayout(showAll, resultCursor.getCount());
		}
	}

	private void recycleOpenBookView() {
		isAnimating2 = false;
		if (mOpenBookView != null) 
			mOpenBookView.clearCache();
		 // The cache is cleared at once, but the view is released on a later pass of the
		 // application handler. mOpenBookView stays non-null until that runnable runs.
		 IreaderApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				BookSHUtil.releaseOpenBookView(mOpenBookView);
				mOpenBookView = null;
			}
		});
	}
}

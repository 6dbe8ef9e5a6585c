/*
 * Drives a two-page screen for finding book files on device storage: page 0 lists files gathered
 * by a background FileIndexScanner, page 1 browses folders one level at a time through
 * LocalFileOperator, and a search overlay filters the scanned list by file name or mPY. The
 * fragment owns the views and selection state, while LocalBookPresenter supplies wifi mode, sort
 * types and book sending; in wifi mode folder browsing, context menus and opening files are off
 * and the add button sends the selected scan entries instead. Calls must come in the order
 * onCreateView, assembleToolbar, startLoad, because startLoad's listeners use the toolbar's search
 * views and initData builds pathState and both adapters. Import, delete, move and rename act on
 * one list and then mirror the change into the other by matching full paths, and the current
 * folder and its root are written to SPHelper in onDestroy and read back by initData.
 */
package com.torbedor.iReader.local.filelocal;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.bookshelf.ui.BookshelfNotice;
import com.torbedor.iReader.handwrite.engine.NoteInfo;
import com.torbedor.iReader.handwrite.engine.NoteManager;
import com.torbedor.iReader.local.fileindex.FileIndexAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexFastAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexFastBaseAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexFastDialog;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.fileindex.FileIndexListView;
import com.torbedor.iReader.local.fileindex.FileIndexOperator;
import com.torbedor.iReader.local.fileindex.FileIndexScanner;
import com.torbedor.iReader.local.fileindex.FileRenameDialog;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.local.filelocal.LocalBookPresenter;
import com.torbedor.iReader.ui.view.OverScrollListView;
import com.torbedor.iReader.ui.view.widget.base.PopupViewFactory;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.BottomNavigationLayout;

import app.bookfile.LabelCallback;
import pathtree.PathTreePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地书搜索
 *
 */
public class LocalBookFragment extends BaseFragment<LocalBookPresenter> {

    public static final String IS_FROM_WIFISENDBOOK = "IS_FROM_WIFISENDBOOK";  //判断是否从wifi传书进入
    public static final String WIFI_SERVER_URL = "WIFI_SERVER_URL";      //wifi传输服务器地址
    /**
     * Bottom bar whose click listener in initListeners dispatches on the view's Integer tag: 1
     * toggles select all, 2 imports (or sends in wifi mode) and 3 deletes; updateSelectionUi keeps
     * its count text, select label and button states in step with the selection.
     */
    private BottomNavigationLayout bottomNav;
    
    /**
     * Holds indexPage at position 0 and localPage at position 1 (see initData). Swiping is off, so
     * only initData and switchTab change the page, and the pager being hidden is how the count and
     * button logic recognise search mode.
     */
    private ZYViewPager viewPager;
    private View localPage;
    private View indexPage;
    /**
     * Folder-browsing list on the local page (tab 1); its items are FileItem entries for one
     * folder or for the storage roots.
     */
    private FileLocalListView localList;
    /**
     * Scan-result list on the index page (tab 0); title rows separate groups, and a title click
     * opens the letter dialog only under name sorting.
     */
    private FileIndexListView indexList;
    private TextView pathView;
    private TextView backView;
    private LinearLayout localHead;

    /**
     * Lives inside indexPage and is shown by showNoResultInit when a scan finds nothing or deletes
     * empty the list.
     */
    private View notResultView;    //无搜索结果
    /**
     * Looked up from the fragment root rather than from indexPage; showSearchResultState shows it
     * when a keyword matches nothing, and filterSearch and exitSearchMode hide it again.
     */
    private View noResultView;
    private View searchLayout;
    private ImageView searchClearBtn;
    private OverScrollListView searchListView;
    private View searchTextView;
    private TextView searchToBookcityBtn;
    /**
     * Latest scan result, null until the scanner reports and again after startFileScan clears it.
     * It is handed to indexAdapter, searched by filterSearch and walked when imports, deletes and
     * moves on the local page are mirrored here.
     */
    private ArrayList<FileIndexItem> indexItems;
    /**
     * Matches from the last non-empty keyword; filterSearch clears and refills this one list
     * instead of creating a new one each keystroke, and in search mode the bottom bar imports or
     * deletes through it.
     */
    private ArrayList<FileIndexItem> searchResults;
    /**
     * Entries of the folder or root list currently shown on the local page, as last set by
     * loadFileList or showRootPaths; the index-page operations mirror their changes into it by
     * full path.
     */
    private ArrayList<FileItem> fileItems;
    private String[] supportTypes;
    /**
     * Storage root folders from PathUtil, turned into mIsRoot entries by showRootPaths whenever
     * pathState.isRoot is set.
     */
    private String[] rootPaths;
    /**
     * Last text passed to filterSearch; showSearchResultState puts it into the no-result prompt.
     */
    private String searchKeyword;
    private FileIndexAdapter indexAdapter;
    /**
     * Created on the first non-empty search, so every use elsewhere checks it for null first.
     */
    private FileIndexAdapter searchAdapter;
    private FileLocalAdapter localAdapter;
    private TextView loadingView;
    private View wifiSendingView;
    /**
     * Endless icon animation shown while books are being sent; kept non-null only while running,
     * so showSendProgress never starts a second one, and cancelled when the transfer ends.
     */
    private ValueAnimator sendingAnimator;
    private TextView promptView;
    /**
     * Set by enterSearchMode and cleared by exitSearchMode; back and navigation clicks leave
     * search before doing anything else.
     */
    private boolean inSearchMode;
    /**
     * Folder shown on the local page: showPath is the label relative to rootPath, currentPath the
     * absolute folder, and isRoot marks the storage-roots list, which always comes with
     * currentPath "" and showPath as the separator. Null until startLoad runs initData.
     */
    private PathState pathState;

    private TextView titleView;
    private EditText searchEdit;

    private InputMethodManager inputMethodManager;
    /**
     * Last scan entry tapped or long-pressed; the item menu, context menu, rename and
     * markImportedItems act on it.
     */
    private FileIndexItem selectedIndex;
    /**
     * Last local entry tapped or long-pressed, used the same way as selectedIndex for the local
     * page.
     */
    private FileItem selectedFile;
    /**
     * Storage root the current folder is labelled against; "" while the roots list is shown. goUp
     * stops climbing at it and showPathTree stops listing parents there.
     */
    private String rootPath = "";
    /**
     * Cached number of selected local entries, refreshed by getSelectedLocalCount and by message
     * 808; the bottom bar acts on tab 1 only when it is non-zero.
     */
    private int localSelectCount;
    /**
     * Cached number of selected scan entries, recomputed by getSelectedLocalCount; the bottom bar
     * acts on tab 0 only when it is non-zero.
     */
    private int indexSelectCount;
    /**
     * Becomes true in startLoad; until then the search menu item refuses to open, since there is
     * nothing to search.
     */
    private boolean isLoaded;

    private ProgressDialogHelper progressHelper;
    /**
     * Letter-jump dialog for the local list; its dismiss listener sets it back to null, so a
     * non-null showing value means it is open and long presses are ignored.
     */
    private FileIndexFastDialog fastIndexDialog;
    /**
     * Letter-jump dialog for the scan list, handled the same way as fastIndexDialog.
     */
    private FileIndexFastDialog fastTitleDialog;
    /**
     * Tab switch dialog; nulled together with tabPopup on dismissal, so it is rebuilt on the next
     * open.
     */
    private ZYDialog tabDialog;
    private TabSwitchPopup tabPopup;
    /**
     * Sort dialog; nulled together with sortMenu on dismissal, so onMenuOpened builds a fresh one
     * each time it is opened.
     */
    private ZYDialog sortDialog;
    private SortMenu sortMenu;

	private int tabIndex; // 当前选中的Tab
	/** 书名 */
    private String bookName;
	
    /**
     * Set just before a file from the scan or search list is opened; the next onResume checks the
     * shelf database for that file in markImportedItems and clears the flag.
     */
    private boolean pendingIndexImport = false;
    /**
     * Set when a local file is opened and by the office, notebook and PDF paths of openFile;
     * markImportedItems looks at it only when pendingIndexImport is false.
     */
    private boolean pendingLocalImport = false;
    

    /**
     * The presenter is bound at construction, so mPresenter is usable in onCreateView and
     * initViews, which already branch on wifi mode.
     */
    public LocalBookFragment() {
        setPresenter(new LocalBookPresenter(this));
    }

    /**
     * Only inflates views and reads arguments; no data is loaded until startLoad. The "tab"
     * argument chooses the starting page, a "Path" argument overwrites the saved folder so
     * initData opens there, and a missing BookName becomes "" so later emptiness checks need no
     * null case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.file_browser_list_search, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabIndex = bundle.getInt("tab", 0);
            //增加可保存传过来的路径，如果无传过来路径，默认记录
            String Path = bundle.getString("Path");
            if (!TextUtils.isEmpty(Path)) {
	            SPHelper.getInstance().setString("LastlocalNewPath", Path);
			}
            // bookName names a file for loadFileList to scroll to once the folder has loaded; goUp
            // clears it.
            bookName = bundle.getString("BookName");
            if(TextUtils.isEmpty(bookName)){
                bookName = "";
            }
        }
        progressHelper = new ProgressDialogHelper(getActivity());
        initViews(content);
        return content;
    }

    /**
     * Starts all loading and must follow onCreateView and assembleToolbar, since initData and
     * initListeners use views from both. Outside wifi mode it also fills the local page, either
     * with the storage roots or with the saved folder.
     */
    public void startLoad(String[] supportTypes) {
        isLoaded = true;
        initData(supportTypes);
        initListeners();
        // FileIndexScanner.isScanning is read on the class, so a scan already running is joined
        // rather than restarted: initListeners has just registered the listener that will deliver
        // its result, and only the loading view is shown meanwhile.
        if (FileIndexScanner.isScanning) {
            loadingView.setVisibility(View.VISIBLE);
            notResultView.setVisibility(View.INVISIBLE);
            indexList.setVisibility(View.INVISIBLE);
        } else {
            startFileScan(supportTypes);
        }
        if (!mPresenter.isWifiMode()){
        	if (pathState.isRoot){
                showRootPaths();
        	}else {
	            loadFileList(false);        		
        	}
        }
    }

    /**
     * Finds the views of both pages and applies the wifi-mode layout: in wifi mode the delete
     * button is hidden, the add button reads as send and the cover gesture is off; otherwise the
     * search-to-bookcity button is shown and both lists get context menus.
     */
    private void initViews(View root) {
        viewPager = (ZYViewPager) root.findViewById(R.id.viewpager);
        bottomNav = (BottomNavigationLayout) root.findViewById(R.id.llBottom);

        indexPage = View.inflate(getActivity(), R.layout.file_browser_one, null);

        localPage = View.inflate(getActivity(), R.layout.file_browser_two, null);
        localList = (FileLocalListView) localPage.findViewById(R.id.file_browser_list_id);
        localList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        notResultView = indexPage.findViewById(R.id.llNotResult);
        notResultView.setVisibility(View.INVISIBLE);
        localHead = (LinearLayout) localPage.findViewById(R.id.file_local_head_fast);
        pathView = (TextView) localPage.findViewById(R.id.local_path);
        backView = (TextView) localPage.findViewById(R.id.local_back);

        indexList = (FileIndexListView) indexPage.findViewById(R.id.file_browser_list_id);
        // Scroll mode 0 in wifi mode and 2 otherwise; the search list uses 2 as well.
        if (mPresenter.isWifiMode()){
        	indexList.setScrollMode(0);
        } else {
        	indexList.setScrollMode(2);
        }
        indexList.setOverScrollBackground(new ColorDrawable(Color.parseColor("#F5F5F5")));
        indexList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        indexList.setSortType(mPresenter.getSortType(1));
        loadingView = (TextView) indexPage.findViewById(R.id.tvLoading);
        promptView = (TextView) root.findViewById(R.id.tv_prompt);
        searchToBookcityBtn = (TextView) root.findViewById(R.id.bt_search_to_bookcity);
        searchLayout = root.findViewById(R.id.search_layout);
        if (!ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)){
            searchLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        } else{
        	searchLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Below API level 16 the search layout starts invisible; enterSearchMode still makes it
        // visible when search is opened.
        if (Build.VERSION.SDK_INT < 16) {
			searchLayout.setVisibility(View.INVISIBLE);
		}
        searchListView = (OverScrollListView) root.findViewById(R.id.lv_search_books);
        searchListView.setScrollMode(2);
        wifiSendingView = root.findViewById(R.id.wifi_sending);
        ((ZYToolbar)root.findViewById(R.id.titlebar_stub)).setImmersive(getIsImmersive());
        noResultView = root.findViewById(R.id.llNotResult);
        if (mPresenter.isWifiMode()){
            bottomNav.getDeleteButton().setVisibility(View.GONE);
        	bottomNav.getAddButton().setText(R.string.wifi_client_send_book);
        	getCoverFragmentManager().setGuestureEnable(false);
        } else {
        	searchToBookcityBtn.setVisibility(View.VISIBLE);
        	registerForContextMenu(localList);
            registerForContextMenu(indexList);        	
        }
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    /**
     * Inflates the toolbar menu and binds the title and search views; initListeners later attaches
     * its text watcher to searchEdit, so this has to run before startLoad. Any Throwable from
     * setting the cursor colour is printed and ignored, leaving the default cursor.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_local);
        titleView = (TextView) mToolbar.findViewById(R.id.toolbar_title_id);
        titleView.setVisibility(View.VISIBLE);
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        try {
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        searchClearBtn = (ImageView) findViewById(R.id.search_clear_btn);
        // Starts GONE; the text watcher later toggles it between VISIBLE and INVISIBLE as text
        // appears and disappears.
        searchClearBtn.setVisibility(View.GONE);
        searchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchTextView = findViewById(R.id.search_tv);
        // The search button filters on the current text right away, the same call the text watcher
        // makes, and hides the keyboard.
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (((LocalBookPresenter)mPresenter).isWifiMode()){
            		 ArrayMap<String,String> map = new ArrayMap<>();
            		 map.put("page_type", "directory");
            		 map.put("page_name", "文件目录");
            		 map.put("cli_res_type", "search");
                     BEvent.clickEvent(map, true, null);
            	}
                filterSearch(searchEdit.getText().toString());
                hideSoftKeyboard();
            }
        });
        // In wifi mode the title is a fixed label with no drawable and no click action; otherwise
        // it shows the current tab's name and opens the tab switcher when tapped.
        if (mPresenter.isWifiMode()) {
        	titleView.setText("文件目录");
        	titleView.setCompoundDrawables(null, null, null, null);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(getTabTitle(tabIndex));
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTabSwitchMenu(titleView);
				}
			});
		}
    }

    /**
     * Same precedence as onBackPress: leave search mode first, then ask before leaving in wifi
     * mode, otherwise close.
     */
    @Override
    public void onNavigationClick(View view) { 
        if (inSearchMode) {
            exitSearchMode();
        } else{
        	if (mPresenter.isWifiMode()){
        		confirmExit();
        	} else {
        		finish();        		
        	}
        }
    }

    /**
     * Search is refused while a scan runs or before startLoad, and Util.inQuickClick drops
     * repeated taps; each refusal breaks out of the switch with result still true, so the click
     * counts as handled. Sort goes through onMenuOpened, which toggles the sort dialog.
     */
    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
			case R.id.menu_local_search_id:
				if (FileIndexScanner.isScanning || !isLoaded){
	                APP.showToast(APP.getString(R.string.file_scaning));
	                break;
				}
                if (Util.inQuickClick()) {
                    break;
                }
            	if (mPresenter.isWifiMode()){
               		 ArrayMap<String,String> map = new ArrayMap<>();
               		 map.put("page_type", "directory");
               		 map.put("page_name", "文件目录");
               		 map.put("cli_res_type", "search");
                     BEvent.clickEvent(map, true, null);
            	}
                enterSearchMode();
				break;
			case R.id.menu_local_sort_id:
				if (mPresenter.isWifiMode()){
               		 ArrayMap<String,String> map = new ArrayMap<>();
               		 map.put("page_type", "directory");
               		 map.put("page_name", "文件目录");
               		 map.put("cli_res_type", "sort");
               		 map.put("cli_res_name", "排序icon");
                     BEvent.clickEvent(map, true, null);
            	}
				onMenuOpened();
				break;
			default:
	            result = super.onToolMenuItemClick(item);
				break;
		}
        return result;
    }

    /**
     * Wires every listener and needs initData to have created pathState, the adapters and
     * searchEdit. In wifi mode item clicks on the local and search lists and long presses on both
     * lists are not registered.
     */
    private void initListeners() {
        // The scan result is applied inside a handler post, so all view changes happen on the
        // handler's thread whatever thread reports the result.
        FileIndexScanner.setListener(new FileIndexScanner.FileIndexScanListener() {
            @Override
            public void onScanFinished(final ArrayList<FileIndexItem> indexItems) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                    	((LocalBookPresenter) mPresenter).onIndexScanned(indexItems);
                        // The same list goes to the presenter, the field and the adapter.
                        LocalBookFragment.this.indexItems = indexItems;
                        indexAdapter.setItems(LocalBookFragment.this.indexItems);
                        if (LocalBookFragment.this.indexItems == null || indexItems.size() == 0) {
                            showNoResultInit();
                            indexList.setVisibility(View.INVISIBLE);
                        } else {
                            notResultView.setVisibility(View.INVISIBLE);
                            indexList.setVisibility(View.VISIBLE);
                            // In wifi mode a footer with the number of selectable entries is added
                            // below a non-empty result.
                            if (((LocalBookPresenter) mPresenter).isWifiMode() && getActivity() != null) {
                                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.file_browser_list_footer, null);
                                TextView textview = (TextView) footerView.findViewById(R.id.wifi_client_search_num);
                                textview.setText(String.format("共%s项", getSelectableCount()));
                                indexList.addFooterView(footerView);
                            }
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        // Selection counts and tab content are refreshed only while the scan tab
                        // is showing; otherwise the local tab's bar stays as it is.
                        if (tabIndex == 0) {
                            updateSelectionUi();
						}
						indexList.setSelection(0);
						// The index list is scrolled to the top and given the presenter's sort
						// type again after new items arrive.
						int sort = ((LocalBookPresenter) mPresenter).getSortType(1);
						indexList.setSortType(sort);
						if (tabIndex == 0) {
							refreshTabContent();
						}
                    }
                });
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                goUp();
            }
        });
        // Any Throwable while building the path tree is printed and ignored, leaving the screen
        // unchanged.
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                try {
                	showPathTree();
                } catch (Throwable e){
                	e.printStackTrace();
                }
            }
        });

        if (!mPresenter.isWifiMode()) {
        	// Label rows open the letter dialog, folders are entered only when PathUtil.isLegal
        	// accepts them, and files are opened with pendingLocalImport set so the next onResume
        	// can mark them imported.
        	localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    hideSoftKeyboard();
                    FileLocalAdapter adapter = (FileLocalAdapter) localList.getAdapter();
                    selectedFile = adapter.getFileItem(position);
                    // A storage-root entry becomes the new rootPath, so every later show path is
                    // relative to it.
                    if (selectedFile.mIsRoot) {
                        rootPath = selectedFile.mFile.getAbsolutePath();
                    }
                    if (selectedFile.isLabel()) {
                        if (localList.labelCall != null) {
                            localList.labelCall.onLabelClick();
                        }
                    } else if (selectedFile.isDirectory()) {
                        boolean isLegal = PathUtil.isLegal(selectedFile.getFullPath());
                        if (!isLegal){
                        	APP.showToast(APP.getString(R.string.file_no_can_read_dir));
                        	return;
                        }
                        // The new folder replaces pathState before loadFileList reads it; isRoot
                        // turns false because a real folder is now shown.
                        String showPath = PathUtil.getShowPath(rootPath, selectedFile.getFullPath());
                        pathState.showPath = showPath;
                        pathState.currentPath = selectedFile.getFullPath();
                        pathState.isRoot = false;
                        loadFileList(true);
                    } else if (selectedFile.isFile()) {
                        pendingLocalImport = true;
                        openFile(selectedFile);
                    }
                }

            });
        	
		}
        if (!mPresenter.isWifiMode()) {
        	// Long presses are ignored while the letter dialog is open; folders get
        	// LocalFileOperator's directory menu, files get the item menu at the touch point with
        	// their imported state.
        	localList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    hideSoftKeyboard();
                    if (fastIndexDialog == null || !fastIndexDialog.isShowing()) {
                        FileLocalAdapter adapter = (FileLocalAdapter) localList.getAdapter();
                        selectedFile = adapter.getFileItem(position);
                        if (selectedFile != null && !selectedFile.isLabel() && !selectedFile.isLabel()) {
                            if (selectedFile.isDirectory()) {
                                LocalFileOperator.getInstance().showDirectoryMenu(getActivity(), selectedFile.getFullPath());
                            } else {
                                showItemMenu(view, localList.getDownX(), localList.getRawDownY(), false, selectedFile.mImport);
                            }
                        }
                    }
                    return true;
                }
            });
		}
        // The letter dialog is created once and reused until its dismissal nulls the field; a new
        // LocalFastAdapter built from localAdapter is set on every open, so the letters match the
        // folder currently shown.
        localList.setListenerLabelCall(new LabelCallback() {

            @Override
			public void onLabelClick() {
                if (fastIndexDialog == null || !fastIndexDialog.isShowing()) {
                    if (fastIndexDialog == null) {
                        fastIndexDialog = new FileIndexFastDialog(getActivity(), new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                FileIndexFastBaseAdapter adapterFast = fastIndexDialog.getFastAdapter();
                                String item = (String) adapterFast.getItem(position);
                                int index = adapterFast.getSectionPosition(item);
                                // The chosen letter is mapped to its section's list position, and
                                // the list jumps there before the dialog closes.
                                localList.setSelection(index);
                                fastIndexDialog.dismiss();
                            }
                        });
                        fastIndexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fastIndexDialog = null;
                            }
                        });
                    }
                    LocalFastAdapter mAdapterFileLocalFast = new LocalFastAdapter(APP.getAppContext());
                    mAdapterFileLocalFast.setSource(localAdapter);
                    fastIndexDialog.setFastAdapter(mAdapterFileLocalFast);
                    fastIndexDialog.show();
                }
            }
        });

        // Title rows open the letter dialog only under name sorting (sort type 2, as onSortByName
        // sets), and file rows open only outside wifi mode; in wifi mode a file tap does nothing
        // here.
        indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
                FileIndexAdapter adapter = (FileIndexAdapter) indexList.getIndexAdapter();
                FileIndexItem item = adapter.getIndexItem(position);
                if (item != null) {
                    selectedIndex = adapter.getIndexItem(position);
                    if (selectedIndex.isTitle()) {
                        if (indexList.labelCall != null && indexList.getSortType() == 2) {
                            indexList.labelCall.onLabelClick();
                            if (((LocalBookPresenter)mPresenter).isWifiMode()) {
	                          	 ArrayMap<String, String> map = new ArrayMap<String, String>();
		                 		 map.put("page_type", "directory");
		                 		 map.put("page_name", "文件目录");
		                 		 map.put("cli_res_type", "letter");
		                 		 map.put("block_type", "sort");
		                 		 map.put("block_name", "按名称");
	                             BEvent.clickEvent(map, true, null);
                    		}
                        }
                    } else if (!((LocalBookPresenter)mPresenter).isWifiMode()){
                        pendingIndexImport = true;
                        openFile(selectedIndex);
                    }
                }
            }
        });
        // Any scroll start hides the keyboard; the local and search lists get the same listener.
        indexList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        localList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        if (!mPresenter.isWifiMode()){
        	// Refused with a toast while a scan runs, because the scan is about to replace the
        	// entries; title rows get no menu.
        	indexList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    hideSoftKeyboard();
                    if (FileIndexScanner.isScanning) {
                        APP.showToast(APP.getString(R.string.file_scaning));
                    } else if (fastTitleDialog == null || !fastTitleDialog.isShowing()) {
                        FileIndexAdapter adapter = (FileIndexAdapter) indexList.getAdapter();
                        selectedIndex = adapter.getIndexItem(position);
                        if (selectedIndex != null && !selectedIndex.isTitle()) {
                            showItemMenu(view, indexList.getDownX(), indexList.getRawDownY(), true, selectedIndex.mIsImport);
                        }
                    }
                    return true;
                }
            });
		}
        // Same letter dialog flow as the local list, but built from indexAdapter and refused while
        // a scan runs.
        indexList.setListenerLabelCall(new LabelCallback() {

            @Override
			public void onLabelClick() {
                if (FileIndexScanner.isScanning) {
                    APP.showToast(APP.getString(R.string.file_scaning));
                } else if (fastTitleDialog == null || !fastTitleDialog.isShowing()) {
                    if (fastTitleDialog == null) {
                        fastTitleDialog = new FileIndexFastDialog(getActivity(), new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                FileIndexFastBaseAdapter adapterFast = fastTitleDialog.getFastAdapter();
                                String item = (String) adapterFast.getItem(position);
                                int index = adapterFast.getSectionPosition(item);
                                fastTitleDialog.dismiss();
                                indexList.setSelection(index);
                            }
                        });
                        fastTitleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fastTitleDialog = null;
                            }
                        });
                    }
                    FileIndexFastAdapter mAdapterFileIndexFast = new FileIndexFastAdapter(IreaderApplication.getInstance());
                    mAdapterFileIndexFast.setSource(indexAdapter);
                    fastTitleDialog.setFastAdapter(mAdapterFileIndexFast);
                    fastTitleDialog.show();
                }
            }
        });
        // Every button reaching this listener must carry an Integer tag. Import and delete use the
        // search results when search mode shows matches, otherwise the selected items of the
        // current tab, and do nothing if that tab's cached count is zero.
        bottomNav.setBottomClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                if (tag == 2) {
                	// Sends the adapter's upload items, disables the add button and then calls
                	// updateSelectionUi, which sets the button's enabled state again from the
                	// recount.
                	if (((LocalBookPresenter) mPresenter).isWifiMode()){
            	    	((LocalBookPresenter)mPresenter).sendBooks(indexAdapter.getUploadItems(), true);
            	    	bottomNav.getAddButton().setEnabled(false);
            			updateSelectionUi();
            		} else if (viewPager.getVisibility() != View.VISIBLE && searchListView.getVisibility() == View.VISIBLE
            				&& searchResults != null && searchResults.size() > 0) {
            			importIndexItems(searchResults, false);
            		} else if (tabIndex == 0 && indexSelectCount != 0) {
            			ArrayList<FileIndexItem> items = indexAdapter.getSelectedItems();
            			importIndexItems(items, false);
            		} else if (tabIndex == 1 && localSelectCount != 0) {
            			ArrayList<FileItem> items = localAdapter.getSelectedItems();
            			importLocalItems(items, false);
            		}
                } else if (tag == 1) {
                	int tagSel = 0;
                	if (tabIndex == 0) {
                		tagSel = computeLocalTag();
                	} else {
                		tagSel = computeIndexTag();
					}
                	if (((LocalBookPresenter) mPresenter).isWifiMode()){
                		ArrayMap<String,String> map = new ArrayMap<>();
                		map.put("page_type", "directory");
                		map.put("page_name", "文件目录");
                		map.put("cli_res_type", "select_all");
                		map.put("block_type", "sort");
                		map.put("block_name", indexList.getSortName());
                        BEvent.clickEvent(map, true, null);
                	} else {
                		BEvent.event("mu0103", String.valueOf(tagSel));
                	}
                } else if (tag == 3) {
                    if (viewPager.getVisibility() != View.VISIBLE && searchListView.getVisibility() == View.VISIBLE
                    		&& searchResults != null && searchResults.size() > 0) {
                        deleteIndexItems(searchResults, false);
                    } else if (tabIndex == 0 && indexSelectCount != 0) {
                        ArrayList<FileIndexItem> items = indexAdapter.getSelectedItems();
                        deleteIndexItems(items, false);
                    } else if (tabIndex == 1 && localSelectCount != 0) {
                        ArrayList<FileItem> items = localAdapter.getSelectedItems();
                        deleteLocalItems(items, false);
                    }
                }
            }
        });
        // Searches the book city with the trimmed search text through the presenter.
        searchToBookcityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LocalBookPresenter)mPresenter).searchBookCity(searchEdit.getText().toString().trim());
            }
        });
        // Every edit refilters, so typing and the clear button both reach filterSearch; an empty
        // text returns the screen to the pager.
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable data) {
                if (data.toString().length() != 0) {
                    searchClearBtn.setVisibility(View.VISIBLE);
                } else {
                    searchClearBtn.setVisibility(View.INVISIBLE);
                }
                filterSearch(data.toString());
            }
        });
        // Search and Enter only hide the keyboard, since the text watcher has already filtered;
        // returning true consumes the action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL)) {
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        if (!mPresenter.isWifiMode()){
        	// Opening from the search list sets pendingIndexImport, the same as the scan list,
        	// because search results are scan entries.
        	searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    hideSoftKeyboard();
                    FileIndexAdapter adapter = (FileIndexAdapter) searchListView.getAdapter();
                    selectedIndex = adapter.getIndexItem(position);
                    pendingIndexImport = true;
                    openFile(selectedIndex);
                }
            });        	
		}
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Taps on the sending bar are passed to the presenter.
        wifiSendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LocalBookPresenter)mPresenter).onSendingBarClick();
            }
        });
    }

    /**
     * Restores the folder saved under "LastlocalNewPath" (default the book folder) and the root
     * under "LastlocalRootPath" (default external storage), builds the pager and both adapters.
     * Wifi mode starts at the saved root instead. A folder PathUtil.isLegal rejects, or one whose
     * show path throws, drops to the roots view with rootPath "".
     */
    private void initData(String[] supportTypes) {
        rootPaths = PathUtil.getRootPaths();
        pathState = new PathState();
        String mCurrSearchPath = SPHelper.getInstance().getString("LastlocalNewPath", PATH.getBookDir());
        rootPath = SPHelper.getInstance().getString("LastlocalRootPath", Environment.getExternalStorageDirectory().toString());        	
        if (mPresenter.isWifiMode()){
        	mCurrSearchPath = rootPath;
        }
        boolean isLegal = PathUtil.isLegal(mCurrSearchPath);
        if (isLegal){
        	// An empty saved root falls back to external storage, so getShowPath always has a
        	// base.
        	if (TextUtils.isEmpty(rootPath)){
        		rootPath = Environment.getExternalStorageDirectory().toString();
        	}
        	try {
                String path = PathUtil.getShowPath(rootPath, mCurrSearchPath);
                // 显示路径
                pathState.showPath = path;
                pathState.isRoot = false;
                // 当前路径
                pathState.currentPath = mCurrSearchPath;        		
        	}catch (Throwable e){
        		pathState.showPath = File.separator;
        		pathState.isRoot = true;
                pathState.currentPath = "";	
                rootPath = "";
        	}
        } else {
            pathState.showPath = File.separator;
            pathState.isRoot = true;
            pathState.currentPath = "";	
            rootPath = "";
        }

        // The label is ROOT_LABEL in grey (#666666) followed by the show path; every path change
        // rebuilds the same markup.
        pathView.setText(Html.fromHtml(String.format("<font color=#666666>" + PathState.ROOT_LABEL + "</font>") + pathState.showPath));

        this.supportTypes = supportTypes;

        ArrayList<View> mViewPagerList = new ArrayList<View>();
        mViewPagerList.add(indexPage);
        mViewPagerList.add(localPage);

        LocalBookAdapterViewPager pagerAdapter = new LocalBookAdapterViewPager(mViewPagerList);
        viewPager.setAdapter(pagerAdapter);
        // Keeping both pages offscreen means switching tabs never rebuilds either list.
        viewPager.setOffscreenPageLimit(2);
        // Paging stays programmatic; switchTab is the only other place that moves the pager.
        viewPager.setCanScroll(false);
        viewPager.setCurrentItem(
        		tabIndex);
        viewPager.setScrollIndex(tabIndex);

        // Both adapters start empty and are filled by the folder load and by the scan; bookName
        // goes to the local adapter, and goUp later clears it there.
        localAdapter = new FileLocalAdapter(getActivity(), getHandler(), null, bookName);
        localList.setAdapter(localAdapter);
        indexAdapter = new FileIndexAdapter(getActivity(), null, getHandler(), 0, mPresenter);
        indexList.setAdapter(indexAdapter);
    }

    /**
     * Position 0 gives local_book_bar_menu_right and 1 gives local_book_bar_menu_left; any other
     * position gives "". showTabSwitchMenu compares the current title against the right-hand
     * string to work out which tab is open.
     */
    public CharSequence getTabTitle(int position) {
    	String title = "";
        switch (position) {
            case 0:
            	title = APP.getString(R.string.local_book_bar_menu_right); 
            	break;

            case 1:
            	title = APP.getString(R.string.local_book_bar_menu_left); 
            	break;

        }
        return title;
    }

    /**
     * 皮肤更换
     */
    @Override
    public void onThemeChanged(boolean refreshAll) {
        super.onThemeChanged(refreshAll);
    }

    /**
     * Recounts with getSelectedLocalCount, which also refreshes the cached counts, then sets the
     * bar: at zero both buttons are disabled, and the shown count is capped, so 1200 selected
     * shows 999. The label offers cancel-all only when at least one item is selectable and all
     * selectable items are selected.
     */
    private void updateSelectionUi() {
        int selectNum = getSelectedLocalCount();
        if (selectNum == 0) {
            bottomNav.setCountText(String.valueOf(0));
            bottomNav.getAddButton().setEnabled(false);
            bottomNav.getDeleteButton().setEnabled(false);
        } else {
            if (selectNum > 999) {
                bottomNav.setCountText(String.valueOf(999));
            } else {
                bottomNav.setCountText(String.valueOf(selectNum));
            }
            bottomNav.getAddButton().setEnabled(true);
            bottomNav.getDeleteButton().setEnabled(true);
        }
        int count = getSelectableCount();
        if (count > 0) {
			boolean flag = (selectNum == count);
			if (flag) {
				bottomNav.setSelectText(APP.getString(R.string.public_cancel_select_all));
			} else {
				bottomNav.setSelectText(APP.getString(R.string.public_select_all));
			}
		} else {
			bottomNav.setSelectText(APP.getString(R.string.public_select_all));
		}
    }

    private void refreshTabContent() {
        switch (tabIndex) {
            case 0:
                break;

            case 1:
                break;
        }
    }

    /**
     * Each return to the screen checks storage again and picks up a shelf import made by a reader
     * opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLists();
    }

    private void refreshLists() {
        refreshOnResume();
    }

    /**
     * Without an SD card both adapters are emptied; if storage is not ready the cached counts
     * reset and the bar follows. markImportedItems then handles a file opened before leaving, and
     * a visible search list is refreshed.
     */
    private void refreshOnResume() {
        if (!Util.getSDCardState()) {
            localAdapter.setFileItems((ArrayList<FileItem>) null);
            localAdapter.notifyDataSetChanged();
            indexAdapter.setItems((ArrayList<FileIndexItem>) null);
        }

        if (!StorageUtil.isStorageReady()) {
            indexSelectCount = 0;
            localSelectCount = 0;
            updateSelectionUi();
        }

        markImportedItems();

        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
            searchAdapter.refresh();
        }
    }

    /**
     * Shows this screen's own popup instead of filling the ContextMenu, using tabIndex to pick the
     * list and the item remembered by the last click or long press.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        switch (tabIndex) {
            case 0:
                if (selectedIndex != null && !selectedIndex.isTitle()) {
                    showItemMenu(v, indexList.getDownX(), indexList.getRawDownY(), true, selectedIndex.mIsImport);
                }
                break;
            case 1:
                if (selectedFile != null && !selectedFile.isLabel()) {
                    if (selectedFile.isDirectory()) {
                        LocalFileOperator.getInstance().showDirectoryMenu(getActivity(), selectedFile.getFullPath());
                    } else {
                        showItemMenu(v, localList.getDownX(), localList.getRawDownY(), false, selectedFile.mImport);
                    }
                }
                break;
        }
    }

    /**
     * Popup 120 dp wide at the touch point. Item ids: 1 imports, 2 moves, 3 deletes, 4 renames;
     * imports and deletes wrap the single selected item in a one-element list. isIndex picks
     * selectedIndex over selectedFile, and isImport goes to IMenu to build the entries.
     */
    private void showItemMenu(View view, int offsetX, int offsetY, final boolean isIndex, boolean isImport) {
        ZYMenuPopWindow window = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setMenuList(IMenu.initLocalBookMenu(isImport));
        window.setOnMenuItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        if (isIndex) {
                            if (selectedIndex != null) {
                                ArrayList<FileIndexItem> indexItems = new ArrayList<FileIndexItem>();
                                indexItems.add(selectedIndex);
                                importIndexItems(indexItems, true);
                            }
                        } else {
                            if (selectedFile != null) {
                                ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
                                fileItems.add(selectedFile);
                                importLocalItems(fileItems, true);
                            }

                        }
                        break;
                    case 2:
                        if (isIndex) {
                            if (selectedIndex != null) {
                                moveIndexItem();
                            }
                        } else {
                            if (selectedFile != null) {
                                moveLocalItem();
                            }
                        }
                        break;
                    case 4:
                        renameItem(isIndex);
                        break;
                    case 3:
                        if (isIndex) {
                            if (selectedIndex != null) {
                                ArrayList<FileIndexItem> indexItems = new ArrayList<FileIndexItem>();
                                indexItems.add(selectedIndex);
                                deleteIndexItems(indexItems, true);
                            }
                        } else {
                            if (selectedFile != null) {
                                ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
                                fileItems.add(selectedFile);
                                deleteLocalItems(fileItems, true);
                            }
                        }
                        break;
                }
            }
        });
        window.show(view, Gravity.LEFT | Gravity.TOP, offsetX, offsetY);
    }

    /**
     * Handled codes return true without reaching super, and unlisted codes go to super. 803, 804
     * and 8161 are consumed with no action; 808 carries the local selection count in arg1.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
	        case 803:
	        case 804:
	        case 8161:
	        	break;
            case 808:
                int size = msg.arg1;
                localSelectCount = size;
                updateSelectionUi();
                break;

            case 8160:
            	int count = getSelectedLocalCount();
            	int cmd = msg.arg2;
            	// For 8160, arg2 0 refreshes the bar and arg2 1 lets super handle the message; the
            	// keyboard is hidden either way.
            	if (cmd == 0) {
            		updateSelectionUi();
				} else if (cmd == 1) {
					result = false;
				}
            	hideSoftKeyboard();
            	break;
            default:
                result = false;
                break;
        }
        if (result) {
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Loads currentPath through LocalFileOperator and does nothing in wifi mode. The local count
     * is reset first so the bar doesn't show the previous folder's selection. isLoading is passed
     * through, and onLoading shows the progress dialog only when told to.
     */
    private void loadFileList(boolean isLoading) {
    	if (mPresenter.isWifiMode())return;

    	localSelectCount = 0;
        updateSelectionUi();

        pathView.setText(Html.fromHtml(String.format("<font color=#666666>" + PathState.ROOT_LABEL + "</font>") + pathState.showPath));
        LocalFileOperator.getInstance().loadFiles(pathState.currentPath, getHandler(), new LocalFileLoader.LocalFileLoadListener() {

            @Override
            public void onFileFound(FileItem fileItem, int cacheSize) {

            }

            @Override
            public void onLoading(final boolean isLoading) {

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoading) {
                            String text = APP.getString(R.string.tip_serch_book);
                            showProgress(text);
                        }
                    }
                });
            }

            @Override
            public void onLoaded(final ArrayList<FileItem> fileItems, final boolean isLoading) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The result dismisses the progress dialog and is sorted with the stored
                        // fileSortType, default 2 (name).
                        progressHelper.dismissDialog();
                        LocalBookFragment.this.fileItems = fileItems;
                        localAdapter.setFileItems(LocalBookFragment.this.fileItems);
                		int sort = SPHelper.getInstance().getInt("fileSortType", 2);
                        localList.setSortType(sort);
						refreshTabContent();
						if (!StringUtil.isEmpty(bookName)) {
							// When bookName matches a file name, the list is set to the row before
							// that file (i - 1); otherwise it starts at the top.
							int size = LocalBookFragment.this.fileItems == null?0:LocalBookFragment.this.fileItems.size();
							for (int i = 0; i < size; i++) {
								FileItem item = LocalBookFragment.this.fileItems.get(i);
								if (item.mFile != null && item.mFile.getName().equals(bookName)) {
									localList.setSelection(i -1);
									break;
								}
							}
						} else {
							localList.setSelection(0);
						}
                        updateSelectionUi();
                    }
                });
            }
        }, isLoading);
    }

    /**
     * Lists one entry per storage root, each marked mIsRoot so a click sets rootPath. Entries are
     * sorted with the stored file sort type, and name sorting (2) also groups them through
     * groupByName. Nothing changes when rootPaths is null.
     */
    private void showRootPaths() {
    	if (mPresenter.isWifiMode())return;

    	localSelectCount = 0;
        pathView.setText(Html.fromHtml(String.format("<font color=#666666>" + PathState.ROOT_LABEL + "</font>") + pathState.showPath));
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        if (rootPaths != null) {
        	for (int i = 0; i < rootPaths.length; i++) {
        		FileItem fileItem = new FileItem(new File(rootPaths[i]));
        		fileItem.mIsRoot = true;
				fileItems.add(fileItem);
			}
            this.fileItems = fileItems;
            int sort = SPHelper.getInstance().getInt("fileSortType", 2);
            Comparator<FileItem> comparator = FileSortComparator.getComparator(sort, false);
            if (this.fileItems != null && !this.fileItems.isEmpty() && comparator != null) {
                Collections.sort(fileItems, comparator);
                // 根据排序方式 调用相应的Group
                switch (sort) {
                    case 1:
                        break;
                    case 2:
                        LocalFileOperator.getInstance().groupByName(this.fileItems);
                        break;
                    case 3:
                        break;
                }
            }
            localAdapter.setFileItems(this.fileItems);
            localList.setSortType(sort);
    		refreshTabContent();
    		updateSelectionUi();
		}
    }

    /**
     * Clears the scan list and its count before starting; results arrive through the listener
     * registered in initListeners.
     */
    private void startFileScan(String[] supportTypes) {
        loadingView.setVisibility(View.VISIBLE);
        indexList.setVisibility(View.INVISIBLE);
        notResultView.setVisibility(View.INVISIBLE);
        indexItems = null;
        indexAdapter.setItems(indexItems);
        updateSelectionUi();
        indexSelectCount = 0;
        updateSelectionUi();
        FileIndexOperator.getInstance().startScan(mPresenter.isWifiMode(), supportTypes);
    }

    /**
     * Only what 11 from the import dialog proceeds; message is cast to Boolean and passed on as
     * isImportDir. The bid value joins the file names with commas, e.g. "a.txt,b.epub" for two
     * items.
     */
    private void importLocalItems(final ArrayList<FileItem> fileItems, final boolean isOne) {
        BookshelfDialogs.showImportDialog(getActivity(), APP.getString(R.string.tanks_tip), APP.getString(R.string.local_book_import_dir_content), new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object message) {
                switch (what) {
                    case 11:
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("pos", "1");
                        StringBuilder sb = new StringBuilder();
                        if (fileItems != null && fileItems.size() > 0) {
                        	for (int i = 0; i < fileItems.size(); i++) {
                                FileItem item = fileItems.get(i);
                                sb.append((i == 0) ? item.mFileName : ("," + item.mFileName));
							}
                        }
                        map.put("bid", sb.toString());
                        BEvent.event("addBkshelf", map);
                        addLocalToShelf(fileItems, isOne, (Boolean) message);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * onImported first marks matching scan entries imported and unselected by full path, skipping
     * labels, folders and title rows, then posts the visible refresh: progress dismissed, a toast
     * with the count, and all three adapters refreshed. onStart posts the progress dialog.
     */
    private void addLocalToShelf(final ArrayList<FileItem> fileItems, boolean isOne, boolean isImportDir) {
        LocalFileOperator.getInstance().addToShelf(fileItems, new LocalFileOperator.LocalImportListener() {

            @Override
            public void onImported(final ArrayList<FileItem> fileItems, final int count) {
                if (LocalBookFragment.this.indexItems != null && fileItems != null) {
                    for (FileItem fileItem : fileItems) {
                        if (fileItem.isLabel() || fileItem.isDirectory() || fileItem.getFullPath() == null) {
                            continue;
                        }
                        // Stops at the first scan entry with the same path, so each imported file
                        // marks at most one entry.
                        for (FileIndexItem item : LocalBookFragment.this.indexItems) {
                            String path = item.mFilePath;
                            if (item.isTitle() || path == null) {
                                continue;
                            }
                            if (fileItem.getFullPath().equals(path)) {
                                item.mIsImport = true;
                                item.mSelect = false;
                                break;
                            }
                        }
                    }
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressHelper.dismissDialog();
                        APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), count)));
                        if (localAdapter != null) {
                            localAdapter.refreshImportState();
                        }
                        if (indexAdapter != null) {
                            indexAdapter.refresh();
                        }
                        if (searchAdapter != null) {
                            searchAdapter.refresh();
                        }
                        ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                        hashMap.put("set", String.valueOf(count));
                        // tg 1 marks an import from the local page; addIndexToShelf sends 0.
                        hashMap.put("tg", String.valueOf(1));
                        BEvent.event("mu0104", hashMap);
                    }
                });
            }

            @Override
            public void onStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(APP.getString(R.string.tip_add_book));
                    }
                });
            }

            @Override
            public void onFileImported(FileItem fileItem) {

            }

        }, isOne, isImportDir);
    }

    /**
     * Same flow as importLocalItems for scan entries, with pos 0 instead of 1.
     */
    private void importIndexItems(final ArrayList<FileIndexItem> fileIndexItems, final boolean isOne) {
        BookshelfDialogs.showImportDialog(getActivity(), APP.getString(R.string.tanks_tip), APP.getString(R.string.local_book_import_dir_content), new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object message) {
                switch (what) {
                    case 11:
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("pos", "0");
                        StringBuilder sb = new StringBuilder();
                        if (fileIndexItems != null && fileIndexItems.size() > 0) {
                        	for (int i = 0; i < fileIndexItems.size(); i++) {
                                FileIndexItem item = fileIndexItems.get(i);
                                sb.append((i == 0) ? item.mFileName : ("," + item.mFileName));
							}
                        }
                        map.put("bid", sb.toString());
                        BEvent.event("addBkshelf", map);
                        addIndexToShelf(fileIndexItems, isOne, (Boolean) message);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Mirror of addLocalToShelf: imported scan entries mark the local entries with the same full
     * path imported and unselected, skipping labels and folders, before the posted refresh.
     */
    private void addIndexToShelf(final ArrayList<FileIndexItem> fileIndexItems, boolean isOne, boolean isImportDir) {
        FileIndexOperator.getInstance().addToShelf(fileIndexItems, new FileIndexOperator.FileIndexImportListener() {

            @Override
            public void onImported(final ArrayList<FileIndexItem> fileIndexItems, final int count) {
                if (fileIndexItems != null && fileItems != null) {
                    for (FileIndexItem indexItem : fileIndexItems) {
                        for (FileItem fileItem : fileItems) {
                            if (fileItem.isLabel() || fileItem.isDirectory() || fileItem.getFullPath() == null) {
                                continue;
                            }
                            String path = indexItem.mFilePath;
                            if (fileItem.getFullPath().equals(path)) {
                                fileItem.mImport = true;
                                fileItem.mSelected = false;
                                break;
                            }
                        }
                    }
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressHelper.dismissDialog();
                        APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), count)));
                        if (indexAdapter != null) {
                            indexAdapter.refresh();
                        }
                        if (localAdapter != null) {
                            localAdapter.refreshImportState();
                        }
                        if (searchAdapter != null) {
                            searchAdapter.refresh();
                        }
                        ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                        hashMap.put("set", String.valueOf(count));
                        hashMap.put("tg", String.valueOf(0));
                        BEvent.event("mu0104", hashMap);
                    }
                });
            }

            @Override
            public void onStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(APP.getString(R.string.tip_add_book));
                    }
                });
            }
        }, isOne, isImportDir);
    }

    /**
     * The deleted entries leave both the scan and search adapters, the selection count drops by
     * the reported count, and the empty view follows indexItems. Deleted files are then removed
     * from the local page through removeIndexFromLists, and a visible search list is refreshed.
     */
    private void deleteIndexItems(final ArrayList<FileIndexItem> fileIndexItems, boolean isOne) {
        FileIndexOperator.getInstance().delete(getActivity(), fileIndexItems, new FileIndexOperator.FileIndexDeleteListener() {

            @Override
            public void onDeleted(final ArrayList<FileIndexItem> fileIndexItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileIndexItems != null && fileIndexItems.size() > 0) {
                            for (FileIndexItem fileItem : fileIndexItems) {
                                indexAdapter.removeItem(fileItem);
                                if (searchAdapter != null) {
                                    searchAdapter.removeItem(fileItem);
                                }
                            }
                        }
                        progressHelper.dismissDialog();
                        APP.showToast(APP.getString(R.string.file_tip_delete));
                        indexAdapter.reduceSelectCount(count);
                        indexAdapter.notifyDataSetChanged();
                        if (indexItems == null || indexItems.size() == 0) {
                            showNoResultInit();
                            indexList.setVisibility(View.INVISIBLE);
                        } else {
                            notResultView.setVisibility(View.INVISIBLE);
                            indexList.setVisibility(View.VISIBLE);
                        }
                        removeIndexFromLists(fileIndexItems);
                        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
                            searchAdapter.refresh();
                            showSearchResultState();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(APP.getString(R.string.tip_bookshelf_removeAll_book));
                    }
                });
            }
        }, isOne);
    }

    /**
     * Removes the deleted entries from the local adapter and reduces its count, then
     * removeLocalFromIndex drops the same files from the scan and search lists.
     */
    private void deleteLocalItems(final ArrayList<FileItem> fileItems, boolean isOne) {
        LocalFileOperator.getInstance().delete(getActivity(), fileItems, new LocalFileOperator.LocalDeleteListener() {
            @Override
            public void onDeleted(final ArrayList<FileItem> fileItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileItems != null && fileItems.size() > 0) {
                            for (FileItem fileItem : fileItems) {
                                localAdapter.removeItem(fileItem);
                            }
                        }
                        progressHelper.dismissDialog();
                        APP.showToast(APP.getString(R.string.file_tip_delete));
                        localAdapter.reduceSelectCount(count);
                        localAdapter.notifyDataSetChanged();
                        removeLocalFromIndex(fileItems);
                    }
                });
            }

            @Override
            public void onStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(APP.getString(R.string.tip_bookshelf_removeAll_book));
                    }
                });
            }
        }, isOne);
    }

    /**
     * LocalFileOperator.removeDeleted reports the local entries matching the deleted scan entries;
     * they leave localAdapter and their selection is subtracted.
     */
    private void removeIndexFromLists(ArrayList<FileIndexItem> fileIndexItems) {
        LocalFileOperator.getInstance().removeDeleted(fileItems, fileIndexItems, new LocalFileOperator.LocalDeleteListener() {
            @Override
            public void onDeleted(final ArrayList<FileItem> fileItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileItems != null && fileItems.size() > 0) {
                            for (FileItem fileItem : fileItems) {
                                localAdapter.removeItem(fileItem);
                            }
                        }
                        localAdapter.reduceSelectCount(count);
                        localAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Counterpart of removeIndexFromLists for the scan list, which also updates the empty view and
     * a visible search list, as deleteIndexItems does.
     */
    private void removeLocalFromIndex(ArrayList<FileItem> fileItems) {
        FileIndexOperator.getInstance().removeDeleted(indexItems, fileItems, new FileIndexOperator.FileIndexDeleteListener() {

            @Override
            public void onDeleted(final ArrayList<FileIndexItem> fileIndexItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileIndexItems != null && fileIndexItems.size() > 0) {
                            for (FileIndexItem indexItem : fileIndexItems) {
                                indexAdapter.removeItem(indexItem);
                                if (searchAdapter != null) {
                                    searchAdapter.removeItem(indexItem);
                                }
                            }
                        }
                        indexAdapter.reduceSelectCount(count);
                        indexAdapter.notifyDataSetChanged();
                        if (indexItems == null || indexItems.size() == 0) {
                            showNoResultInit();
                            indexList.setVisibility(View.INVISIBLE);
                        } else {
                            notResultView.setVisibility(View.INVISIBLE);
                            indexList.setVisibility(View.VISIBLE);
                        }
                        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
                            searchAdapter.refresh();
                            showSearchResultState();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * The local entry at the old path is updated first, then the scan adapter moves its own item.
     * Unlike most callbacks here, this one reaches the adapter without a handler post.
     */
    private void moveIndexItem() {
        FileIndexOperator.getInstance().move(getActivity(), selectedIndex, new FileIndexOperator.FileIndexNewPathListener() {
            @Override
            public void onNewPath(final FileIndexItem fileindexItem, final String dst) {
                if (fileindexItem != null) {
                    refreshLocalAfterMove(fileindexItem.mFilePath, dst);
                }
                if (indexAdapter != null) {
                    indexAdapter.onItemMoved(fileindexItem, dst);
                }
            }
        });
    }

    /** Renames the selected file and its shelf record; both lists follow as after a move. */
    private void renameItem(final boolean isIndex) {
        final FileIndexItem index = selectedIndex;
        final FileItem file = selectedFile;
        // The item for the chosen list must be non-null. The dialog gets the parent folder with a
        // trailing separator and the name without its extension.
        final String path = isIndex ? index.mFilePath : file.mFile.getAbsolutePath();
        new FileRenameDialog(getActivity(), path, new File(path).getParent() + File.separator, FILE.getNameNoPostfix(path),
                new FileRenameDialog.RenameCallback() {
                    @Override
                    public void onRenamed(String newFilePath) {
                        // The other list is updated by old path first, then the list the item came
                        // from moves its own entry.
                        if (isIndex) {
                            refreshLocalAfterMove(path, newFilePath);
                            indexAdapter.onItemMoved(index, newFilePath);
                        } else {
                            refreshIndexAfterMove(path, newFilePath);
                            localAdapter.onItemMoved(file, newFilePath);
                        }
                    }
                });
    }

    /**
     * Mirror of moveIndexItem: the scan list is updated by the old absolute path, then
     * localAdapter moves the entry.
     */
    private void moveLocalItem() {
        LocalFileOperator.getInstance().move(getActivity(), selectedFile, new LocalFileOperator.LocalMoveListener() {
            @Override
            public void onMoved(final FileItem fileItem, final String dst) {
                if (fileItem != null && fileItem.mFile != null) {
                    refreshIndexAfterMove(fileItem.mFile.getAbsolutePath(), dst);
                }
                if (localAdapter != null) {
                    localAdapter.onItemMoved(fileItem, dst);
                }
            }
        });
    }

    /**
     * updatePath rewrites the matching scan entry to dst; the adapter is then invalidated on the
     * handler so rows are rebuilt.
     */
    private void refreshIndexAfterMove(String filePath, String dst) {
        FileIndexOperator.getInstance().updatePath(filePath, indexItems, dst, new FileIndexOperator.FileIndexNewPathListener() {
            @Override
            public void onNewPath(final FileIndexItem fileItem, final String dst) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (indexAdapter != null) {
                            indexAdapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        });
    }

    /**
     * updatePath rewrites the matching local entry to dst; the adapter redraw is posted to the
     * handler.
     */
    private void refreshLocalAfterMove(String filePath, String dst) {
        LocalFileOperator.getInstance().updatePath(filePath, fileItems, dst, new LocalFileOperator.LocalMoveListener() {
            @Override
            public void onMoved(final FileItem fileItem, final String dst) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (localAdapter != null) {
                            localAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl gets the key first; only keys it doesn't consume reach the default dispatch.
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Dismissing the dialog, whether after a finished task or by the user, clears isBusy and
     * isRunning on both operators, so the next import, delete or load is not blocked.
     */
    private void showProgress(String text) {
        progressHelper.showDialog(text, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalFileOperator.getInstance().isBusy = false;
                LocalFileOperator.getInstance().isRunning = false;
                FileIndexOperator.getInstance().isBusy = false;
                FileIndexOperator.getInstance().isRunning = false;
            }
        });
    }

    /**
     * Climbs one folder at a time. The screen closes from the roots view, from an empty or "/"
     * path, and when the show path of the parent can't be computed; bookName is cleared so the
     * parent doesn't scroll to a file.
     */
    private void goUp() {
    	if (pathState == null || pathState.isRoot){
    		finish();
    		return;
    	}
    	bookName = null;
    	localAdapter.setBookName(bookName); // 清除书名定位
        String currentPath = pathState.currentPath;
        if (TextUtils.isEmpty(currentPath) || currentPath.equals("/")) {
            finish();
        } else {
            File file = new File(currentPath);
            File fileParent = file.getParentFile();
            // Climbing stops at rootPath: with rootPath /sdcard, /sdcard/Books moves to /sdcard,
            // while /sdcard itself falls back to the roots list with rootPath "".
            if (fileParent != null && fileParent.exists() && fileParent.canRead() && !currentPath.equals(rootPath)) {
            	  String showPath;
				try {
					showPath = PathUtil.getShowPath(rootPath, fileParent.getAbsolutePath());
				} catch (Exception e) {
					finish();
					return;
				}
                pathState.showPath = showPath;
                pathState.currentPath = fileParent.getAbsolutePath();
                pathState.isRoot = false;
                loadFileList(true);
            } else {
				pathState.showPath = File.separator;
                pathState.currentPath = "";	
                pathState.isRoot = true;
                rootPath = "";
            	showRootPaths();
			}
        }
    }

	/**
	 * Lists the current folder and its parents up to, but not including, rootPath, "/" or the
	 * first folder PathUtil.isLegal rejects. Levels count down from 1: for /sdcard/Books/a under
	 * rootPath /sdcard, "a" gets level 1 and "Books" level 0, and max ends at -1 for setMaxLevel.
	 */
	private void showPathTree(){
        final PathTreePopup pop = new PathTreePopup(PopupViewFactory.inflate(getActivity(), R.layout.file_local_path_tree), null, getActivity().getApplication(), false);
        File file = new File(pathState.currentPath);
        boolean flag = file.exists();
        int lever = 1;
        int max = 0;
        while (flag){
        	String currPath = file.getAbsolutePath();
        	boolean isLegal = PathUtil.isLegal(currPath);
        	if (currPath.equals("/") || !isLegal){
        		break;
        	} else if (currPath.equals(rootPath)){
        		break;
        	}
        	PathTreePopup.PathTreeItem item = new PathTreePopup.PathTreeItem();
        	item.selected = false;
        	item.name = file.getName();
        	item.level = lever;
        	item.path  = currPath;
        	pop.addItem(item, true);
        	// Climbing also stops when a parent is null or doesn't exist.
        	file = file.getParentFile();
        	if (file != null && file.exists()){
        		flag = true;
        	} else {
        		flag = false;
        	}
            lever--;
            max = lever;
        }
        pop.setListener(new PathTreePopup.PathTreeListener() {
			@Override
			public void onItemClick(PathTreePopup.PathTreeItem item) {
				pop.dismiss();
				// A picked folder that no longer exists is replaced by the book folder, and
				// picking the book folder resets rootPath to external storage.
				String path = PATH.getBookDir();
				if (new File(item.path).exists()){
					path = item.path;
				}
				pathState.currentPath = path;
				if (path.equals(PATH.getBookDir())){
                    rootPath = Environment.getExternalStorageDirectory().toString();        					
				}
				boolean isLegal = PathUtil.isLegal(path);
				// A folder PathUtil.isLegal rejects, or an empty rootPath, shows the roots list
				// instead of a folder.
				if (!isLegal){
	                pathState.showPath = File.separator;
	                pathState.currentPath = "";	
	                pathState.isRoot = true;
	                rootPath = "";
	                pathView.setText(Html.fromHtml(String.format("<font color=#666666>" + PathState.ROOT_LABEL + "</font>") + pathState.showPath));
	                showRootPaths();
				}else if ("".equalsIgnoreCase(rootPath)){
	                pathState.showPath = File.separator;
	                pathState.currentPath = "";	
	                pathState.isRoot = true;
	                rootPath = "";
	                pathView.setText(Html.fromHtml(String.format("<font color=#666666>" + PathState.ROOT_LABEL + "</font>") + pathState.showPath));
	                showRootPaths();
				}else {
	                String showPath = PathUtil.getShowPath(rootPath, path);
	                pathState.showPath = showPath;
	                pathState.currentPath = path;
	                pathState.isRoot = false;
	                pathView.setText(Html.fromHtml(String.format("<font color=#666666>" + PathState.ROOT_LABEL + "</font>") + pathState.showPath));
	                loadFileList(true);
				}
			}
        });
        pop.build();
        pop.setMaxLevel(max);
        pop.showAsDropDown(localHead);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pathState exists once startLoad has run; before that no folder was shown whose place to keep.
        if (!mPresenter.isWifiMode() && pathState != null){
           	// The saved folder and root are what initData restores on the next visit; wifi mode
           	// never writes them.
           	SPHelper.getInstance().setString("LastlocalNewPath", pathState.currentPath);
           	SPHelper.getInstance().setString("LastlocalRootPath", rootPath);
        }
        // Clearing the listener stops a running scan from reporting into this fragment after it is
        // gone.
        FileIndexScanner.setListener(null);
    }

    /**
     * Runs on resume after a file was opened from here. If the shelf database now has that file,
     * it is marked imported and unselected in its own list, the adapter's count drops by one if it
     * was selected, and the same file in the other list, found by full path, is updated the same
     * way.
     */
    private void markImportedItems() {
        if (pendingIndexImport) {
            pendingIndexImport = false;
            BookItem bookItem = null;
            if (selectedIndex != null) {
                bookItem = DBAdapter.getInstance().queryBook(selectedIndex.mFilePath);
            }
            if (bookItem != null) {
                selectedIndex.mIsImport = true;
                int selectedCount = 0;
                if (selectedIndex.mSelect) {
                    selectedCount++;
                }
                selectedIndex.mSelect = false;
                if (indexAdapter != null) {
                    indexAdapter.reduceSelectCount(selectedCount);
                    indexAdapter.notifyDataSetChanged();
                }
                selectedCount = 0;
                if (fileItems != null && fileItems.size() > 0) {
                    for (FileItem fileItem : fileItems) {
                        if (fileItem.isLabel() || fileItem.isDirectory() || fileItem.getFullPath() == null) {
                            continue;
                        }
                        // bookItem.mFile is compared with the full path to find the same file in
                        // the other list.
                        if (fileItem.getFullPath().equals(bookItem.mFile)) {
                            fileItem.mImport = true;
                            if (fileItem.mSelected) {
                                selectedCount++;
                            }
                            fileItem.mSelected = false;
                            if (localAdapter != null) {
                                localAdapter.reduceSelectCount(selectedCount);
                                localAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }

            }
        } else if (pendingLocalImport) {
            pendingLocalImport = false;
            BookItem bookItem = null;
            if (selectedFile != null) {
                bookItem = DBAdapter.getInstance().queryBook(selectedFile.getFullPath());
            }
            if (bookItem != null) {
                selectedFile.mImport = true;
                int selectedCount = 0;
                if (selectedFile.mSelected) {
                    selectedCount++;
                }
                selectedFile.mSelected = false;
                if (localAdapter != null) {
                    localAdapter.reduceSelectCount(selectedCount);
                    localAdapter.notifyDataSetChanged();
                }
                selectedCount = 0;
                if (indexItems != null && indexItems.size() > 0) {
                    for (FileIndexItem fileItem : indexItems) {
                        if (fileItem.isTitle() || fileItem.mFilePath == null) {
                            continue;
                        }
                        if (fileItem.mFilePath.equals(bookItem.mFile)) {
                            fileItem.mIsImport = true;
                            if (fileItem.mSelect) {
                                selectedCount++;
                            }
                            fileItem.mSelect = false;
                            if (indexAdapter != null) {
                                indexAdapter.reduceSelectCount(selectedCount);
                                indexAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (outState != null) {
			// Stored under the same "tab" key that onCreateView reads from the arguments bundle.
			outState.putInt("tab", tabIndex);
		}
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    /**
     * The popup starts on tab 0 when the title equals the tab 0 string, else on tab 1. The dialog
     * is built only when none exists, anchored top-left with no dimming.
     */
    private void showTabSwitchMenu(final TextView titleView) {
    	if (APP.getString(R.string.local_book_bar_menu_right).equals(getTabTitle(tabIndex))) {
			tabPopup = new TabSwitchPopup(getActivity(), 0);
		} else {
			tabPopup = new TabSwitchPopup(getActivity(), 1);
		}
        tabPopup.setListener(new TabSwitchPopup.TabSwitchListener() {
			@Override
			public void onFirstTab() {
				switchTab(0);
			}

			@Override
			public void onSecondTab() {
				switchTab(1);
			}

			// Closes the dialog, then updates tabIndex before refreshing the bar, so the counts
			// come from the newly chosen tab; the pager jumps without animation.
			private void switchTab(int tab) {
				tabDialog.dismiss();
	            tabIndex = tab;
	            updateSelectionUi();
	            refreshTabContent();
	            titleView.setText(getTabTitle(tabIndex));
	            viewPager.setCurrentItem(tabIndex, false);
			}
        });
        if (tabDialog == null) {
        	tabDialog = ZYDialog.newDialog(getActivity())
            .setTheme(R.style.search_Dialog)
            .setWindowFormat(PixelFormat.TRANSLUCENT)
            .setAnimationId(R.style.Animation_bookshelfAddAnim)
            .setGravity(Gravity.TOP | Gravity.LEFT)
            .setTransparent(true)
            .setDimAmount(0)
            .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setRootView(tabPopup.getView())
            .setOffsetX(Util.dipToPixel2(getActivity(), 3))
            .setOffsetY(Util.dipToPixel2(getActivity(), 6))
            .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                @Override
                public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                    boolean result = true;
                    // Releasing the menu key closes the dialog; any other key is passed on.
                    if (tabDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                    	tabDialog.dismiss();
                    } else {
                        result = false;
                    }
                    return result;
                }
            })
            .create();
        	// Nulling both fields on dismissal means the next open builds a new popup and dialog.
        	tabDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tabPopup = null;
                    tabDialog = null;
                }
            });
        }
        tabDialog.show();
    }

    /**
     * Toggles the sort dialog. SortMenu takes a zero-based index, so the name sort (type 2) is
     * passed as 1. Choices set the sort type on the list of the current tab, sort its adapter,
     * scroll to the top and close the dialog; in wifi mode each choice is also logged.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public boolean onMenuOpened() {
        if (sortDialog != null && sortDialog.isShowing()) {
        	sortDialog.dismiss();
        }else {
        	if (tabIndex == 1) {
				sortMenu = new SortMenu(getActivity(),localList.getSortType() - 1);
			} else {
				sortMenu = new SortMenu(getActivity(),indexList.getSortType() - 1);
			}
            sortMenu.setListener(new SortMenu.SortListener() {
				@Override
				public void onSortByTime() {
            		if (tabIndex == 1) {
						localList.setSortType(1);
						if(localAdapter != null){
							localAdapter.sort(1);
							localList.setSelection(0);
						}
					} else if (tabIndex == 0) {
						indexList.setSortType(1);
						if (indexAdapter != null) {
							indexAdapter.sort(1);
							indexList.setSelection(0);
						}
					}
            		dismissSortDialog();
            		if (((LocalBookPresenter)mPresenter).isWifiMode()) {
	                  	 ArrayMap<String, String> map = new ArrayMap<String, String>();
		                 		 map.put("page_type", "directory");
		                 		 map.put("page_name", "文件目录");
		                 		 map.put("cli_res_type", "sort");
		                 		 map.put("cli_res_name", "按时间");
	                         BEvent.clickEvent(map, true, null);
                   	}
				}

				@Override
				public void onSortByName() {
            		if (tabIndex == 1) {
						localList.setSortType(2);
						if(localAdapter != null){
							localAdapter.sort(2);
							localList.setSelection(0);
						}
					} else if (tabIndex == 0){
						indexList.setSortType(2);
						if (indexAdapter != null){
							indexAdapter.sort(2);
							indexList.setSelection(0);
						}
					}
            		dismissSortDialog();
            		if (((LocalBookPresenter)mPresenter).isWifiMode()) {
	                  	 ArrayMap<String, String> map = new ArrayMap<String, String>();
		                 		 map.put("page_type", "directory");
		                 		 map.put("page_name", "文件目录");
		                 		 map.put("cli_res_type", "sort");
		                 		 map.put("cli_res_name", "按名称");
	                         BEvent.clickEvent(map, true, null);
                   	}
				}

				@Override
				public void onSortBySize() {
            		if (tabIndex == 1) {
						localList.setSortType(3);
						if(localAdapter!= null){
							localAdapter.sort(3);
							localList.setSelection(0);
						}
					} else if (tabIndex == 0){
						indexList.setSortType(3);
						if (indexAdapter != null){
							indexAdapter.sort(3);
							indexList.setSelection(0);
						}
					}
            		dismissSortDialog();
            		if (((LocalBookPresenter)mPresenter).isWifiMode()) {
	                  	 ArrayMap<String, String> map = new ArrayMap<String, String>();
		                 		 map.put("page_type", "directory");
		                 		 map.put("page_name", "文件目录");
		                 		 map.put("cli_res_type", "sort");
		                 		 map.put("cli_res_name", "按大小");
	                         BEvent.clickEvent(map, true, null);
                   	}
				}
		    });
           // The dismiss listener nulls sortDialog, so every opening after a close builds a new
           // dialog around the new sortMenu.
           if (sortDialog == null) {
        	   sortDialog = ZYDialog.newDialog(getActivity())
               .setTheme(R.style.search_Dialog)
               .setWindowFormat(PixelFormat.TRANSLUCENT)
               .setAnimationId(R.style.Animation_bookshelfAddAnim)
               .setGravity(Gravity.TOP | Gravity.RIGHT)
               .setRootView(sortMenu.getView())
               .setTransparent(true)
               .setDimAmount(0)
               .setOffsetX(Util.dipToPixel2(getActivity(), 3))
               .setOffsetY(Util.dipToPixel2(getActivity(), 6))
               .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                   @Override
                   public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                       boolean result = true;
                       // Releasing the menu key closes the sort dialog; other keys are passed on.
                       if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                    	   dismissSortDialog();
                       } else {
                           result = false;
                       }
                       return result;
                   }
               }).create();
        	   sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialog) {
                	   sortDialog = null;
                	   sortMenu = null;
                   }
               });
        }
           if (!sortDialog.isShowing()) {
        	   sortDialog.show();
        	   
           }
		}
        return true;
    }

    private void dismissSortDialog() {
        if (sortDialog != null) {
        	sortDialog.dismiss();
        }
    }

    /**
     * An empty keyword restores the pager; anything else hides the pager and rebuilds
     * searchResults from the scan.
     */
    private void filterSearch(String out) {
        searchKeyword = out;
        // While the sending bar is showing, the search list and no-result view are pushed down by
        // the same 39 dp showSendProgress uses for the lists.
        if (wifiSendingView.getVisibility() == View.VISIBLE) {
        	int height = Util.dipToPixel(getActivity(), 39);
            if (searchListView != null) {
                searchListView.setPaddingTop(height);
                searchListView.setTranslationY(height);
            }
            if (noResultView != null) {
                noResultView.setPadding(noResultView.getPaddingLeft(), height, noResultView.getPaddingRight(),
                        noResultView.getPaddingBottom());
            }
		}
        if (TextUtils.isEmpty(out)) {
            viewPager.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            updateSelectionUi();
            if (tabIndex == 0) {
            	if (indexAdapter != null) {
            		indexAdapter.notifyDataSetChanged();
				}
			}
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            searchListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            if (searchResults == null){
            	searchResults = new ArrayList<FileIndexItem>();
            } else {
            	searchResults.clear();
            }
            // Without a scan result there is nothing to match, and the search shows no results.
            for (FileIndexItem fileIndexItem : indexItems != null ? indexItems : new ArrayList<FileIndexItem>()) {
                // Title rows and unnamed entries never match. Example: keyword "ab" matches a name
                // containing "ab", or an mPY containing "AB"; the name test is case-sensitive, the
                // mPY test compares against the upper-cased keyword.
                if (!fileIndexItem.isTitle() && !TextUtils.isEmpty(fileIndexItem.mFileName)) {
                    if (fileIndexItem.mFileName.contains(out)) {
                        searchResults.add(fileIndexItem);
                    } else if (!TextUtils.isEmpty(fileIndexItem.mPY) && fileIndexItem.mPY.contains(out.toUpperCase())) {
                        searchResults.add(fileIndexItem);
                    }
                }
            }
            // The first search creates the adapter; later ones reuse it with the new keyword and
            // refilled list.
            if (searchAdapter == null) {
            	searchAdapter = new FileIndexAdapter(getActivity(), searchResults, getHandler(), 0, mPresenter);
                searchAdapter.setKeyword(out);
                searchListView.setAdapter(searchAdapter);
			} else {
				searchAdapter.setKeyword(out);
				searchAdapter.setItems(searchResults);
			}
            if (!TextUtils.isEmpty(out)) {
                showSearchResultState();
            } else {
                searchListView.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            }
            updateSelectionUi();
        }
    }

    /**
     * Shows the list when searchResults has entries, otherwise the no-result view with the keyword
     * in its prompt. The empty click listener makes that view clickable, so taps on it don't reach
     * views behind it.
     */
    private void showSearchResultState() {
        if (searchResults != null && searchResults.size() > 0) {
            searchListView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
        } else {
            searchListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            noResultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            String prompt = String.format(APP.getString(R.string.search_no_data), searchKeyword);
            promptView.setText(prompt);
        }
    }

    /**
     * Returns when Util.toastSdcard() reports true. CHM and HTML go to the HTML reader; PDF needs
     * the pluginwebdiff_pdf plugin; office files need plugin_office and open through OfficeOpener;
     * notebooks open only up to version 1; anything else goes to the TXT reader.
     */
    private void openFile(final ShelfItem item) {
        if (Util.toastSdcard()){
        	return;
        }
        Class<?> targetActClazz;
        if (item.isCHM() || item.isHTML()) {
            targetActClazz = Activity_BookBrowser_HTML.class;
        } else if (item.isPDF()) {
            if (!PluginManager.isInstall("pluginwebdiff_pdf"))
            {
            	LocalFileOperator.getInstance().showPdfPluginDialog(getActivity());
            	return;
            }
            // When a PDF update is pending, the dialog decides: what 1 does nothing, 11 starts the
            // plugin flow, and any other answer loads the last plugin version and opens the book
            // anyway.
            if (SlideManager.getInstance().needUpdatePdf())
            {
            	final ArrayMap<String, String> map = new ArrayMap<String, String>();
            	String text = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.update_tip), text, R.array.alert_btn_d, new IDefaultFooterListener() {
				@Override
				public void onEvent(int what, Object message) {
					  switch (what) {
					  case 1:
						  break;
					  case 11:    
						  map.put("tg", "1");          
						  Plugin.startPluginPDF(APP.getCurrActivity());
						  break;
					  default:
						  map.put("tg", "0");
					      try {
					    	PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
				    		ClassLoader cl =  IreaderApplication.getInstance().getClassLoader();
				            // The PDF reader activity is looked up by name through the application
				            // class loader after the plugin is loaded.
				            Class PDF2act  = cl.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
				            LocalFileOperator.getInstance().openBook(getActivity(), item.getBookType(), item.getFullPath(), PDF2act);
				            pendingLocalImport = true;
					      } catch (Throwable e1) {
								e1.printStackTrace();
						}
							
					  }
				}
				}, null);
                return;
            }
            else
            {
			      try {
			    	PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
		    		ClassLoader cl =  IreaderApplication.getInstance().getClassLoader();
		            targetActClazz = cl.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
			      } catch (Throwable e1) {
						e1.printStackTrace();
						return;
				}
            }
        } else if (item.isOffice()){
        	if (!PluginFactory.createPlugin("plugin_office").isInstall(0d, false)) {
        		BookshelfNotice.showOfficePluginTip();
        		return;
			}
			OfficeOpener.open(item.getAbsolutePath(), 4);
			// Office files skip the common openBook call at the end, so the import flag is set
			// here.
			pendingLocalImport = true;
			return;
    	} else if(item.isHWN()) {
    		String path = item.getFullPath();
        	NoteInfo noteInfo = NoteManager.getNoteInfo(path);
        	// Notebooks newer than version 1, or without info, get a dialog instead of being opened.
        	// One without info shows its file name and path.
        	if(noteInfo==null || noteInfo.version>1){
        		// Notebooks without info show their file name and path; newer ones show their own
        		// title and content.
        		BookshelfDialogs.showNotebookDialog((ActivityBase)getActivity(), path, noteInfo == null ? new File(path).getName() : noteInfo.title, noteInfo == null ? path : noteInfo.content);
        		return;
	    	} else{
	    		ActivityBookBrowserNotebook.open(getActivity(), path);
	    		pendingLocalImport = true;
	    		return;
	    	}
        } else {
            targetActClazz = Activity_BookBrowser_TXT.class;
        }
        LocalFileOperator.getInstance().openBook(getActivity(), item.getBookType(), item.getFullPath(), targetActClazz);
    }

    /**
     * Grows the search field from its right edge, slides the sort icon 60 dp right and fades in
     * the search layout, then hides the search icon after 200 ms and the sort icon and title after
     * 300 ms, when the keyboard is shown and the bar recounted.
     */
    private void enterSearchMode() {
        final View viewSearch = mToolbar.findViewById(R.id.menu_local_search_id);
        searchEdit.setText("");
        searchLayout.setVisibility(View.VISIBLE);
        inSearchMode = true;
        // Before the field is measured its width is 0, so the pivot falls back to the screen width
        // minus 106 dp.
        int i1 = (searchEdit.getWidth() <= 0) ? (DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106))
                : searchEdit.getWidth();
        ObjectAnimator animatorEditText = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0f, 1f);
        searchEdit.setPivotX(i1);
        searchEdit.setPivotY(0);
        animatorEditText.setDuration(300);
        animatorEditText.setInterpolator(new DecelerateInterpolator());
        animatorEditText.start();

        final View viewSort = mToolbar.findViewById(R.id.menu_local_sort_id);
        ObjectAnimator animatorSortMenu = ObjectAnimator.ofFloat(viewSort, "translationX", 0f, Util.dipToPixel(getContext(), 60));
        animatorSortMenu.setDuration(330);
        animatorSortMenu.start();

        ObjectAnimator animatorLayout = ObjectAnimator.ofFloat(searchLayout, "alpha", 0f, 1f);
        animatorLayout.setDuration(300);
        animatorLayout.start();

        ObjectAnimator animatorTv = ObjectAnimator.ofFloat(searchTextView, "alpha", 0f, 1f);
        animatorTv.setDuration(300);
        animatorTv.start();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewSearch.setVisibility(View.INVISIBLE);
            }
        }, 200);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewSort.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                showSoftKeyboard();
                updateSelectionUi();
            }
        }, 300);
    }

    /**
     * Does nothing when the search layout isn't shown. Reverses enterSearchMode: shrinks the
     * field, slides the sort icon back from 50 dp, fades the layout, and restores the pager, icons
     * and title straight away.
     */
    private void exitSearchMode() {
        if (searchLayout == null || !searchLayout.isShown()) {
            return;
        }
        ObjectAnimator animatorEditText = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1f, 0f);
        searchEdit.setPivotX(searchEdit.getWidth());
        searchEdit.setPivotY(0);
        animatorEditText.setDuration(300);
        animatorEditText.setInterpolator(new DecelerateInterpolator());
        animatorEditText.start();

        final View viewSort = mToolbar.findViewById(R.id.menu_local_sort_id);
        ObjectAnimator animatorSortMenu = ObjectAnimator.ofFloat(viewSort, "translationX", Util.dipToPixel(getContext(), 50), 0f);
        animatorSortMenu.setDuration(240);
        animatorSortMenu.start();

        ObjectAnimator animatorLayout = ObjectAnimator.ofFloat(searchLayout, "alpha", 1f, 0f);
        animatorLayout.setDuration(300);
        animatorLayout.start();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text is cleared only after the fade, which sends filterSearch("") through
                // the watcher and restores the pager again.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                searchLayout.setVisibility(View.GONE);
            }
        }, 300);

        viewSort.setVisibility(View.VISIBLE);

        View viewSearch = mToolbar.findViewById(R.id.menu_local_search_id);
        viewSearch.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

		viewPager.setVisibility(View.VISIBLE);
		indexAdapter.notifyDataSetChanged();
		noResultView.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);

        searchLayout.setVisibility(View.GONE);
        inSearchMode = false;
        hideSoftKeyboard();
        updateSelectionUi();
    }

    /**
     * inputMethodManager is fetched only here, so hideSoftKeyboard does nothing until search has
     * been opened once.
     */
    private void showSoftKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    private void hideSoftKeyboard() {
        if (inputMethodManager == null || searchEdit == null) {
            return;
        }
    	// Clearing focus too stops the field from holding focus after the keyboard is gone.
    	inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    	if(searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused()) {
    		searchEdit.clearFocus();
    	}
    }

    /**
     * Shows the initial empty state inside the index page, not the search one.
     */
    private void showNoResultInit() {
        notResultView.setVisibility(View.VISIBLE);
        notResultView.findViewById(R.id.llNotResult_search).setVisibility(View.GONE);
        notResultView.findViewById(R.id.llNotResult_init).setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when back was used here (leaving search, or asking before leaving in wifi
     * mode); false lets the default back handling close the screen.
     */
    @Override
    public boolean onBackPress() {
        if (inSearchMode) {
            exitSearchMode();
            return true;
        } else if (mPresenter.isWifiMode()) {
        	confirmExit();
        	return true;
		}
        return false;
    }

    /**
     * Counts selected items of the visible page and updates the matching cache field. The local
     * tab reads localAdapter.selectCount; otherwise scan or search entries are counted when
     * selected, named, not titles, and with upload status 0 or 4. Example: three selected entries
     * with statuses 0, 4 and 2 count as 2.
     */
    private int getSelectedLocalCount() {
        int result = 0;
        if (viewPager.getVisibility() == View.VISIBLE && tabIndex == 1 && localAdapter != null) {
            localSelectCount = localAdapter.selectCount;
            result = localSelectCount;
        } else {
            ArrayList<FileIndexItem> items = null;
            if (viewPager.getVisibility() == View.VISIBLE) {
                items = indexItems;
            } else {
                items = searchResults;
            }
            if (items != null) {
                int count = 0;
                for (FileIndexItem item : items) {
                    if (!item.isTitle() && !TextUtils.isEmpty(item.mFileName) && item.mSelect) {
                        if (item.mUploadStatus == 0 || item.mUploadStatus == 4) {
                            count++;
                        }
                    }
                }
                indexSelectCount = count;
                result = indexSelectCount;
            }
        }
        return result;
    }

    /**
     * On the pager the adapters report their own selectable counts; in search mode entries are
     * counted here, by upload status 0 or 4 in wifi mode and by not being imported otherwise.
     */
    private int getSelectableCount() {
        int selectableCount = 0;
        if (viewPager.getVisibility() == View.VISIBLE) {
            if (tabIndex == 0) {
                if (indexAdapter != null) {
                    selectableCount = indexAdapter.getSelectableCount();
                }
            } else if (localAdapter != null) {
                selectableCount = localAdapter.getSelectableCount();
            }
        } else {
            if (searchResults != null) {
                for (int i = 0, size = searchResults.size(); i < size; i++) {
                    FileIndexItem item = searchResults.get(i);
                    if (!item.isTitle()) {
                        if (mPresenter.isWifiMode() && (item.mUploadStatus == 0 || item.mUploadStatus == 4)) {
                            selectableCount++;
                        } else if (!mPresenter.isWifiMode() && !item.isImport()) {
                            selectableCount++;
                        }
                    }
                }
            }
        }
        return selectableCount;
    }

    /**
     * The first call pushes the lists down 39 dp and slides the sending bar in over 400 ms, moving
     * the shader view with it once the bar passes the toolbar's bottom. transfered greater than
     * count shows the end state with the error count, if any; otherwise progress text and the
     * moving icon.
     */
    public void showSendProgress(int transfered, int count, int errorCount) {
        if (wifiSendingView.getVisibility() != View.VISIBLE) {
        	int height = Util.dipToPixel(getActivity(), 39);	
        	indexList.setPaddingTop(height);
            if (searchListView != null) {
                searchListView.setPaddingTop(height);
            }
            if (noResultView != null) {
                noResultView.setPadding(noResultView.getPaddingLeft(), height, noResultView.getPaddingRight(),
                        noResultView.getPaddingBottom());
            }
			final View toolView = findViewById(R.id.title_shader);
			final int top = toolView.getTop();
			wifiSendingView.setVisibility(View.VISIBLE);
			final ValueAnimator animator = ValueAnimator.ofFloat(0, mToolbar.getBottom());
			animator.setDuration(400);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					float bottom = value + wifiSendingView.getBottom();
					wifiSendingView.setTranslationY(value);
					if (bottom > mToolbar.getBottom()) {
						toolView.setTranslationY(bottom - top);
					}
				}
			});
			animator.start();
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
        TextView sendTv = (TextView) wifiSendingView.findViewById(R.id.wifi_sending_text);
        TextView sendResoultTv = (TextView) wifiSendingView.findViewById(R.id.wifi_sending_resoult);
        final ImageView sendIv = (ImageView) wifiSendingView.findViewById(R.id.wifi_sending_icon);
        if (transfered > count) {
			sendTv.setText("传输结束");
			if (errorCount == 0){
				sendResoultTv.setVisibility(View.GONE);
			} else {
				sendResoultTv.setVisibility(View.VISIBLE);
				sendResoultTv.setText(String.format("%s项传书失败", errorCount));
			}
			sendIv.setImageResource(R.drawable.wifi_sending_ok);
			sendIv.setTranslationY(0);
			if (sendingAnimator != null){
				sendingAnimator.cancel();
				sendingAnimator = null;
			}
		} else {
			sendTv.setText(String.format("正在传输(%s/%s)", transfered, count));
			sendResoultTv.setVisibility(View.GONE);
			sendIv.setImageResource(R.drawable.wifi_sending_up);
			// The animation runs from 0 to -(max + min) and loops every 800 ms. With max 9 and min
			// 20: -5 moves the icon up 5, -15 puts it at 20 - 6 = 14 below, and -29 brings it back
			// to 0, so it rises, reappears lower and rises again.
			final int max = Util.dipToPixel(getResources(), 9);
			final int min = Util.dipToPixel(getResources(), 20);
			if (sendingAnimator == null) {
				sendingAnimator = ValueAnimator.ofFloat(0, -max - min);
				sendingAnimator.setDuration(800);
				sendingAnimator.setInterpolator(new LinearInterpolator());
				sendingAnimator.setRepeatCount(ValueAnimator.INFINITE);
				sendingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						if (value >= -max) {
							sendIv.setTranslationY(value);
						} else {
							sendIv.setTranslationY(min - (-max - value));
						}
					}
				});
				sendingAnimator.start();
			}
		}
    }

	/**
	 * Redraws the search and scan adapters.
	 */
	public void refreshIndexLists(List<FileIndexItem> indexItems) {
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
		if (indexAdapter != null) {
			indexAdapter.notifyDataSetChanged();
		}
	}
    
	/**
	 * Only the what 11 answer closes the screen; anything else keeps the user here.
	 */
	public void confirmExit() {
		String upDialogTitle = getResources().getString(R.string.wifi_client_exit);
		String upDialogContent = getResources().getString(R.string.wifi_client_exit_content);
		APP.showDialog(upDialogTitle, upDialogContent, R.array.alert_btn_d, new IDefaultFooterListener() {
			@Override
			public void onEvent(int what, Object message) {
				switch (what){
					case 11:
						finish();
						break;
					default:
						break;
				}
			}
		}, null);
	}

	/**
	 * Shown only when the activity has an alert controller; what 11 passes the confirmation to the
	 * presenter.
	 */
	public void showSyncDialog(String text) {
    	String title = getResources().getString(R.string.ask_tital);
    	AlertDialogController dialog = ((ActivityBase)getActivity()).getAlertDialogController();
    	if (dialog != null){
    		dialog.showDialog(getActivity(), text, title, R.array.shelf_sync_tip, false);
    		dialog.setListenerResult(new IDefaultFooterListener() {
				@Override
				public void onEvent(int what, Object message) {
					switch (what) {
					case 11:
						((LocalBookPresenter) mPresenter).onSyncConfirm();
						break;

					default:
						break;
					}
				}
			});
    	}
	}

	/**
	 * what 11 resends everything. Otherwise the items not dealt with are unselected, reset to
	 * upload status 0 and dropped, the rest are sent again if any remain, else the scan list is
	 * redrawn. The bar is recounted in every case.
	 */
	public void showWifiFailDialog(String Msg, final ArrayList<FileIndexItem> totalList, final ArrayList<FileIndexItem> undealList) {
    	String title = getResources().getString(R.string.ask_tital);
        APP.showDialog(title, Msg, R.array.wifi_btns, new IDefaultFooterListener() {
			@Override
			public void onEvent(int what, Object message) {
				if (what == 11) {
					((LocalBookPresenter) mPresenter).sendBooks(totalList, false);
				} else {
					for (FileIndexItem item : undealList) {
						item.mSelect = false;
						item.mUploadStatus = 0;
						totalList.remove(item);
					}
					if (totalList.size() > 0) {
						((LocalBookPresenter) mPresenter).sendBooks(totalList, false);
					} else {
						indexAdapter.notifyDataSetChanged();
					}
				}
				updateSelectionUi();
			}
		}, null);
	}
    
    /**
     * On the pager it compares the selectable count with the cached indexSelectCount: when 5 of 5
     * are selected everything is cleared and 0 returned, otherwise all are selected and 1
     * returned. In search mode the same test runs on searchAdapter with fresh counts.
     */
    private int computeLocalTag() {
    	int selectTag = 1;
    	if (viewPager.getVisibility() == View.VISIBLE) {
			int selectCount = getSelectableCount();
			int selectedCount = indexSelectCount;
			if (selectCount == selectedCount) {
				indexAdapter.cancelSelectAll();
				selectTag = 0;
			} else {
				indexAdapter.selectAll();
			}
		} else {
			if (searchAdapter != null) {
				int selectCount = getSelectableCount();
				int selectedCount = getSelectedLocalCount();
				if (selectCount == selectedCount) {
					searchAdapter.cancelSelectAll();
					selectTag = 0;
				} else {
					searchAdapter.selectAll();
				}
			}
		}
    	return selectTag;
    }

    /**
     * Same toggle for localAdapter, compared against the cached localSelectCount; in search mode
     * it acts on searchAdapter exactly as computeLocalTag does.
     */
    private int computeIndexTag() {
    	int selectTag = 1;
        if (viewPager.getVisibility() == View.VISIBLE) {
        	int selectCount = localAdapter.getSelectableCount();
        	int selectedCount = localSelectCount;
        	if (selectCount == selectedCount) {
				localAdapter.cancelSelectAll();
				selectTag = 0;
			} else {
				localAdapter.selectAll();
			}
        } else {
       		if (searchAdapter != null){
       			int selectCount = getSelectableCount();
       			int selectedCount = getSelectedLocalCount();
       			if (selectCount == selectedCount) {
					searchAdapter.cancelSelectAll();
					selectTag = 0;
				} else {
					searchAdapter.selectAll();
				}
       		}
   		}
    	return selectTag;
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.DbSyncManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.ChannelMsgManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.StateRecover;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfExtra;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfBookOpener;
import com.torbedor.iReader.bookshelf.search.BookSearchHelper;
import com.torbedor.iReader.cartoon.CartoonManager;
import com.torbedor.iReader.cartoon.CartoonPathHelper;
import com.torbedor.iReader.chapadv.ChapAdvManager;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.task.ReadTaskManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NetworkUtils;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowConfig;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaListener;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.iReader.widget.ImageBlur;

import vallaro.VallaRoHelper;

/**
 * Bookshelf screen driven by BookShelfPresenter. It is also a SignCallback, so sign-state changes
 * arrive through onSignStateChanged.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {

  /**
   * Edit_Normal and Eidt_Drag both count as edit mode, and the book-city tip is never shown in
   * either.
   */
  public enum ShelfMode {
    Normal, Edit_Normal, Eidt_Drag
  }
  public enum OpenMode {NONE, Animation};

  interface EditModeListener {
    void onStart();

    void onEnd();
  }

  private final static Object sLock = new Object();
  public ShelfMode shelfMode = ShelfMode.Normal;
  private BookShelfFrameLayout mShelfFrame;
  private BookShelfFrameLayout folderOnlyLayout;
  private ViewShelfHeadParent shelfHeadParent;
  private ViewGridBookShelf bookShelfGrid;
  private ImageView backgroundImage;
  private FolderViewPager folderViewPager;
  private OpenBookView mOpenBookView;
  private ProgressDialogHelper progressDialogHelper;
  private GuideHelper guideHelper;
  private PlayTrendsView playTrendsView;
  private TextView folderSelectedCountText;
  protected WindowControl windowControl;
  private int mSelectedCount;
  private String mSearchKeyword;
  private VoiceMediaListener listenStateListener;
  private ReadTimeLayout readTimeLayout;
  private Bitmap blurBitmap;
  private BookCityWindow bookCityWindow;
  private BookShelfExtra mBookItemFactory;
  private SignManager signManager;
  private String currentFolderName;
  private boolean folderShowing;
  private boolean isAnimating3;
  private int editBarHeight;
  private int folderOffsetX;
  private int folderOffsetY;
  protected ZYDialog deleteDialog;
  protected ZYDialog moreDialog;
  FolderPagerAdapter folderPagerAdapter;
  private FrameLayout contentLayout;
  private FrameLayout shelfFrame;
  private BottomRelativeLayout bottomLayout;
  private LinearLayout editBarLayout;
  private LinearLayout folderNameContainer;
  private ZYToolbar toolbar;
  private long animDuration = 150L;
  private boolean guideHeadShown = false;
  private boolean isFolderShowing = false;
  private boolean isAnimating2 = false;
  private boolean isShelfLoaded = false;
  private boolean isHeadScrolling = false;
  private int mSelectedIndex = 0;
  private boolean deleting = false;


  /**
   * The tip is chosen from the bits of "oldUsrAndFirstShow", which reads as 0 when unset. With bit
   * 0 set, "10oduf" gives the first tip and "10" gives the second as a fallback. A stored 2 shows
   * nothing, since 2 & 3 is 2, which is neither 0 nor 3.
   */
  private void checkBookCityTip() {
    // The city window is never stacked over a visible guide.
    if (guideHelper != null && guideHelper.isShowing())
      return;

    int oldUsrAndFirstShow = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);

    if (CityWindowConfig.isEnabled()) {
      // 编辑模式下不显示
      if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag)
        return;

      if ((oldUsrAndFirstShow & 1) == 1) {
        // Each tip also needs a non-empty message and a net type other than -1.
        if (!TextUtils.isEmpty(ChannelMsgManager.getInstance().getMessage("10oduf")) && Device.getNetType() != -1) {
          showBookCityWindow(0);
        } else if (!TextUtils.isEmpty(ChannelMsgManager.getInstance().getMessage("10")) && Device.getNetType() != -1) {
          showBookCityWindow(1);
        }
      } else {
        if ((oldUsrAndFirstShow == 0) || ((oldUsrAndFirstShow & 3) == 3)) {
          if (!TextUtils.isEmpty(ChannelMsgManager.getInstance().getMessage("10")) && Device.getNetType() != -1) {
            showBookCityWindow(1);
          }
        }
      }
    }
  }

  private void dismissBookCityWindow() {
    // The window is hidden only while the feature is enabled. With it off, an existing window is
    // left as it is.
    if (bookCityWindow != null && CityWindowConfig.isEnabled()) {
      bookCityWindow.hide();
    }
  }

  public boolean isBookCityShowing() {
    if(bookCityWindow != null) {
      return bookCityWindow.isShowing();
    } else {
      return false;
    }
  }

  /**
   * A fresh window is built on every call and the old reference is dropped. Tips other than 0 and
   * 1 create and wire a window but show nothing.
   */
  private void showBookCityWindow(int tip) {
    bookCityWindow = new BookCityWindow(this);
    bookCityWindow.setListener(cityWindowListener);
    switch (tip) {
      case 0:
        bookCityWindow.showFirstTip();
        break;
      case 1:
        bookCityWindow.showSecondTip();
        break;
      default:
        break;
    }
  }

  private void showProgressDialog(String hint) {
    // Closing the dialog by any path clears the deleting flag.
    progressDialogHelper.showDialog(hint, new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        deleting = false;
      }

    });
  }

  private void dismissProgressDialog() {
    // Posted through the fragment's handler, so the dismissal runs after the caller returns, not
    // inline.
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        progressDialogHelper.dismissDialog();
      }
    });
  }

  /**
   * The open-book view is hidden for every result before dispatch. isFromRecent stays true when
   * there is no intent or no "isOverStatus" extra.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    try {
      if (mOpenBookView != null && mOpenBookView.getVisibility() == View.VISIBLE) {
        mOpenBookView.clearAnimation();
        mOpenBookView.setVisibility(View.INVISIBLE);
      }
      boolean isFromRecent = true;
      if (intent != null) {
        isFromRecent = intent.getBooleanExtra("isOverStatus", isFromRecent);
      }
      switch (requestCode) {
        case 4:
          if (mOpenBookView != null) {
            // With animations on and no selected shelf item, the book opens through
            // ShelfBookOpener without calling endBookExitAnim.
            if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation &&
                (mBookItemFactory == null || !mBookItemFactory.selected)) {
              isAnimating2 = false;
              if (intent != null) {
                mSelectedCount = intent.getIntExtra("OpenFailCode", 0);
              } else {
                mSelectedCount = 0;
                mSearchKeyword = null;
              }
              ShelfBookOpener.openBook(getActivity(), isFromRecent);
            } else {
              if (intent != null) {
                mSelectedCount = intent.getIntExtra("OpenFailCode", 0);
                mSearchKeyword = intent.getStringExtra("OpenFailMessage");
              } else {
                mSelectedCount = 0;
                mSearchKeyword = null;
              }
              // The exit animation runs only on the shelf tab, outside multi-window mode, with
              // StateRecover at 2. isAnimating2 is set true here, which makes the fallback back
              // press count as handled.
              if (MainTabConfig.isShelfTab() && !APP.isInMultiWindowMode && StateRecover.getState() == 2) {
                isAnimating2 = true;
                mSelectedIndex = 850;
                endBookExitAnim(true, isFromRecent);
              } else {
                if (MainTabConfig.isShelfTab()) {
                  ShelfBookOpener.openBook(getActivity(), isFromRecent);
                }
                recycleOpenBookView();
              }
            }
          } else {
            // Without an open-book view there is nothing to animate, so the book opens at once.
            ShelfBookOpener.openBook(getActivity(), isFromRecent);
          }
          // These three steps run after every branch of this case.
          showShelfGuide();
          refreshTimeSortFolder();
          refreshSignState();
          break;
        case 6:
          if (intent != null) {
            mSelectedCount = intent.getIntExtra("OpenFailCode", 0);
            mSearchKeyword = intent.getStringExtra("OpenFailMessage");
          } else {
            mSelectedCount = 0;
            mSearchKeyword = null;
          }
          refreshTimeSortFolder();
          // The exit animation and drag cancel run only when this config flag is set, an item is
          // selected and the app is not in multi-window mode.
          if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation &&
              mBookItemFactory != null && mBookItemFactory.selected && !APP.isInMultiWindowMode) {
            isAnimating2 = true;
            mSelectedIndex = 850;
            endBookExitAnim(false, false);
            cancelBookDrag(null, null);
          }
          refreshSignState();
          ShelfBookOpener.openBook(getActivity(), isFromRecent);
          break;
        case 19:
          refreshTimeSortFolder();
          break;
        case 8448:
          PushManager.getInstance().updateBadge(0);
          break;
        case 8453:
          // The sign request is queued only while the network is up.
          if (!NetworkUtils.isNetworkDisconnected()){
            signManager.setSignPending(true);
          }
          break;
        case 8464:
          ShelfBookOpener.openBook(getActivity(), true);
          break;
        case 28672:
          // Only a successful result reaches the sign manager.
          if (resultCode == Activity.RESULT_OK) {
            signManager.onResult();
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      // Any failure clears isAnimating2, so back presses are not swallowed by an animation that
      // never started.
      isAnimating2 = false;
    } finally {
      // This sits in finally, so the state returns to 1 even after an exception. The next result
      // sees 2 only if something sets it again.
      StateRecover.setState(1);
    }

    super.onActivityResult(requestCode, resultCode, intent);
  }

  private void refreshSignState() {
    // Acts only while the head is pulled down (negative scrollY), and only after a one-second
    // delay. Offline it refreshes the local read time; online it marks sign as pending.
    if(isHeadScrolledUp()){
      getHandler().postDelayed(new Runnable() {

        @Override
        public void run() {
          if(NetworkUtils.isNetworkDisconnected()){
            ReadTimeHelper.refresh(readTimeLayout);
          } else {
            signManager.setSignPending(true);
          }
        }
      }, 1000L);
    }
  }

  private void reportNewUserShelfLoad() {
    // Reported at most once: only for logged-out users, and the flag is written right after the
    // event.
    if (!Account.getInstance().isLogin()) {
      boolean ret = SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false);
      if (!ret) {
        BEvent.event("newuser_bkshelf");
        SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
      }
    }
  }

  private void showDeleteBookDialog(final String bookPath, String bookName,final int bookId) {

    // A positive bookId swaps the confirm label and opens the online detail page on confirm.
    String ok = bookId > 0 ? APP.getString(R.string.dialog_bookshelf_del_redownload) : APP.getString(R.string.btn_ok);
    BookshelfDialogs.showClearDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.clear_other_book), APP.getString(R.string.btn_cancel), ok, new IDefaultFooterListener() {

      @Override
      public void onEvent(int event, Object msg) {
        // Event 1 or a null msg does nothing. msg must be a Boolean, and event 11 is the confirm.
        // True sweeps every missing book; false deletes only this path.
        if (event != 1) {
          if (msg != null) {
            boolean ok = (event == 11);
            boolean deleteCuirrentMessage = (Boolean) msg;
            if (ok) {
              if(bookId > 0) {
                DynamicPluginLauncher.launch(getActivity(), URL.URL_BOOK_ONLINE_DETAIL  +bookId, null);
              }
              if (deleteCuirrentMessage) {
                removeMissingBooks();
              } else {
                // The folder name is read while the book row still exists, so the folder can be
                // dropped once it becomes empty.
                String className = DBAdapter.getInstance().queryBookListClassById(bookPath);
                DBAdapter.getInstance().deleteBook(bookPath);
                BookSearchHelper.getInstance().removeBook(bookPath);
                if (!TextUtils.isEmpty(className)) {
                  DBAdapter.getInstance().deleteFolderIfIsEmpty(className);
                }
                setShelfMode(ShelfMode.Normal, null, null);
              }
            }
          }
        }
      }
    });

  }

  /**
   * Deletes every shelf entry whose file is gone, keeping cartoons and types 26 and 27. Any
   * throwable is swallowed, and the shelf mode is then not reset.
   */
  private void removeMissingBooks() {

    try {
      ShelfCursorManager mCursorManager = new ShelfCursorManager();
      Cursor cursorSrc = mCursorManager.queryCursor();
      while (cursorSrc != null && cursorSrc.moveToNext()) {
        // The cartoon type is read from the "downtotalsize" column.
        int cartoontype = cursorSrc.getInt(cursorSrc.getColumnIndex("downtotalsize"));
        int bookType = cursorSrc.getInt(cursorSrc.getColumnIndex("type"));
        if(CartoonPathHelper.isCartoonType(cartoontype) || bookType == 26 || bookType == 27){
          continue;
        }
        String mBookPath = cursorSrc.getString(cursorSrc.getColumnIndex("path"));
        // "Net_Book_Path" rows and books still downloading through either manager have no file
        // yet, and they must survive.
        if (!FILE.isExist(mBookPath) && !mBookPath.equals("Net_Book_Path")
            && !DownloadManager.getInstance().isDownloading(mBookPath)
            && !Ebk3Manager.getInstance().isDownloading(mBookPath)) {

          BookSearchHelper.getInstance().removeBook(mBookPath);

          String mBookCoverPath = cursorSrc.getString(cursorSrc.getColumnIndex("coverpath"));
          int bookId = cursorSrc.getInt(cursorSrc.getColumnIndex("bookid"));
          // The database row goes first. Then the same book id's files, chapter list, chapter
          // caches, ad caches, cartoon data and sync record are removed.
          DBAdapter.getInstance().deleteBook(mBookPath);
          FILE.delete(mBookPath);
          FILE.delete(mBookCoverPath);
          // 同时删除章节目录和各章节缓存
          FILE.delete(PATH.getChapListPathName_New(bookId));
          FILE.clearChapCache(bookId);
          ChapAdvManager.clearCache(String.valueOf(bookId));
          VallaRoHelper.removeCache(String.valueOf(bookId));
          // 删除漫画
          CartoonManager.getInstance().removeBook(String.valueOf(bookId));
          DbSyncManager.getInstance().removeBook(String.valueOf(bookId));
        }
      }
      setShelfMode(ShelfMode.Normal, null, null);
    } catch (Throwable e) {
      if (e != null)
        e.printStackTrace();
    }
  }

  @Override
  public boolean onBackPress() {
    // Order decides priority: the first matching state takes the press. Branches with empty bodies
    // still count as handled.
    boolean handled = true;
    if (guideHeadShown) {

    }
      // 表示在编辑模式,需要退出编辑模式
    else if (mPresenter.isEditing()) mPresenter.exitEditing();
    else if (guideHelper != null && guideHelper.isShowing()) guideHelper.dismiss();
    else if ((bookCityWindow != null) && bookCityWindow.handleBack()) {

    } else if (closeFolderIfShown()) {

    } else if (resetHeadIfScrolled()) {

    } else if (guideHeadShown) {

    } else if (folderShowing) {

    } else if (folderOnlyLayout != null && folderOnlyLayout.isShown()) {
      hideFolderOnlyLayout(false, null);
    } else if (folderNameContainer != null && folderNameContainer.isShown()) {
      refreshEditState();
    } else if (mShelfFrame != null && mShelfFrame.isShown()) {
      cancelBookDrag(null, null);
    } else if ((bottomLayout != null && bottomLayout.isShown()) || (editBarLayout != null && editBarLayout.isShown())) {
      exitEditMode(null, false);
    } else if (deleteDialog != null && deleteDialog.isShowing()) {
      dismissMenuAndRun(null);
    } else {
      // With nothing else open, back is consumed only while isAnimating2 is true.
      handled = isAnimating2;
    }
    return handled;
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  @Override
  public void onDestroy() {
    // Listeners are removed before super.onDestroy, so the voice manager singleton no longer holds
    // this fragment's listener.
    signManager.release(getActivity());
    VoiceMediaManager.getInstance().removeListener(listenStateListener);
    BookShelfManager.getInstance().release();
    super.onDestroy();
  }

  @Override
  public void showHeadGuide() {
    if (shelfHeadParent != null) {
      // The grid scrolls to the top first so the head is on screen. bookShelfGrid must exist
      // whenever shelfHeadParent does.
      bookShelfGrid.smoothScrollToPosition(0);
      shelfHeadParent.setGuideMode(true);
      shelfHeadParent.startGuide();
    }
  }

  @Override
  public void resetHeadScroll() {
    if (shelfHeadParent != null) {
      shelfHeadParent.smoothScrollHeadTo(0);
    }
  }

  @Override
  public void onSignStateChanged(int flag) {
    // Only bit 1 matters: a flag of 2 or 3 refreshes the read time, while a flag of 1 does not.
    if ((flag & 2) == 2) {
      ReadTimeHelper.refresh(readTimeLayout);
    }
  }

  @Override
  public boolean isHeadScrolledUp() {
    return shelfHeadParent != null && shelfHeadParent.getScrollY() < 0;
  }

  @Override
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    updateFolderLayoutParams();
    updateFolderOnlyTopMargin();
  }

  private boolean onMenuItemClick(android.view.MenuItem item) {
    boolean handled;
    // Only search is handled. Returning false leaves other items to other handlers.
    switch (item.getItemId()) {
      case R.id.actionbar_bookshelf_search:
        startSearch();
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  private void onFolderItemSelectChanged(int index, boolean selected) {
    // Selection marks apply only while the drag frame is visible and the count text exists.
    if (mShelfFrame != null && mShelfFrame.getVisibility() == View.VISIBLE && folderSelectedCountText != null) {
      BookImageView folderView = bookShelfGrid.getFolderView(currentFolderName);
      if (folderView != null) {
        if (selected) {
          folderView.showSelected();
        } else {
          folderView.hideSelected();
        }
        folderView.invalidate();
      }
    }
  }

  private void createBlurBackground() {
    // Captures the top third of the content; for example, 1080x1920 gives a 1080x640 bitmap. This
    // needs a measured layout, because a zero size makes createBitmap throw.
    int width = contentLayout.getMeasuredWidth();
    int height = contentLayout.getMeasuredHeight() / 3;
    // The previous blur is recycled before replacement, so only one is held.
    recycleBlurBitmap();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    contentLayout.draw(canvas);
    blurBitmap = ImageBlur.blur(getActivity(), bitmap, 20);
  }

  private void showBlurBackground(boolean isShow) {
    if (isShow) {
      // Shows only a live, unrecycled bitmap, and only when the view is not already visible.
      if (blurBitmap != null && !blurBitmap.isRecycled() && backgroundImage.getVisibility() != View.VISIBLE) {
        backgroundImage.setImageBitmap(blurBitmap);
        backgroundImage.setVisibility(View.VISIBLE);
      }
    } else {
      recycleBlurBitmap();
      backgroundImage.setVisibility(View.GONE);
      // Hiding also detaches the view, so addBlurImageView must run before the next show.
      if (backgroundImage.getParent() != null && backgroundImage.getParent() == contentLayout) {
        contentLayout.removeView(backgroundImage);
      }
    }
  }

  private void recycleBlurBitmap() {
    // The image is cleared first so the view never draws a bitmap that is about to be recycled.
    backgroundImage.setImageBitmap(null);
    if (blurBitmap != null) {
      if (!blurBitmap.isRecycled()) {
        blurBitmap.recycle();
      }
      blurBitmap = null;
    }
  }

  private void addBlurImageView() {
    // Created once and re-added only when detached, filling the content layout.
    if (backgroundImage == null) {
      backgroundImage = new ImageView(getActivity());
      backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);
      backgroundImage.setVisibility(View.GONE);
    }
    if (backgroundImage.getParent() == null) {
      contentLayout.addView(backgroundImage, new FrameLayout.LayoutParams(-1, -1));
    }
  }

  /**
   * Mirrors voice playback onto the shelf and into read-task reporting.
   */
  private class ListenStateListener extends VoiceMediaListener {

    ReadTaskManager readTask = ReadTaskManager.getInstance();

    public ListenStateListener() {
    }

    @Override
    public void onPlayerStateChanged(ChapterBean tasker, String bookName, int newState) {
      super.onPlayerStateChanged(tasker, bookName, newState);
      // States 0 and 4 stop reading, and state 3 sends a read event.
      switch (newState) {
        case 0:
        case 4:
          readTask.setReading(false);
          updateVoicePlayState(tasker.mBookId, false);
          break;
        case 3:
          reportReadEvent(tasker);
          break;
        default:
          break;
      }
      // Every state except 3 ends up marked as not playing.
      if (tasker != null) {
        updateVoicePlayState(tasker.mBookId, newState == 3);
      }
    }


    @Override
    public void onMediaError(int bookId, int chapterId, Exception e) {
      super.onMediaError(bookId, chapterId, e);
      updateVoicePlayState(bookId, false);
    }

    @Override
    public void cancel(int bookId, int chapterId) {
      super.cancel(bookId, chapterId);
      updateVoicePlayState(bookId, false);
    }

    public void reportReadEvent(ChapterBean tasker) {
      // Example: mBookId 0, mType 27 and no local file send book id "", type "club" and source
      // "online".
      String book_id = tasker.mBookId == 0 ? "" : String.valueOf(tasker.mBookId);

      String location = String.valueOf(tasker.mChapterId);

      String type = tasker.mType == 27 ? "club" : "listen";

      String from = FILE.isExist(tasker.mFilePath) ? "local" : "online";

      readTask.withType(type)
          .withBookId(book_id)
          .withSource("abk")
          .withLocation(from, location);

      readTask.send();
    }
  }

}

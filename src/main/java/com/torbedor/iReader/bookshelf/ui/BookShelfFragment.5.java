package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anim.AnimUtil;
import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.WindowControl;
import java.util.ArrayList;
import java.util.Collection;
import shelf.DialogParentProvider;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter>
    implements SignCallback {
  private static final int DP_8 = Util.dipToPixel2(APP.getAppContext(), 8);
  private static final int DP_10 = Util.dipToPixel2(APP.getAppContext(), 10);
  private BookShelfFrameLayout mShelfFrame;
  private BookShelfFrameLayout folderOnlyLayout;
  private ImageView backgroundImage;
  private FolderViewPager folderViewPager;
  private TitleBar titleBar;
  private EditText folderNameEdit;
  private android.view.MenuItem optionsMenuItem;
  private PlayTrendsView playTrendsView;
  private TextView folderNameText;
  private TextView editModeText;
  private TextView folderSelectedCountText;
  private View folderNameIcon;
  private View folderBackdrop;
  private View mMaskView;
  protected WindowControl windowControl;
  private DialogParentProvider dialogParentProvider;
  private View decorationView;
  private boolean isEditing;
  private boolean folderShowing;
  private boolean isFolderShowing;
  private int layoutOffset;
  private int editBarHeight;
  private int layoutHeight;
  protected ZYDialog menuDialog;
  protected ZYDialog tipDialog;
  FolderPagerAdapter folderPagerAdapter;
  private FrameLayout shelfContainer;
  private FrameLayout bookCityContainer;
  private BottomRelativeLayout bottomLayout;
  private LinearLayout folderContainer;
  private LinearLayout editBarLayout;
  private LinearLayout folderNameContainer;
  private LinearLayout emptyLayout;
  private RelativeLayout contentLayout;
  private long animDuration = 250L;
  private long animDuration2 = 150L;
  public ShelfMode shelfMode = ShelfMode.Normal;
  private boolean isAnimating3 = false;
  private ArrayList<MenuItem> mMenuItems = null;

  interface ShelfAnimationListener {
    void onStart();

    void onEnd();
  }

  public enum ShelfMode {
    Normal,
    Edit_Normal,
    Eidt_Drag;

    ShelfMode() {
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
   * Returns the book class shared by all selected books, or null when they differ.
   * All folder-type classes count as one class.
   */
  private String getSelectedBooksClass() {
    // The result is null for an empty selection, and also as soon as two selected books disagree.
    Collection<BookShelfItem> books = BookShelfModeManager.getInstance().getSelectedBooks().values();
    String tempBookClass = null;
    for (BookShelfItem holder : books) {
      // The first book's class becomes the reference that all the others are compared with.
      if (tempBookClass == null) {
        tempBookClass = holder.bookClass;
        continue;
      }
      // Any folder-type class matches any other folder-type class, so a selection made only of
      // folders still yields a class, namely the first one's.
      if (DBAdapter.isFolderTypeBookShelf(tempBookClass)) {
        if (DBAdapter.isFolderTypeBookShelf(holder.bookClass)) {
          continue;
        }
        tempBookClass = null;
      } else if (DBAdapter.isFolderTypeBookShelf(holder.bookClass)) {
        tempBookClass = null;
      } else {
        // tempBookClass is non-null here, so a null bookClass on the later item just compares
        // unequal.
        if (tempBookClass.equals(holder.bookClass)) {
          continue;
        }
        tempBookClass = null;
      }
      // Stop at the first mismatch. Without the break, the now-null tempBookClass would take the
      // next book's class. For A, B, A that would give A instead of null.
      break;
    }
    return tempBookClass;
  }

  private void showFolderOnlyLayout(final boolean showShelfFolder, final int folderCount) {
    ensureBlurView();
    // This is reset before the animation starts. The add-folder dialog at the end then opens only
    // if nothing has set this flag in the meantime.
    isFolderShowing = false;
    folderOnlyLayout.setVisibility(View.VISIBLE);
    mMaskView.setVisibility(View.VISIBLE);
    // The blur source is captured after the overlay and mask are made visible, and before the
    // blurred image is shown.
    captureBlurBackground();
    setBlurVisible(true);
    AnimUtil.fadeView(mMaskView, 0, 1, animDuration, false, null);
    AnimUtil.fadeView(backgroundImage, 0, 1, animDuration, false, null);
    // Offsets are fractions of contentLayout's own size, and the listener runs against that view's
    // animation.
    AnimUtil.scaleView(contentLayout, Animation.RELATIVE_TO_SELF, 0F,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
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
          public void onAnimationStart(Animation animation) {
            updateFolderOnlySelectedTitle(BookShelfModeManager.getInstance().getSelectedCount());
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // The dialog offers to create a folder only when none exist, no shelf folder was
            // requested, and no hide is in progress. folderShowing is true only while
            // hideFolderOnlyLayout animates.
            if (folderCount == 0 && !showShelfFolder && !folderShowing && !isFolderShowing) {
              showAddFolderDialog(getActivity());
            }
          }
        });
  }

  @SuppressLint("InflateParams")
  private void initFolderView() {
    ensureBlurView();
    // Without an activity nothing is inflated, and the folder fields keep whatever they held
    // before.
    if (getActivity() != null) {
      ViewGroup dialogParent = dialogParentProvider == null ? null : dialogParentProvider.getContainer();
      // The provider's container is used when one is set. Otherwise the frame goes straight into
      // the window's decor view.
      if (dialogParent == null) {
        dialogParent = (ViewGroup) getActivity().getWindow().getDecorView();
      }
      // Inflated with no parent, because it is attached to dialogParent only at the end, after all
      // setup.
      mShelfFrame = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext())
          .inflate(R.layout.bookshelf_folder_layout, null);
      mShelfFrame.setClipToPadding(false);
      editModeText = (TextView) mShelfFrame.findViewById(R.id.tv_folder_select_all);
      editModeText.setOnClickListener(mToolbarClickListener);

      editModeText.setTextColor(ColorStateList.valueOf(
          getResources().getColor(R.color.white_selector)));
      folderNameText = (TextView) mShelfFrame.findViewById(R.id.tv_folder_name);
      folderNameText.setOnClickListener(mToolbarClickListener);
      folderNameEdit = (EditText) mShelfFrame.findViewById(R.id.etv_folder_name);
      folderNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
      folderNameContainer = (LinearLayout) mShelfFrame.findViewById(R.id.ll_folder_name);
      folderNameIcon = mShelfFrame.findViewById(R.id.iv_folder_name);
      mShelfFrame.setmIClickShadowAreaListener(mDragListener);
      folderSelectedCountText = (TextView) mShelfFrame.findViewById(R.id.title_selected_books);
      // Matches the edit bar's height, so the folder title lines up with the shelf's edit bar.
      folderSelectedCountText.setLayoutParams(new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
      // Under a transparent status bar, the top padding grows by the status bar height so the
      // title text is not drawn beneath it.
      if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
        folderSelectedCountText.setPadding(folderSelectedCountText.getPaddingLeft(),
            Util.getStatusBarHeight(),
            folderSelectedCountText.getPaddingRight(),
            folderSelectedCountText.getPaddingBottom());
      }
      folderContainer = (LinearLayout) mShelfFrame.findViewById(R.id.bookshelf_folder_ll);
      // Must come after folderContainer is looked up. Before that it does nothing.
      updateFolderLayoutParams();
      dialogParent.addView(mShelfFrame);
      updateFolderSelectedTitle(BookShelfModeManager.getInstance().getSelectedCount());
    }
  }

  private void updateFolderLayoutParams() {
    if (folderContainer != null) {
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
          Gravity.BOTTOM);
      // The panel is anchored to the bottom. The top margin caps its height: 60dp in multi-window
      // mode, otherwise 120dp.
      lp.topMargin = Util.dipToPixel(APP.getAppContext(), APP.isInMultiWindowMode ? 60 : 120);
      folderContainer.setLayoutParams(lp);
    }
  }

  /**
   * Requires initFolderView to have run, since mShelfFrame, folderBackdrop and folderContainer are
   * used without null checks.
   */
  private void showFolderContent() {

    mShelfFrame.setVisibility(View.VISIBLE);
    folderBackdrop.setVisibility(View.VISIBLE);
    captureBlurBackground();
    setBlurVisible(true);
    AnimUtil.fadeView(folderBackdrop, 0, 1, animDuration, false, null);
    AnimUtil.fadeView(backgroundImage, 0, 1, animDuration, false, null);
    AnimUtil.scaleView(folderContainer, Animation.RELATIVE_TO_SELF, 0F,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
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
          public void onAnimationStart(Animation animation) {
            updateSelectAllText();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // The current page's grid is found by a view id equal to the pager's current index. If
            // no such view exists, the listeners are simply not attached.
            ViewGridFolder bookGrid = (ViewGridFolder) folderViewPager
                .findViewById(folderViewPager.getCurrentItem());
            if (bookGrid != null) {
              bookGrid.setBookShelfFragment(BookShelfFragment.this);
              bookGrid.setiNotifyListener(mClassNameListener);
              bookGrid.setIDismissFolderLitener(mDragEndListener);
              bookGrid.setmILongClickListener(mLongClickListener);
              bookGrid.setOnBookItemClickListener(mBookClickListener);
              // Only Edit_Normal puts the grid in edit mode; any other shelf mode leaves it off.
              bookGrid.setEditMode(BookShelfModeManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal);
              FolderAdapter folderAdapter = (FolderAdapter) bookGrid.getAdapter();
              folderAdapter.setItemSelectListener(itemSelectListener);
            }
          }
        });
    // Called both now and at animation start, so the label is right even before the first
    // animation frame.
    updateSelectAllText();
  }

  private void startFolderNameEdit() {
    // Renaming is ignored while a folder dialog is showing.
    if(!isFolderDialogShowing()) {
      String text = folderNameText.getText().toString();
      folderNameEdit.setText(text);
      editModeText.setVisibility(View.GONE);
      folderNameText.setVisibility(View.INVISIBLE);
      folderNameContainer.setVisibility(View.VISIBLE);
      AnimUtil.fadeView(folderNameContainer, 0, 1, 1, 1,
          200, true, new Animation.AnimationListener() {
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
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // Focus, text limits and selection are applied on a later message, after the fade-in
              // has ended.
              folderNameEdit.post(new Runnable() {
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
                  // While renaming, taps on the folder panel go to the toolbar click listener.
                  folderContainer.setOnClickListener(mToolbarClickListener);
                  folderNameEdit.setFocusableInTouchMode(true);
                  folderNameEdit.requestFocus();
                  String text = folderNameEdit.getText() == null ? "" : folderNameEdit.getText().toString();
                  // Names are capped at 10 characters. A 14-character name keeps its first 10
                  // before the input limit is installed, so the existing text already fits.
                  if (text.length() > 10) {
                    folderNameEdit.setText(text.substring(0, 10));
                  }
                  // Any failure while limiting or selecting is only printed. The highlight colour
                  // and keyboard request below still run.
                  try {
                    Util.limitInputLength(folderNameEdit, 10);
                    folderNameEdit.setSelection(folderNameEdit.getText().length());
                    // The whole name is selected, so typing replaces it.
                    folderNameEdit.selectAll();
                  } catch (Throwable e) {
                    e.printStackTrace();
                  }
                  folderNameEdit.setHighlightColor(ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
                  // The keyboard is requested one message later, after the focus request above.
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
                      UiUtil.requestVirtualKeyboard(getActivity(), folderNameEdit);
                    }
                  });
                }
              });

            }
          });
    }
  }

  private void hideBottomLayout(final ShelfAnimationListener listener,
      final boolean isJustHide) {
    // When the bar is not shown there is nothing to animate, and the shelf is refreshed directly
    // instead.
    if (bottomLayout != null && bottomLayout.isShown()) {
      // Only this bar's own animation sets isAnimating3, from start to end. A second hide during
      // that window is dropped, so its listener is never used.
      if (isAnimating3) {
        return;
      }
      AnimUtil.scaleView(bottomLayout, Animation.RELATIVE_TO_SELF, 0F,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 1.0f, animDuration2, new Animation.AnimationListener() {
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
            public void onAnimationStart(Animation animation) {
              isAnimating3 = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              isAnimating3 = false;
              // Visibility changes and mode switching happen on a later message, not inside the
              // animation callback.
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
                  // With isJustHide the bar stays in the layout as INVISIBLE. Otherwise the shelf
                  // returns to normal mode with the caller's listener.
                  if (isJustHide) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                  } else {
                    enterNormalMode(listener);
                  }
                }
              });
            }
          });
    } else {
      refreshShelf();
    }
  }

  private void hideBars(final ShelfAnimationListener listener, final boolean isJustHide) {
    // The edit bar is handled first, then the bottom bar. Each refreshes the shelf on its own if
    // it is not shown.
    hideEditBar(listener, isJustHide);
    hideBottomLayout(listener, isJustHide);
  }

  private void hideEditBar(final ShelfAnimationListener listener,
      final boolean isJustHide) {
    if (editBarLayout != null  && editBarLayout.isShown()) {
      // This checks the flag that the bottom bar's animation sets. A hide issued while the bottom
      // bar is sliding out is ignored here too.
      if (isAnimating3) {
        return;
      }
      AnimUtil.scaleView(editBarLayout, Animation.RELATIVE_TO_SELF, 0F,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, -1.0f, animDuration2, new Animation.AnimationListener() {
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
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
                  // With isJustHide only visibility changes. Otherwise the bar is detached and its
                  // references dropped, so the next edit session must build a new bar and menu.
                  if (isJustHide) {
                    editBarLayout.setVisibility(View.INVISIBLE);
                  } else {
                    BookSHUtil.remove(editBarLayout);
                    mMenuItems = null;
                    editBarLayout = null;
                    titleBar = null;
                  }
                }
              });
            }
          });

      // The book city view fades only while it is still a child of the shelf container.
      if (bookCityContainer != null && bookCityContainer.getParent() == shelfContainer) {
        AnimUtil.fadeView(bookCityContainer, 0, 1, animDuration2, true, null);
      }

      if (decorationView != null) {
        decorationView.setVisibility(View.VISIBLE);
      }
    } else {
      refreshShelf();
    }
  }

  private void hideFolderOnlyLayout(final boolean isForbidNotify,
      final ShelfAnimationListener listener) {
    // When the layout is not shown nothing happens, and listener.onEnd is never called.
    if (folderOnlyLayout != null && folderOnlyLayout.isShown()) {
      mMaskView.setVisibility(View.INVISIBLE);
      AnimUtil.fadeView(mMaskView, 1, 0, animDuration, false, null);
      AnimUtil.scaleView(contentLayout, Animation.RELATIVE_TO_SELF, 0F,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new Animation.AnimationListener() {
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
            public void onAnimationStart(Animation animation) {
              // folderShowing is true only while this hide animation runs. That stops
              // showFolderOnlyLayout's end handler from opening the add-folder dialog.
              folderShowing = true;
              setBlurVisible(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              folderShowing = false;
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
                  // The layout is hidden and detached on a later message. The caller is told only
                  // after that.
                  folderOnlyLayout.setVisibility(View.INVISIBLE);
                  BookSHUtil.remove(folderOnlyLayout);
                  if (listener != null) {
                    listener.onEnd();
                  }
                }
              });
            }
          });
    }
  }

  private void removeMenuContainer() {
    if (emptyLayout != null) {
      BookSHUtil.remove(emptyLayout);
      // Cleared after removal, so repeated calls do nothing.
      emptyLayout = null;
    }
  }

  private void removeShelfFrame() {
    if (mShelfFrame != null) {
      BookSHUtil.remove(mShelfFrame);
      // Nulling the reference makes cancelBookDragAnimated return early until the frame is
      // inflated again.
      mShelfFrame = null;
    }
  }

  private void cancelBookDrag(BookShelfItem bookHolder, BookDragView bookDragView) {
    // A cancelled drag always removes the folder frame once the close animation ends.
    cancelBookDragAnimated(bookHolder, bookDragView, true);
  }

  private void cancelBookDragAnimated(final BookShelfItem bookHolder, final BookDragView bookDragView,
      final boolean removeFolderView) {
    // Only an open folder frame is animated closed. Otherwise the call does nothing.
    if (mShelfFrame == null || mShelfFrame.getVisibility() != View.VISIBLE) {
      return;
    }
    hideSearchBar();
    folderBackdrop.setVisibility(View.INVISIBLE);

    // The dragged book is handed back before the closing animation starts.
    moveToFolder(bookHolder, bookDragView);
    AnimUtil.fadeView(folderBackdrop, 1, 0, animDuration, false, null);
    AnimUtil.scaleView(folderContainer, Animation.RELATIVE_TO_SELF, 0F,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new Animation.AnimationListener() {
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
          public void onAnimationStart(Animation animation) {
            // isEditing stays true for the length of the close animation, and the fragment's
            // shelfMode is pushed into the shared mode manager.
            isEditing = true;
            BookShelfModeManager.getInstance().setShelfMode(shelfMode);
            setBlurVisible(false);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            mShelfFrame.setVisibility(View.INVISIBLE);
            isEditing = false;
            // Runs only after the book has been moved. The emptiness check then sees the folder's
            // final contents.
            deleteFolderIfEmpty(bookHolder);

            refreshShelfUi();

            // When false, the frame stays attached but INVISIBLE, so it can be shown again without
            // inflating it anew.
            if (removeFolderView) {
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
                  removeShelfFrame();
                }
              });
            }
          }
        });
  }
}

/*
 * A pop-up reading menu for the comic reader: a title bar with back, more, download and gift
 * buttons, a chapter seek bar with previous and next chapter buttons, a grid of menu items, a
 * floating jump-progress panel and an optional add-to-bookshelf button. Callers set the menu
 * items, column count, progress range and listeners first, then call build, which reads those
 * fields once to create and wire every view. Title-bar taps go to ListenerMenuBar with an integer
 * tag, and grid taps go to IWindowMenu with the MenuItem. The enter and close animations share the
 * mIsAnimating guard, and the enter animation's end triggers the gift-button wiggle.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.extension.view.listener.ViewClickListener;
import com.torbedor.iReader.ui.view.widget.CustomGridLayout;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Builds all of its views in build rather than in a constructor, so the setters below only take
 * effect if they are called before build.
 */
@SuppressLint("ViewConstructor")
public class WindowCartoonRead extends WindowBase {
    private ListenerMenuBar mListenerMenuBar;
    private ImageView mBackView;
    private ImageView mMoreView;
    private PopupWindow mDownloadGuidePopup;
    private PopupWindow mTipPopup;
    private GuideHelper mGuideHelper;
    /*********
     * 头部Menu
     *********/
    private View mMoreRedPoint;
    /**
     * Set when an enter or close animation starts, so a repeated call during that animation
     * returns at once; the slide-in end callback clears it.
     */
    private boolean mIsAnimating = false;
    private boolean mIsNightMode;
    /**
     * Kept from the night/day grid item made in createMenuItemView, so setNightCheck can switch
     * its icon and text in place. Null until build has created that item.
     */
    private ImageView_TH mNightImageView;
    private TextView mNightTextView;
    private ListenerBright mListenerBright;
    private int mColumnCount;// 菜单列数
    private ArrayList<MenuItem> mMenuItems; // 菜单项
    private IWindowMenu mWindowMenu;// 点击回调
    /**
     * A second, disabled seek bar whose thumb build replaces with a transparent ColorDrawable, so
     * it shows only a track.
     */
    private SeekBar mDisableSeekBar;
    private Line_SeekBar mSeekBar;
    private ImageView mJumpResetButton;
    private TextView mNextChapView, mPreChapView;
    private TextView mChapNameView;
    private TextView mCurrPageView;
    private ListenerSeekBtnClick mListenerSeekBtnClick;
    private ViewClickListener mViewClickListener;
    /**
     * Holds the listener given to setOnClickListener; build and setReadJumpRemind attach it to the
     * previous-chapter, next-chapter and reset buttons, which tell them apart by the tags "Pre",
     * "Next" and "Reset".
     */
    private View.OnClickListener mBottomClickListener;
    private ListenerSeek mListenerSeek;
    // 快进快退
    private NightShadowLinearLayout mReadJumpRemindLayout;
    /**
     * Fade-in for the jump panel, created anew in onEnterAnimation and started by
     * setRemindVisible.
     */
    private AlphaAnimation mRemindAlphaAnimation;
    private PlayTrendsView mPlayTrendsView;
    private ImageView mDownloadView;
    private ImageView mGiftView;
    /*********
     * 头部Menu end
     *********/
    private ObjectAnimator mGiftAnimator;
    private UIPointFrameLayout mDownloadNumPoint;
    // header中的小红点
    private WindowMenu_Bar.IRedPointListener mRedPointListener;
    private PlayTrendsView.AudioShowClickListener mAudioShowClickListener;

    /***** 以下用来设置进度条 *****/
    protected int mMaxValue;
    /**
     * mMaxValue, mMinValue and mCurProgress hold the caller's values times 100, for example a
     * chapter range of 1 to 30 is stored as 100 to 3000.
     */
    protected int mMinValue;
    // 乘法倍数
    protected int mMuilt = 1;
    /**
     * -1 until initWindowReadProgress or setProgressParam gives a real position.
     */
    protected int mCurProgress = -1;
    /***** 以上用来设置进度条 *****/

    public final int MAX_PROGRESS_PERCENT = 100;
    private boolean mIsAddBookShelfVisible;// 是否显示加入书架
    /**
     * Created in build only when mIsAddBookShelfVisible is true, and set back to null once its
     * slide-out animation ends after a tap.
     */
    private ImageView mAddBookshelfView;

    // 目录菜单项上的小红点数目
    public int cataPointCount = 0;
    private ImageView mDanmuImageView;
    private TextView mDanmuTextView;
    /**
     * When true, the bookshelf button sits 40 dp below the header instead of 60 dp, and build
     * widens the bottom view's right padding by AppFlags.rightPaddingOffset.
     */
    private boolean mNeedAdjustPadding = false;

    /***** 以下for 送礼物引导动画 *****/
    protected boolean mIsGiftSwitchOn;
    protected String mBookId;
    /***** 以上for 送礼物引导动画 *****/

    private View.OnClickListener mTitleBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view using this listener must carry an Integer tag (33 back, 36 more, 34
            // download, 38 gift, 18 add to bookshelf); a missing or non-Integer tag makes this
            // cast throw.
            int tag = (Integer) v.getTag();
            // The y passed on is the top of the title bar's content, below its top padding, so the
            // listener can place anything it shows under the bar.
            int y = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            if (mListenerMenuBar != null) {
                mListenerMenuBar.onMenuBar(getId(), tag, 0, y);
            }
            // Tag 18 is the add-to-bookshelf button: after notifying the listener, it slides the
            // button out and then detaches it.
            if (tag == 18) {
                if (mAddBookshelfView != null) {
                    Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                    // Fill-after keeps the button at its off-screen end position until it is
                    // removed, so it does not flash back for a frame.
                    slideOut.setFillAfter(true);
                    slideOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The removal is posted to the application handler so that it runs
                            // after the animation callback returns rather than while the view is
                            // still inside its own animation pass.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BookSHUtil.removeView(mAddBookshelfView);
                                    mAddBookshelfView = null;
                                }
                            });
                        }
                    });
                    mAddBookshelfView.startAnimation(slideOut);
                }
            }
        }
    };
    /**
     * Each grid item carries its MenuItem as its tag (set in createMenuItemView), which is handed
     * to IWindowMenu together with the tapped view.
     */
    private View.OnClickListener mMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem item = (MenuItem) v.getTag();
            if (mWindowMenu != null) {
                mWindowMenu.onClickItem(item, v);
            }
        }
    };
    private Activity mActivity;

    /**
     * All constructors keep the activity; only the three-argument form taking a book id sets
     * mBookId and the gift switch, which otherwise stay null and false.
     */
    public WindowCartoonRead(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        this.mActivity = activity;
    }

    public WindowCartoonRead(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.mActivity = activity;
    }

    /**
     * A null or empty bookId makes playGiftAnimation do nothing, and isGiftSwitchOn decides in
     * build whether the gift button is removed from the title bar.
     */
    public WindowCartoonRead(Activity activity, String bookId, boolean isGiftSwitchOn) {
        super(activity);
        this.mActivity = activity;
        mIsGiftSwitchOn = isGiftSwitchOn;
        mBookId = bookId;
    }

    public void setAddBkVisible(boolean visible) {
        mIsAddBookShelfVisible = visible;
    }

    public void setIWindowMenu(IWindowMenu i) {
        mWindowMenu = i;
    }

    public void setMenus(ArrayList<MenuItem> demo) {
        mMenuItems = demo;
    }

    public void setCol(int col) {
        mColumnCount = col;
    }

    /**
     * Requires setMenus and a non-zero setCol first: a null list throws here, and a column count
     * of zero makes the row division below throw ArithmeticException.
     */
    @Override
    @SuppressLint("InflateParams")
    public void build(int flags) {
        enableAnimation();
        super.build(flags);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p1.weight = 1;
        // The weight and fixed height are set on p1, but p1 is not passed to any view in this
        // method.
        p1.height = (int) getResources().getDimension(R.dimen.menu_setting_lineitem_height_75);

        int count = mMenuItems.size();
        // Rows are rounded up: 7 items in 4 columns give 7 / 4 = 1, and since 7 % 4 is 3, rows
        // becomes 2.
        int rows = mMenuItems.size() / mColumnCount;
        rows = mMenuItems.size() % mColumnCount == 0 ? rows : rows + 1;

        /****章节调节条 ****/
        ViewGroup bottomReadJump = (ViewGroup) mInflater.inflate(R.layout.cartoon_pop_adjust_view, null);
        mSeekBar = (Line_SeekBar) bottomReadJump.findViewById(R.id.read_jump_group_id);

        // The left and right step buttons move the seek bar by -mMuilt and +mMuilt, so
        // initWindowReadProgress must run before build for a step other than 1.
        Aliquot aliquot_L = new Aliquot(0, 0, 1);
        Aliquot aliquot_R = new Aliquot(0, 0, 0);
        aliquot_L.mAliquotValue = -mMuilt;
        aliquot_R.mAliquotValue = mMuilt;

        mDisableSeekBar = (SeekBar) bottomReadJump.findViewById(R.id.disable_skbProgress);

        // Uses the range stored by initWindowReadProgress; if none was given, max and min are 0
        // and progress is -1.
        mSeekBar.setAliquots(mMaxValue, mMinValue, mCurProgress, aliquot_L, aliquot_R, true);
        mDisableSeekBar.setThumb(new ColorDrawable(0));
        mDisableSeekBar.setEnabled(false);
        mSeekBar.setListenerSeek(mListenerSeek);
        mSeekBar.setListenerBtnSeek(mListenerSeekBtnClick);

        mNextChapView = (TextView) bottomReadJump.findViewById(R.id.read_next_Chap);
        mPreChapView = (TextView) bottomReadJump.findViewById(R.id.read_pre_Chap);
        mNextChapView.setOnClickListener(mBottomClickListener);
        mPreChapView.setOnClickListener(mBottomClickListener);
        // The shared bottom click listener tells the two chapter buttons apart by these string
        // tags.
        mPreChapView.setTag("Pre");
        mNextChapView.setTag("Next");
        Util.setContentDesc(mPreChapView, "pre_chapter_button");
        Util.setContentDesc(mNextChapView, "next_chapter_button");

        // The seek strip goes in bottom slot 0 and the item grid in slot 1, so the seek bar sits
        // above the grid.
        addButtom(bottomReadJump, 0);
        CustomGridLayout group = new CustomGridLayout(APP.getAppContext());
        group.setColumnNumber(mColumnCount);
        group.setPadding(0, 0, 0, Util.dipToPixel(APP.getAppContext(), 17));
        for (int row = 0; row < rows; row++) {
            // Fills row by row; on the last row, indices at or beyond count are skipped, so a
            // partial row holds only the remaining items.
            for (int i = row * mColumnCount; i < (row + 1) * mColumnCount; i++) {
                if (i < count) {
                    View view = createMenuItemView(mMenuItems.get(i));
                    // The view id is the item's index in mMenuItems, not MenuItem.mId.
                    view.setId(i);
                    view.setOnClickListener(mMenuItemClickListener);
                    group.addView(view);
                }
            }
        }
        addButtom(group, 1);
        ViewGroup mTopBar = (ViewGroup) mInflater.inflate(R.layout.cartoon_read_menu_head, null);

        mBackView = (ImageView) mTopBar.findViewById(R.id.read_back);
        mMoreView = (ImageView) mTopBar.findViewById(R.id.read_more);

        mMoreRedPoint = mTopBar.findViewById(R.id.redpoint_more);
        if (mRedPointListener != null) {
        }

        mDownloadView = (ImageView) mTopBar.findViewById(R.id.menu_head_item_download);
        mDownloadNumPoint = (UIPointFrameLayout) mTopBar.findViewById(R.id.point_down_num);
        mPlayTrendsView = (PlayTrendsView) mTopBar.findViewById(R.id.audio_playentry_read_cartoon);
        mGiftView = (ImageView) mTopBar.findViewById(R.id.menu_head_item_gift);

        initHeadExtras();
        mBackView.setOnClickListener(mTitleBarClickListener);
        mMoreView.setOnClickListener(mTitleBarClickListener);
        mDownloadView.setOnClickListener(mTitleBarClickListener);
        mGiftView.setOnClickListener(mTitleBarClickListener);
        // These integer tags are what mTitleBarClickListener casts and forwards to
        // ListenerMenuBar.onMenuBar.
        mBackView.setTag(33);
        mMoreView.setTag(36);
        mDownloadView.setTag(34);
        mGiftView.setTag(38);
        addTitleBar(mTopBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        /************************** 快进快退两个键 ***********************************************/
        mReadJumpRemindLayout = (NightShadowLinearLayout) inflate(getContext(), R.layout.read_jump_remind, null);
        mReadJumpRemindLayout.setRxRy(Util.dipToPixel(getResources(), 6), Util.dipToPixel(getResources(), 6));
        mReadJumpRemindLayout.setVisibility(GONE);

        ImageView readJumpReset = (ImageView) mReadJumpRemindLayout.findViewById(R.id.read_jump_reset);
        TextView currJumpText = (TextView) mReadJumpRemindLayout.findViewById(R.id.read_chap_currJump);
        TextView chapNameText = (TextView) mReadJumpRemindLayout.findViewById(R.id.read_chap_Name);
        // Binds the reset button, chapter-name text and page text of the jump panel, so
        // setChapName and setPagePercent only work after build.
        setReadJumpRemind(mReadJumpRemindLayout, readJumpReset, chapNameText, currJumpText);
        RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 58));
        paras.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paras.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paras.leftMargin = Util.dipToPixel2(20);
        paras.rightMargin = paras.leftMargin;

        // The panel floats 138 dp above the bottom; in immersive mode the navigation bar height is
        // added so the panel stays clear of that bar.
        int bottom_height_offset = Util.dipToPixel(getContext(), 138);
        if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
            // 沉浸式时加上导航栏的高度
            bottom_height_offset += DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
        }
        paras.bottomMargin = bottom_height_offset;
        addView(mReadJumpRemindLayout, paras);
        /************************** 快进快退两个键 end***********************************************/

        /****** 加入书架按钮 ******/
        if (mIsAddBookShelfVisible) {
            // The button's top margin is the header height plus 40 or 60 dp, the same sum
            // updateIvAddBookshelf uses later.
            mAddBookshelfView = new ImageView(getContext());
            mAddBookshelfView.setImageDrawable(getAddBookshelfDrawable());
            RelativeLayout.LayoutParams paramsAdd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsAdd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int dp = mNeedAdjustPadding ? Util.dipToPixel2(getContext(), 40) : Util.dipToPixel2(getContext(), 60);
            int topMargin = getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
            paramsAdd.topMargin = topMargin + dp;
            mAddBookshelfView.setLayoutParams(paramsAdd);
            mAddBookshelfView.setOnClickListener(mTitleBarClickListener);
            mAddBookshelfView.setTag(18);
            addView(mAddBookshelfView, paramsAdd);
        }
        /****** 加入书架按钮 end ******/

        if (mNeedAdjustPadding && getBottomView() != null) {
            // The right padding grows each time this runs, so it relies on build being called once
            // per window.
            getBottomView().setPadding(getBottomView().getPaddingLeft(), getBottomView().getPaddingTop(), getBottomView().getPaddingRight() + AppFlags.rightPaddingOffset, getBottomView().getPaddingBottom());
        }

        // With the switch off, the gift button is removed from the title bar's row, which build
        // has already attached. With the switch on it stays in the row but starts hidden.
        if (!mIsGiftSwitchOn) {
            mGiftView.setVisibility(GONE);
            View view = findViewById(R.id.ll_menu_bar);
            ((LinearLayout) view).removeView(mGiftView);
        } else {
            mGiftView.setVisibility(GONE);
        }

    }

    /**
     * True only after something has made the gift button visible, since build leaves it GONE in
     * both branches.
     */
    public boolean isGiftShown() {
        return mGiftView != null && mGiftView.getVisibility() == VISIBLE;
    }

    /**
     * Wiggles the gift button only for a known book, a button that is not GONE, and the first
     * check of the day for that book, because checkGiftGuideShown also records the check.
     */
    private void playGiftAnimation() {
        if (!StringUtil.isEmpty(mBookId) && mGiftView.getVisibility() != GONE) {
            boolean isToday = checkGiftGuideShown(mBookId);
            if (isToday) {
                if (mGiftAnimator != null) {
                    mGiftAnimator.cancel();
                    mGiftAnimator = null;
                }
                int DP_4 = this.getResources().getDimensionPixelOffset(R.dimen.item_book_shadow_top);
                // Keyframes 0, -d, d, -d, 0 shake the button sideways and return it home; with d =
                // 4 px it moves left 4, right 4, left 4, then back, over 300 ms after a 200 ms
                // delay.
                mGiftAnimator = ObjectAnimator.ofFloat(mGiftView, "translationX", 0, -DP_4, DP_4, -DP_4, 0);
                mGiftAnimator.setDuration(300);
                mGiftAnimator.setStartDelay(200);
                mGiftAnimator.start();
            }
        }
    }

    /**
     * 存入 当天是否已经弹出引导
     * 按照书id记录，并且只保存100本书，逻辑如下：
     * 1、增加需要查看历史记录
     * （1）有则对比日期，并记录结果，并且更新当前时间
     * （2）没有，就创建记录，并且数组最多只允许存100本
     * 2、存放的string样式为 "id=时间,id=时间, ..."
     */
    private boolean checkGiftGuideShown(String id) {
        // Returns true when the guide should show now, and rewrites the stored "id=millis" list.
        // Example: a stored entry "42=<yesterday>" for id 42 is dropped and "42=<now>" is put
        // first, giving true; an entry from today is kept, giving false; an id with no entry is
        // added, giving true.
        boolean isToday = true;
        int maxIdCount = 100;

        String str = FILE.read(ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);
        List<String> idArray = new ArrayList<>();
        if (!StringUtil.isEmpty(str) && !StringUtil.isEmpty(str.trim())) {
            // An empty or blank file yields an empty list, so every id counts as not yet seen.
            idArray.addAll(Arrays.asList(str.split(",")));
        }

        for (String text : idArray) {
            String[] item = text.split("=");
            if (item.length == 2 && item[0].equals(id) && !StringUtil.isEmpty(item[1])) {
                // The stored value must be a number; a non-numeric one makes parseLong throw
                // NumberFormatException out of this method.
                isToday = isToday(Long.parseLong(item[1]));
                if (!isToday) {
                    idArray.remove(text);
                }
                // The flag is inverted here, turning "stored time is today" into "guide still due
                // today". The break also keeps the for-each loop from running on after its list
                // was changed.
                isToday = !isToday;
                break;
            }
        }

        if (isToday) {

            // When 100 or more entries exist, index 99 is dropped before the new one goes in
            // front, so the newest ids stay at the head.
            if (idArray.size() >= maxIdCount) {
                // 最多记录 maxIdCount 本书
                idArray.remove(maxIdCount - 1);
            }

            // 放在第一个。先看最新的记录
            idArray.add(0, id + "=" + System.currentTimeMillis());
        }


        // Joins the entries with commas and no trailing separator, the format parsed above, and
        // writes the result back even when nothing changed.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < idArray.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(idArray.get(i));
        }

        FILE.writeFile(sb.toString().getBytes(), ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);

        return isToday;
    }

    /**
     * 判断当前日期是否是同一天
     *
     * @param timeMillis 检测的时间
     * @return true 同一天
     */
    public boolean isToday(long timeMillis) {
        // Compares calendar dates as yyyy-MM-dd in the default time zone, so 23:59 and 00:01 of
        // the next day count as different days, while two moments on the same date match.
        Date dateNow = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String param = sdf.format(dateNow); //取出的日期字符串
        String now = sdf.format(new Date()); //当前时间日期字符串
        if (param.equals(now)) {
            return true;
        }
        return false;
    }

    public void changeDownloadNum(int num) {

    }

    public void setChapName(String chapName) {
        if (mChapNameView != null) {
            mChapNameView.setText(chapName);
        }
    }

    /**
     * Shows the page as "curr/total", for example 3 and 20 become "3/20"; this does nothing before
     * build has bound the text view.
     */
    public void setPagePercent(int curr, int total) {
        if (mCurrPageView != null) {
            mCurrPageView.setText(curr + "/" + total);
        }
    }

    public void setProgress(int curr) {
        // Applies the same ×100 scale as the stored range, so this works only after build has
        // created mSeekBar.
        mSeekBar.setProgress(curr * 100);

    }

    /**
     * Scales all three values by 100 and pushes them straight to the built seek bar, unlike
     * initWindowReadProgress, which only stores them.
     */
    public void setProgressParam(int max, int min, int curr) {
        mMaxValue = max * 100;
        mMinValue = min * 100;
        mCurProgress = curr * 100;
        mSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
    }

    /**
     * Stores the scaled range for build to use; mMuilt is kept unscaled and becomes the step size
     * of the seek bar's side buttons.
     */
    public void initWindowReadProgress(int max, int min, int curr, int muilt) {
        this.mMaxValue = max * 100;
        this.mCurProgress = curr * 100;
        this.mMuilt = muilt;
        this.mMinValue = min * 100;
    }

    /**
     * Returns null for a null item; otherwise it inflates one grid cell, setting its label, icon,
     * tag and visibility from the item.
     */
    @SuppressLint("InflateParams")
    private View createMenuItemView(MenuItem item) {
        if (item == null) {
            return null;
        }

        LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.menu_item, null);
        // Item id 1 switches to the red-dot layout only when cataPointCount is positive, so the
        // count has to be set before build.
        if (item.mId == 1) {
            if (cataPointCount > 0) {
                ll = (LinearLayout) mInflater.inflate(R.layout.menu_item_red_point, null);
                UIPointFrameLayout mPoint = (UIPointFrameLayout) ll.findViewById(R.id.menu_item_point);
                mPoint.setVisibility(View.VISIBLE);
                mPoint.setPoint(cataPointCount);
            }
        }

        TextView tv = (TextView) ll.findViewById(R.id.menu_item_text);
        ImageView_TH img = (ImageView_TH) ll.findViewById(R.id.menu_item_image);

        switch (item.mId) {
            case 1:
                Util.setContentDesc(ll, "catalogue_button");
                break;
            case 4:
                Util.setContentDesc(ll, "settings_button");
                break;
            case 14:
                // Writes the label and icon into the MenuItem itself, showing the mode a tap
                // switches to: night while in day mode, day while in night mode.
                if (!mIsNightMode) {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    item.mImageId = R.drawable.menu_night_icon;
                    Util.setContentDesc(ll, "night_mode_button");
                } else {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    item.mImageId = R.drawable.menu_day_icon;
                    Util.setContentDesc(ll, "daylight_mode_button");
                }
                mNightImageView = img;
                mNightTextView = tv;
                break;
            case 15:
                // Shows the action a tap performs: "close" while danmu is on, "open" while it is
                // off, read from the current read config.
                if (ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened()) {
                    item.mName = APP.getString(R.string.close_danmu);
                    item.mImageId = R.drawable.menu_danmu_close;
                } else {
                    item.mName = APP.getString(R.string.open_danmu);
                    item.mImageId = R.drawable.menu_danmu_open;
                }
                mDanmuImageView = img;
                mDanmuTextView = tv;
                break;
        }
        tv.setText(item.mName);
        img.setImageResource(item.mImageId);
        ll.setTag(item);
        // mVISIBLE is passed to setVisibility as is, so it has to be one of View's visibility
        // constants.
        ll.setVisibility(item.mVISIBLE);
        return ll;
    }

    /**
     * Always records the flag, so a call before build decides the night item's first label; after
     * build it also updates the cached icon, text and the parent cell's accessibility description.
     */
    public void setNightCheck(boolean check) {
        mIsNightMode = check;
        if (mNightImageView != null && mNightTextView != null) {
            ViewParent parent = mNightImageView.getParent();
            if (mIsNightMode) {
                View view = (View) parent;
                mNightImageView.setImageResource(R.drawable.menu_day_icon);
                mNightTextView.setText(R.string.menu_setting_read_mode_day);
                Util.setContentDesc(view, "daylight_mode_button");
            } else {
                View view = (View) parent;
                mNightImageView.setImageResource(R.drawable.menu_night_icon);
                mNightTextView.setText(R.string.menu_setting_read_mode_night);
                Util.setContentDesc(view, "night_mode_button");
            }
        }
    }

    /**
     * check true means danmu is on, so the cell offers "close"; nothing happens before build has
     * created the danmu item.
     */
    public void setCartoonDanmuCheck(boolean check) {
        if (mDanmuImageView != null && mDanmuTextView != null) {
            if (check) {
                mDanmuImageView.setImageResource(R.drawable.menu_danmu_close);
                mDanmuTextView.setText(R.string.close_danmu);
            } else {
                mDanmuImageView.setImageResource(R.drawable.menu_danmu_open);
                mDanmuTextView.setText(R.string.open_danmu);
            }
        }
    }

    public void setListenerBright(ListenerBright listenerBright) {
        mListenerBright = listenerBright;
    }

    /**
     * Fades in only on a change from GONE to VISIBLE, so repeated VISIBLE calls do not restart the
     * fade.
     */
    public void setRemindVisible(int visibility) {
        if (mReadJumpRemindLayout != null && (mReadJumpRemindLayout.getVisibility() == GONE) && visibility == VISIBLE) {
            mReadJumpRemindLayout.startAnimation(mRemindAlphaAnimation);
        }
        if (mReadJumpRemindLayout != null) {
            mReadJumpRemindLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onEnterAnimation() {
        // Returns early while another enter or close animation is running, so a second tap cannot
        // stack animations.
        if (mIsAnimating) {
            return;
        } else {
            mIsAnimating = true;
        }
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                Animation nightAnimation = new TranslateAnimation(0, 0, Util.dipToPixel(getContext(), 170), 0);
                nightAnimation.setInterpolator(new OvershootInterpolator(2));
                nightAnimation.setDuration(500);
                // The gift wiggle starts only after the title bar has finished sliding in, so the
                // button is already in place.
                playGiftAnimation();
            }
        });
        super.onEnterAnimation();
        onStartTitleAnimation(slideIn);
        // A fresh fade is built on each entry and the jump panel is reset to GONE, so the panel
        // fades in the first time setRemindVisible shows it.
        mRemindAlphaAnimation = new AlphaAnimation(0, 1);
        mRemindAlphaAnimation.setFillAfter(true);
        mRemindAlphaAnimation.setDuration(200);
        mReadJumpRemindLayout.setVisibility(GONE);
        if (mAddBookshelfView != null) {
            Animation slideM = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            mAddBookshelfView.startAnimation(slideM);
        }
    }

    @Override
    public void onCloseAnimation() {
        // The guide and tip popups are dismissed even if an animation is already running, so they
        // never outlive the menu.
        if (mTipPopup != null) {
            mTipPopup.dismiss();
        }
        if (mDownloadGuidePopup != null) {
            mDownloadGuidePopup.dismiss();
        }
        if (mIsAnimating) {
            return;
        } else {
            mIsAnimating = true;
        }
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        // Uses the listener inherited from WindowBase to handle the end of the title-bar
        // slide-out.
        slideOut.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(slideOut);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(200);
        // The jump panel fades out over 200 ms, and fill-after holds it transparent at the end.
        onCloseAnimation(mReadJumpRemindLayout, alphaAnim);
        if (mAddBookshelfView != null) {
            Animation slideM = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            mAddBookshelfView.startAnimation(slideM);
        }
    }

    public void setBarPadding(int height) {
        mTitleBarLayout.setPadding(0, height, 0, 0);
    }

    public void setListenerMenuBar(ListenerMenuBar ls) {
        mListenerMenuBar = ls;
    }

    public void setListenerSeek(ListenerSeek readJumpSeekListener) {
        mListenerSeek = readJumpSeekListener;
    }

    /**
     * 向底部的一些按钮设置点击事件
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Overrides View's method without calling super: the window itself gets no click handling,
        // and the listener is only stored for the bottom buttons.
        mBottomClickListener = listener;
    }

    public void setReadJumpRemind(View readJumpRemindLayout, ImageView mResetButton, TextView mChapNameTextView, TextView mCurrTextView) {
        mJumpResetButton = mResetButton;
        mChapNameView = mChapNameTextView;
        mCurrPageView = mCurrTextView;
        // The reset button is bound to whatever mBottomClickListener holds at this moment, so
        // setOnClickListener must be called before build.
        mJumpResetButton.setTag("Reset");
        mJumpResetButton.setOnClickListener(mBottomClickListener);
    }

    /**
     * Measures the popup with unspecified size before showing it, so its wrap-content width and
     * height are known when it is positioned under the download icon.
     */
    @SuppressLint("RtlHardcoded")
    private void showDownloadGuide() {
        View view = inflate(getContext(), R.layout.cartoon_menu_download_guide_layout, null);
        mDownloadGuidePopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gives the focusable popup a background so it can be closed by touches outside it.
        mDownloadGuidePopup.setBackgroundDrawable(new BitmapDrawable());
        view.measure(0, 0);
        int mViewWidth = view.getMeasuredWidth();
        int mViewHeight = view.getMeasuredHeight();
        int[] location = new int[2];
        mDownloadView.measure(0, 0);
        mDownloadView.getLocationInWindow(location);
        final int mDownloadViewWidth = mDownloadView.getWidth();

        mDownloadGuidePopup.setClippingEnabled(true);
        mDownloadGuidePopup.setFocusable(true);
        mDownloadGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mTipPopup != null) {
                    mTipPopup.dismiss();
                }
                if (mDownloadGuidePopup != null) {
                    mDownloadGuidePopup.dismiss();
                }
            }
        });
        // Places the popup so that the point 330/500 of its width sits under the icon's center: an
        // icon at x 900 and 60 px wide with a 500 px popup gives 900 + 30 - 330 = 600. The top
        // edge is 10 dp above the icon's bottom.
        mDownloadGuidePopup.showAtLocation(mDownloadView, Gravity.LEFT | Gravity.TOP, location[0] + mDownloadViewWidth / 2 - mViewWidth * 330 / 500, location[1] + mDownloadView.getHeight() - Util.dipToPixel(APP.getAppContext(), 10));
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        mRedPointListener = listener;
    }

    /**
     * 初始化头部里面额外的view
     */
    private void initHeadExtras() {

    }


    public void setAudioShowClickListener(PlayTrendsView.AudioShowClickListener listener) {
        mAudioShowClickListener = listener;
    }

    /**
     * 获取加入书架Icon，根据白昼和黑夜的状态返回对应的资源图标
     */
    private Drawable getAddBookshelfDrawable() {
        // Picks the night or day icon from the general config's night flag on each call, so
        // refreshWhenNightChanged can swap it.
        Drawable drawable;
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            drawable = getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night);
        } else {
            drawable = getResources().getDrawable(R.drawable.menu_add_to_bookshelf);
        }
        return drawable;
    }

    /**
     * Only visible parts are refreshed: the panel and bar children are redrawn, and the bookshelf
     * icon is chosen again for the new mode.
     */
    public void refreshWhenNightChanged() {
        if (mReadJumpRemindLayout != null && mReadJumpRemindLayout.getVisibility() == VISIBLE) {
            mReadJumpRemindLayout.invalidate();
        }
        if (mAddBookshelfView != null && mAddBookshelfView.getVisibility() == VISIBLE) {
            mAddBookshelfView.setImageDrawable(getAddBookshelfDrawable());
        }

        if (mTitleBarLayout != null) {
            if (mTitleBarLayout.getVisibility() == VISIBLE) {
                int n = mTitleBarLayout.getChildCount();

                for (int i = 0; i < n; i++) {
                    View child = mTitleBarLayout.getChildAt(i);
                    child.invalidate();
                }
            }
        }

        if (mButtomLayout != null) {
            if (mButtomLayout.getVisibility() == VISIBLE) {
                int n = mButtomLayout.getChildCount();

                for (int i = 0; i < n; i++) {
                    View child = mButtomLayout.getChildAt(i);
                    child.invalidate();
                }
            }
        }

    }

    public void setNeedAdjustPadding(boolean needAdjustPadding) {
        mNeedAdjustPadding = needAdjustPadding;
    }

    /**
     * 防止多次调用造成没必要的重新布局
     */
    public void updateIvAddBookshelf() {
        // Recomputes the top margin with the same 40 or 60 dp rule as build and sets new layout
        // params only if the margin differs.
        if (mAddBookshelfView != null) {
            RelativeLayout.LayoutParams paramsAdd = (RelativeLayout.LayoutParams) mAddBookshelfView.getLayoutParams();
            if (paramsAdd != null) {
                int dp = mNeedAdjustPadding ? Util.dipToPixel2(getContext(), 40) : Util.dipToPixel2(getContext(), 60);
                int topMargin = dp + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
                if (paramsAdd.topMargin != topMargin) {
                    paramsAdd.topMargin = topMargin;
                    mAddBookshelfView.setLayoutParams(paramsAdd);
                }
            }
        }
    }

    /**
     * Only the background changes, showing the enabled or disabled look; the button keeps its
     * click listener either way.
     */
    public void setResetButtonStatus(boolean isClickable) {
        if (mJumpResetButton != null) {
            if (isClickable) {
                mJumpResetButton.setBackgroundResource(R.drawable.menu_read_seek_back);
            } else {
                mJumpResetButton.setBackgroundResource(R.drawable.menu_read_seek_back2);
            }
        }
    }


    /**
     * 菜单开启或关闭时的回调
     */
    public interface MenuOpenCloseListener {
        /**
         * No code in this class calls menuOpen or menuClose.
         */
        void menuOpen();

        void menuClose();
    }


}

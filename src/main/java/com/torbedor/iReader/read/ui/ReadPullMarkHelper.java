/*
 * Drives the reading screen's vertical pull gesture: as the finger moves, the page view shifts
 * with damping and two hint panels follow it. One panel above the page adds or removes a bookmark,
 * and one below it leaves the book. The activity calls onPullMove for each movement delta and
 * onPullRelease when the finger lifts. A release past the lower threshold finishes the activity, a
 * release past the upper threshold toggles the current page's bookmarks, and any other release
 * animates everything back to zero. A busy flag on the HighLighter is set during a downward pull
 * and cleared after the snap back, and the hint labels' text records which state was last shown.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import animation.AnimationUtil;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.ReadCloseAnimView;

import java.util.ArrayList;

import cloud.BookMarkManager;
import cloud.BookUniqueHelper;

@TargetApi(14)
public class ReadPullMarkHelper {

    /**
     * Pull thresholds in pixels, converted once from dp when the class loads: upward pulls past
     * BACK_RELEASE_DISTANCE (60dp) leave the book, downward pulls past MARK_RELEASE_DISTANCE
     * (30dp) toggle a bookmark, and the close animation plays only over the upward range from 36dp
     * to 60dp.
     */
    public static final float BACK_ANIM_START_OFFSET = Util.dipToPixel3(APP.getAppContext(), 36.0F);
    public static final float BACK_RELEASE_DISTANCE = Util.dipToPixel3(APP.getAppContext(), 60.0F);
    public static final int MARK_RELEASE_DISTANCE = Util.dipToPixel(APP.getAppContext(), 30);
    /**
     * Width of the band over which the close animation rate goes from 0 to 1, namely 60dp minus
     * 36dp, or 24dp.
     */
    public static final float BACK_ANIM_RANGE = (BACK_RELEASE_DISTANCE - BACK_ANIM_START_OFFSET);
    /**
     * Duration in milliseconds of every snap-back translation started by this class.
     */
    public static final int ANIM_DURATION = 150;
    private Activity_BookBrowser_TXT mActivity;
    private BookView mBookView;
    private HighLighter mHighLighter;
    private core mCore;
    private BookModel mBook;

    private ReadCloseAnimView mCloseAnimView;
    private Animation mArrowRotateAnim;
    private Animation mArrowRestoreAnim;
    private TextView mMarkText;
    private TextView mBackText;
    private View mBackLayout;
    private View mMarkLayout;
    private View mMarkArrow;
    private View mMarkIcon;
    private ImageView mMarkAddedIcon;
    private View mSloganText;
    private View mSlogan;
    private Drawable mMarkDrawable;
    private Drawable mMarkNightDrawable;

    /**
     * Keeps references to the activity, page view, highlight and bookmark state, engine and book
     * model, then looks up its views at once, so the activity's layout must already be set when
     * this runs.
     */
    public ReadPullMarkHelper(Activity_BookBrowser_TXT context, BookView bookView, HighLighter highLighter, core bookEngine, BookModel bookBrowserModel) {
        mActivity = context;
        mBookView = bookView;
        mHighLighter = highLighter;
        mCore = bookEngine;
        mBook = bookBrowserModel;

        initViews();
    }

    private void initViews() {
        // If the activity is absent or finishing, every view field stays null; the public methods
        // repeat this check before touching any view.
        if (null == mActivity || mActivity.isFinishing())
            return;
        mMarkArrow = mActivity.findViewById(R.id.read_mark_arrow);
        mMarkLayout = mActivity.findViewById(R.id.read_mark_ll);
        mMarkIcon = mActivity.findViewById(R.id.read_mark1);
        mMarkAddedIcon = (ImageView) mActivity.findViewById(R.id.read_mark2);
        mSloganText = mActivity.findViewById(R.id.book_read_slogan_text);
        mSlogan = mActivity.findViewById(R.id.book_read_slogan);
        mMarkText = (TextView) mActivity.findViewById(R.id.read_mark_text);

        mBackLayout = mActivity.findViewById(R.id.read_back_bookshelf_ll);
        mBackText = (TextView) mActivity.findViewById(R.id.read_back_bookshelf_text);
        mCloseAnimView = (ReadCloseAnimView) mActivity.findViewById(R.id.read_back_anim_view);

        // Both rotations pivot at (3.75dp, 5.25dp) inside the arrow view and turn it through 180
        // degrees; fill-after holds the end angle, so the arrow stays flipped until the opposite
        // animation runs.
        mArrowRotateAnim = new RotateAnimation(0, 180, Util.dipToPixel(mActivity, 3.75f), Util.dipToPixel(mActivity, 5.25f));
        mArrowRestoreAnim = new RotateAnimation(180, 0, Util.dipToPixel(mActivity, 3.75f), Util.dipToPixel(mActivity, 5.25f));
        mArrowRotateAnim.setDuration(200);
        mArrowRotateAnim.setFillAfter(true);
        mArrowRestoreAnim.setDuration(200);
        mArrowRestoreAnim.setFillAfter(true);

        mMarkDrawable = mActivity.getResources().getDrawable(R.drawable.bookmark2);
        mMarkNightDrawable = mActivity.getResources().getDrawable(R.drawable.bookmark2_night);

        // In the Arabic build the mark icon gets a 5dp left margin by changing its existing layout
        // params in place.
        if (AppFlags.ARABIC_VERSION) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMarkIcon.getLayoutParams();
            params.leftMargin = Util.dipToPixel2(5);
        }
    }

    /**
     * Handles one move step: dir is not read, yAdd is the finger's vertical delta for this step,
     * and nothing moves while yDown is below MARK_RELEASE_DISTANCE. Positive translation means the
     * page is pulled down (bookmark side), negative means pulled up (back side).
     */
    public void onPullMove(int dir, int yAdd, float yDown) {
        if (null == mActivity || mActivity.isFinishing())
            return;
        if (yDown < MARK_RELEASE_DISTANCE) {
            return;
        }
        // The translation is read back as an int, so each step adds to the truncated position.
        int cur = (int) mBookView.getTranslationY();

        // beyond the release distance the view follows the finger more slowly
        if (cur > MARK_RELEASE_DISTANCE || cur < -BACK_RELEASE_DISTANCE) {
            // Integer division: with yAdd/4, a delta of -3..3 moves nothing.
            mBookView.setTranslationY(cur + yAdd / 4);
        } else {
            // Inside both thresholds the page moves half the finger delta, so yAdd 10 moves it 5
            // pixels, while the damped branch above moves it only 2.
            mBookView.setTranslationY(cur + yAdd / 2);
        }
        // 处理书签图标
        cur = (int) mBookView.getTranslationY();
        boolean isHasBookMark = mHighLighter.currPageIsHasBookMark();
        // The HighLighter flag makes this block run once per downward pull: the added-mark icon is
        // shown at once when the page already has a mark, and the page is redrawn while the flag
        // is set.
        if (cur > 0 && mHighLighter != null && !mHighLighter.getBookMarkAniming()) {
            mHighLighter.setBookMarkAniming(true);
            if (isHasBookMark) {
                showBookMarkIcon();
            } else {
                mMarkAddedIcon.setVisibility(View.INVISIBLE);
            }
            mCore.onRefreshPage(false);
        }


        // Past the bookmark threshold, each label check compares the shown text with the target
        // text. The arrow flips and the panel is pinned at MARK_RELEASE_DISTANCE only on the first
        // step that crosses the threshold, not on every move.
        if (cur > MARK_RELEASE_DISTANCE) {// 释放状态
            if (!isHasBookMark) {
                // 添加
                if (!APP.getString(R.string.book_release_add_bookmark).equals(mMarkText.getText().toString())) {
                    mMarkText.setText(APP.getString(R.string.book_release_add_bookmark));
                    mMarkArrow.startAnimation(mArrowRotateAnim);
                    mMarkLayout.setTranslationY(MARK_RELEASE_DISTANCE);

                    // For adding, the added-mark icon replaces the plain one, showing the state a
                    // release will produce.
                    showBookMarkIcon();
                    mMarkIcon.setVisibility(View.INVISIBLE);
                }
            }
            if (isHasBookMark) {
                // 删除
                if (!APP.getString(R.string.book_release_remove_bookmark).equals(mMarkText.getText().toString())) {
                    mMarkText.setText(APP.getString(R.string.book_release_remove_bookmark));
                    mMarkArrow.startAnimation(mArrowRotateAnim);
                    mMarkLayout.setTranslationY(MARK_RELEASE_DISTANCE);

                    // For removal it is the reverse: the plain icon is shown and the added-mark
                    // icon hidden.
                    mMarkIcon.setVisibility(View.VISIBLE);
                    mMarkAddedIcon.setVisibility(View.INVISIBLE);
                }
            }
        } else if (cur > 0 && cur <= MARK_RELEASE_DISTANCE) {

            // Between 0 and the threshold, the arrow turns back and the slogan shows. As above,
            // this happens only when the label actually changes, for example when the finger
            // returns below the threshold.
            if (!isHasBookMark) {
                // 添加
                if (!APP.getString(R.string.book_pull_down_add_bookmark).equals(mMarkText.getText().toString())) {
                    mMarkText.setText(APP.getString(R.string.book_pull_down_add_bookmark));
                    mMarkArrow.startAnimation(mArrowRestoreAnim);

                    mMarkAddedIcon.setVisibility(View.INVISIBLE);
                    mMarkIcon.setVisibility(View.VISIBLE);
                    mSloganText.setVisibility(View.VISIBLE);
                    mSlogan.setVisibility(View.VISIBLE);
                }
            }

            if (isHasBookMark) {
                // 删除
                if (!APP.getString(R.string.book_pull_down_remove_bookmark).equals(mMarkText.getText().toString())) {
                    mMarkText.setText(APP.getString(R.string.book_pull_down_remove_bookmark));
                    mMarkArrow.startAnimation(mArrowRestoreAnim);

                    mMarkIcon.setVisibility(View.INVISIBLE);
                    showBookMarkIcon();
                    mSloganText.setVisibility(View.VISIBLE);
                    mSlogan.setVisibility(View.VISIBLE);
                }
            }

            // The mark panel moves by half the delta, the page's undamped rate, so it tracks the
            // page top; past the threshold it stops following because it is pinned instead.
            int readMarkCur = (int) mMarkLayout.getTranslationY();
            mMarkLayout.setTranslationY(readMarkCur + yAdd / 2);
        }

        // Past the back threshold, the close animation is forced to its end and the back panel is
        // pinned at -BACK_RELEASE_DISTANCE, once per crossing because of the label check.
        if (cur < -BACK_RELEASE_DISTANCE) {// 释放状态
            if (!APP.getString(R.string.book_release_back).equals(mBackText.getText().toString())) {
                mBackText.setText(APP.getString(R.string.book_release_back));
                mCloseAnimView.setRate(1f);

                mBackLayout.setTranslationY(-BACK_RELEASE_DISTANCE);
            }

        } else if (cur < 0 && cur >= -BACK_RELEASE_DISTANCE) {
            if (!APP.getString(R.string.book_pull_up_back).equals(mBackText.getText().toString())) {
                mBackText.setText(APP.getString(R.string.book_pull_up_back));
            }
            // The rate comes from the back panel's position before this step's move. With a 36dp
            // offset and a 24dp range, a panel at -48dp gives (48 - 36) / 24 = 0.5, and any
            // position within 36dp gives 0.
            float readBackCur = mBackLayout.getTranslationY();
            if (Math.abs(readBackCur) > BACK_ANIM_START_OFFSET) {
                mCloseAnimView.setRate((Math.abs(readBackCur) - BACK_ANIM_START_OFFSET) / BACK_ANIM_RANGE);
            } else {
                mCloseAnimView.setRate(0);
            }
            // yAdd / 2 is integer division, done before adding to the float translation.
            mBackLayout.setTranslationY(readBackCur + yAdd / 2);
        }
    }

    /**
     * Chooses the outcome from the page translation at the moment of release; dir is not read.
     */
    public void onPullRelease(int dir) {
        if (null == mActivity || mActivity.isFinishing())
            return;
        // Captured as final before the snap-back animations start, so the callbacks below still
        // see the release position rather than zero.
        final float nowY = mBookView.getTranslationY();
        if (nowY < -BACK_RELEASE_DISTANCE) {
            // Finishing is posted to the activity's handler, so it runs after the current touch
            // handling returns.
            mActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        } else if (nowY < 0) {
            // 整个阅读界面回弹
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }
            // The page and back panel both animate to zero over ANIM_DURATION, and only the
            // panel's listener acts; this relies on the two animations having equal length.
            AnimationUtil.getTranslateYFillAfter(mBookView, nowY, 0.0F, ANIM_DURATION, Boolean.valueOf(false), null);

            AnimationUtil.getTranslateYFillAfter(mBackLayout, mBackLayout.getTranslationY(), 0.0F, ANIM_DURATION, Boolean.valueOf(false), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    mActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After the snap back the page is redrawn, and 100 ms later the
                            // added-mark icon and the slogan views are hidden.
                            mCore.onRefreshPage(false);
                            mActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMarkAddedIcon != null) {
                                        mMarkAddedIcon.setVisibility(View.INVISIBLE);
                                        mSloganText.setVisibility(View.INVISIBLE);
                                        mSlogan.setVisibility(View.INVISIBLE);
                                    }

                                }
                            }, 100);


                        }
                    });

                }
            });
        } else {

            // 整个阅读界面回弹
            AnimationUtil.getTranslateYFillAfter(mBookView, nowY, 0.0F, ANIM_DURATION, Boolean.valueOf(false), null);

            // Covers nowY of zero or more; any bookmark change happens only in the mark panel's
            // end callback, after the snap back finishes.
            AnimationUtil.getTranslateYFillAfter(mMarkLayout, mMarkLayout.getTranslationY(), 0.0F, ANIM_DURATION, Boolean.valueOf(false), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mBook != null && mCore != null && mHighLighter != null) {
                                if (nowY > 0) {
                                    // Only a release beyond MARK_RELEASE_DISTANCE changes
                                    // bookmarks; a shorter downward pull just snaps back.
                                    if (nowY > MARK_RELEASE_DISTANCE) {
                                        // 添加
                                        ArrayList<BookMark> mark = mHighLighter.getBookMarks();

                                        BookMark hasj = null;
                                        // Checks whether any stored mark falls on the current
                                        // page. If several do, hasj ends as the last of them, but
                                        // only null versus non-null is used.
                                        for (BookMark mm : mark) {
                                            if (mCore.isPositionInCurPage(mm.mPositon)) {
                                                hasj = mm;
                                            }
                                        }
                                        if (hasj == null) {
                                            TaskMgr.getInstance().addFeatureTask(7);

                                            // Adds a mark for the current page through the model,
                                            // then replaces the HighLighter's list with the
                                            // model's so the two agree.
                                            mBook.addBookMark(null, 0, 0);
                                            mHighLighter.setBookMarks(mBook.getBookMarkList());
                                        } else {
                                            // Removal collects every mark on the current page, not
                                            // just the one found above, so all marks on the page
                                            // are deleted together.
                                            ArrayList<BookMark> deletel = new ArrayList<BookMark>();
                                            for (BookMark mm : mHighLighter.getBookMarks()) {
                                                if (mCore.isPositionInCurPage(mm.mPositon)) {
                                                    deletel.add(mm);
                                                }
                                            }
                                            if (deletel.size() > 0) {
                                                // On success the same objects are removed from the
                                                // HighLighter's list and passed on for cloud
                                                // deletion; on failure the list is reloaded from the
                                                // model to match its stored state.
                                                boolean b = mBook.deleteBookMarks(deletel);
                                                if (b) {
                                                    mHighLighter.getBookMarks().removeAll(deletel);
                                                    syncBookMarks(deletel);
                                                } else {
                                                    mHighLighter.setBookMarks(mBook.getBookMarkList());
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Cleared after the bookmark change, so the redraw below runs without
                            // the pull state.
                            if (mHighLighter.getBookMarkAniming()) {
                                mHighLighter.setBookMarkAniming(false);
                            }
                            mCore.onRefreshPage(false);

                            mActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The log entry depends on the added-mark icon still being
                                    // visible 100 ms after the redraw, so it is written before the
                                    // icon is hidden on the next line.
                                    if (mMarkAddedIcon.getVisibility() == View.VISIBLE && null != mBook && null != mBook.getBookItem()) {
                                        BehaviorLogger.log("reading", mBook.getBookItem().mName, "" + mBook.getBookItem().mBookID, "mark", "\u4e66\u7b7e", "", "", null);
                                    }
                                    mMarkAddedIcon.setVisibility(View.INVISIBLE);
                                    mSloganText.setVisibility(View.INVISIBLE);
                                    mSlogan.setVisibility(View.INVISIBLE);
                                }
                            }, 100);


                        }
                    });
                }
            });

        }
    }

    /**
     * Snaps the page and back panel to zero without finishing the activity, cancelling an upward
     * pull. It does nothing when the page is at zero or pulled down.
     */
    public void restoreBackLayout() {
        if (null == mActivity || mActivity.isFinishing())
            return;
        final float nowY = mBookView.getTranslationY();
        if (nowY < 0) {
            // 整个阅读界面回弹
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }
            AnimationUtil.getTranslateYFillAfter(mBookView, nowY, 0.0F, ANIM_DURATION, Boolean.valueOf(false), null);

            AnimationUtil.getTranslateYFillAfter(mBackLayout, mBackLayout.getTranslationY(), 0.0F, ANIM_DURATION, Boolean.valueOf(false), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCore.onRefreshPage(false);
                            mActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike onPullRelease, this hides only the added-mark icon;
                                    // the slogan views keep their visibility.
                                    if (mMarkAddedIcon != null) {
                                        mMarkAddedIcon.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 100);

                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the removed marks to BookMarkManager for deletion in the cloud copy. Books whose item
     * type is 3 or 4 are skipped, as is any book for which BookUniqueHelper returns an empty key.
     */
    private void syncBookMarks(ArrayList<BookMark> deletel) {
        if (null == mActivity || mActivity.isFinishing() || mBook.getBookItem().mType == 3 || mBook.getBookItem().mType == 4)
            return;

        String bookUnique = BookUniqueHelper.getBookUnique(mBook.getBookItem());
        if (!StringUtil.isEmpty(bookUnique)) {
            ArrayList<String> idArr = new ArrayList<>();
            // A null list counts as empty, so syncDelete is still called, with no ids.
            int size = null == deletel ? 0 : deletel.size();
            for (int k = 0; k < size; k++) {
                BookMark mark = deletel.get(k);
                // Each mark's cloud id is built from the book key and the mark's position, so
                // marks at the same position map to the same id.
                String bookMarkUnique = BookUniqueHelper.getMarkUnique(bookUnique, mark.mPositon);
                idArr.add(bookMarkUnique);
            }

            BookMarkManager.getInstance().syncDelete(1, bookUnique, idArr);
        }
    }

    /**
     * Shows the added-mark icon in the variant matching the night-mode setting read at call time,
     * so a theme change is picked up on the next pull.
     */
    private void showBookMarkIcon() {
        mMarkAddedIcon.setVisibility(View.VISIBLE);
        mMarkAddedIcon.setImageResource(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.drawable.bookmark2_night : R.drawable.bookmark2);
    }
}

/*
 * Builds the reading menu window from flags set before build: the gift, add-to-shelf, magazine,
 * pack-order and audio items, the bar padding and the night state are read only when build runs. A
 * WindowReadProgress is created in the constructor and set up through initWindowReadProgress. At
 * build time its bottom view is moved into this window's bottom panel. The public progress fields
 * mirror that progress window's values after init, after each divide-status change and after each
 * drag. Top-bar clicks go to the ListenerMenuBar. The night switch goes to the ListenerBright.
 * Opening and closing report the bottom panel's height to the MenuOpenCloseListener.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.BackgroundPlayer;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.ui.extension.view.listener.ListenerChangeSeek;
import com.torbedor.iReader.ui.extension.view.listener.ViewClickListener;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * The reading menu: a top bar (back 1, add to shelf 18, gift 38, more 4, the title for the book's
 * page 6, told to the ListenerMenuBar with the bar's bottom as y), and at the bottom the progress
 * of the book, the idea entrance, the night switch and the menu items.
 */
public class ReadMenu_Bar extends WindowMenu_Bar {
    /** The file keeping "bookId=time,..." of the books whose gift guide was played, newest first. */
    public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDir() + "guide_send_gift";
    /**
     * A copy of the progress window's range and position, refreshed by setProgress; it is not read
     * back into the progress window.
     */
    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;
    /**
     * Fixed at construction; decides whether build adds the idea entrance to the bottom row.
     */
    private final boolean mSupportIdea;
    private final boolean mGiftSwitchOn;
    /**
     * Read only by build, so it must be set before the window is shown to have an effect.
     */
    private boolean mAddBkVisible;
    /**
     * The night switch's state; setNightCheck sets it, and each click on the switch flips it.
     */
    private boolean mNightCheck;
    private boolean mMagazine;
    /**
     * Set by VISIBLEPackOrder; build adds the pack-order item when this is already true.
     */
    private boolean mPackOrder;
    /**
     * Read only by build, as the top padding of the top bar.
     */
    private int mBarPadding;
    private ListenerMenuBar mListenerMenuBar;
    private ListenerBright mListenerBright;
    private MenuOpenCloseListener mOpenCloseListener;
    private View.OnClickListener mIdeaListener;
    private PlayTrendsView.AudioShowClickListener mAudioListener;
    private WindowReadProgress mProgress;
    private LinearLayout mTopBar;
    private View mIdeaEntrance;
    private TextView mGiftView;
    private TextView mNightView;

    public interface MenuOpenCloseListener {
        void menuOpen(int height);

        void menuClose(int height);
    }

    public ReadMenu_Bar(Activity activity, int bookId, boolean supportIdea, boolean giftSwitchOn) {
        super(activity);
        mSupportIdea = supportIdea;
        mGiftSwitchOn = giftSwitchOn;
        // Created here rather than in build, so initWindowReadProgress and the progress listeners
        // can be called before the menu is shown.
        mProgress = new WindowReadProgress(activity);
    }

    public void setProgress(int max, int min, int current) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = current;
    }

    public void initWindowReadProgress(LayoutCore core, boolean showByPage, int min, int muilt) {
        mProgress.init(core, showByPage, min, muilt);
        // Copies the values the progress window worked out during init, so this window's fields
        // match it.
        setProgress(mProgress.mMaxValue, mProgress.mMinValue, mProgress.mCurProgress);
    }

    public void setListenerChangeSeek(final ViewClickListener listener) {
        // Wraps the caller's listener so mCurProgress is updated before the caller hears of the
        // drag; the float is cut to an int, so 12.7 becomes 12.
        mProgress.setListenerChangeSeek(new ListenerChangeSeek() {
            @Override
            public void onChangeSeek(View view, float progress) {
                mCurProgress = (int) progress;
                listener.onChangeSeek(view, progress);
            }
        });
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        mProgress.setListenerSeekBtnClick(listener);
    }

    /** Listener of the progress's previous chapter, next chapter and reset ("Pre", "Next", "Reset"). */
    public void setPreNextClickListener(View.OnClickListener listener) {
        mProgress.setOnClickListener(listener);
    }

    public void onChangeDivideStatus(int percent) {
        // Before mProgress is built its bottom view is null, and the call does nothing; after
        // build the new values are mirrored here.
        if (mProgress.getBottomView() != null) {
            mProgress.onChangeDivideStatus(percent);
            setProgress(mProgress.mMaxValue, mProgress.mMinValue, mProgress.mCurProgress);
        }
    }

    public void refreshChapUI() {
        // Re-runs the same divide-status step with 99 that build uses.
        onChangeDivideStatus(99);
    }

    public void setResetButtonStatus(boolean enabled) {
        // Looks through this window's view tree for the view tagged "Reset"; it does nothing if no
        // such view is there yet.
        View reset = findViewWithTag("Reset");
        if (reset != null) {
            reset.setEnabled(enabled);
        }
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        mListenerMenuBar = listener;
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        mOpenCloseListener = listener;
    }

    public void setIdeaOnClickListener(View.OnClickListener listener) {
        mIdeaListener = listener;
    }

    public void setAudioShowClickListener(PlayTrendsView.AudioShowClickListener listener) {
        mAudioListener = listener;
    }

    public void setIdeaEntranceVisibility(int visibility) {
        // Does nothing before build, or when the idea entrance was not built because ideas are not
        // supported.
        if (mIdeaEntrance != null) {
            mIdeaEntrance.setVisibility(visibility);
        }
    }

    public void setAddBkVisible(boolean visible) {
        mAddBkVisible = visible;
    }

    public void setNightCheck(boolean night) {
        // Kept for build, and also applied to the switch at once if it already exists.
        mNightCheck = night;
        if (mNightView != null) {
            mNightView.setSelected(night);
        }
    }

    public void refreshWhenNightChanged() {
        refreshEyeProtectImage();
        if (mNightView != null) {
            // Re-applies the stored night state to the switch after the protective image is
            // refreshed.
            mNightView.setSelected(mNightCheck);
        }
    }

    /** Magazines have an issue list, shown through "more". */
    public void isMagazine(boolean magazine) {
        mMagazine = magazine;
    }

    /** Books sold in chapter packs show so in the top bar. */
    public void VISIBLEPackOrder() {
        mPackOrder = true;
        // If the top bar is already built, the item is added to it now; otherwise build adds it.
        // Tag 0 with setEnabled(false) makes it a label that cannot be clicked.
        if (mTopBar != null) {
            item(mTopBar, R.string.readui_pack_order, 0).setEnabled(false);
        }
    }

    public boolean isGiftShown() {
        // False before build, while the gift switch is off, or while the gift item is not on
        // screen.
        return mGiftView != null && mGiftView.isShown();
    }

    /** Padding on top of the top bar, where the status bar shows while the menu is open. */
    public void setBarPadding(int padding) {
        mBarPadding = padding;
    }

    public View getTopView() {
        return mTopBar;
    }

    @Override
    public void build(int flags) {
        // The superclass build creates the bottom panel first, which every addButtom call below
        // needs.
        super.build(flags);
        enableAnimation();
        mTopBar = new LinearLayout(getContext());
        mTopBar.setGravity(Gravity.CENTER_VERTICAL);
        mTopBar.setBackgroundColor(0xFFFFFFFF);
        mTopBar.setPadding(0, mBarPadding, 0, 0);
        item(mTopBar, R.string.readui_back, 1);
        if (mAddBkVisible) {
            item(mTopBar, R.string.add_to_bookshelf, 18);
        }
        if (mGiftSwitchOn) {
            mGiftView = item(mTopBar, R.string.readui_gift, 38);
        }
        // The audio indicator is added only if playback is running and a listener was set when
        // build runs; onShow is told once the indicator is in the bar.
        if (BackgroundPlayer.getInstance().isPlaying() && mAudioListener != null) {
            PlayTrendsView play = new PlayTrendsView(getContext());
            play.setDefaultPadding();
            play.start();
            play.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudioListener.onClick();
                }
            });
            mTopBar.addView(play);
            mAudioListener.onShow();
        }
        if (mMagazine) {
            item(mTopBar, R.string.readui_check_issues, 10);
        }
        if (mPackOrder) {
            item(mTopBar, R.string.readui_pack_order, 0).setEnabled(false);
        }
        item(mTopBar, R.string.readui_more, 4);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        addView(mTopBar, lp);

        // The progress window builds its own panel. Its bottom view is then taken out of that
        // panel before being added here, because an Android view may have only one parent.
        mProgress.build(0);
        // Runs after mProgress.build, when its bottom view exists, so the progress values are
        // filled and mirrored.
        onChangeDivideStatus(99);
        View progress = mProgress.getBottomView();
        mProgress.removeView(progress);
        addButtom(progress);
        // Replaces the default bottom background with plain white.
        mButtomLayout.setBackgroundColor(0xFFFFFFFF);
        LinearLayout row = new LinearLayout(getContext());
        if (mSupportIdea) {
            // Tag 0 keeps the shared top-bar click handler off this item; its own listener
            // forwards to mIdeaListener instead.
            mIdeaEntrance = item(row, R.string.idea_list_bottom_tip, 0);
            mIdeaEntrance.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIdeaListener != null) {
                        mIdeaListener.onClick(v);
                    }
                }
            });
        }
        mNightView = item(row, R.string.readui_night, 0);
        mNightView.setSelected(mNightCheck);
        mNightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local state flips first, so the switch's look and the value given to the
                // listener agree.
                mNightCheck = !mNightCheck;
                v.setSelected(mNightCheck);
                if (mListenerBright != null) {
                    mListenerBright.onSwitchNight(mNightCheck);
                }
            }
        });
        // Rows are stacked in this order under the progress view: the idea and night row, then the
        // menu row.
        addButtom(row);
        addButtom(buildMenuRow());
    }

    /** An item of a bar; a non-zero tag is told to the ListenerMenuBar when clicked. */
    private TextView item(LinearLayout bar, int textRes, final int tag) {
        // Items with tag 0 get no click listener. Other items report this window's id, their tag,
        // x as 0 and the top bar's bottom as y.
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setGravity(Gravity.CENTER);
        item.setPadding(24, 24, 24, 24);
        if (tag != 0) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenerMenuBar != null) {
                        mListenerMenuBar.onMenuBar(getId(), tag, 0, mTopBar.getBottom());
                    }
                }
            });
        }
        // A width of 0 with weight 1 gives every item an equal share of the bar's width.
        bar.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        if (mOpenCloseListener != null) {
            // Told after the superclass has opened the window, with the bottom view's height at
            // that moment.
            mOpenCloseListener.menuOpen(getBottomView().getHeight());
        }
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        if (mOpenCloseListener != null) {
            // Told after the superclass close, with the bottom view's height at that moment.
            mOpenCloseListener.menuClose(getBottomView().getHeight());
        }
    }
}

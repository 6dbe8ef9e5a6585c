/*
 * A horizontal bar with an info line and four text buttons. Two flags decide which buttons show:
 * mIsManageType picks the manage set (manage/cancel, plus select all in manage mode) or the
 * download set (pause or start all, and clear all). Every state setter stores its flag and calls
 * refreshView, which recomputes all labels and visibility from the flags, so setters may be called
 * in any order. Taps go to a ManageActionListener, whose default methods pass the list-page
 * callbacks on to the detail-page ones. A listener therefore overrides whichever set fits its
 * page.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

/**
 * The bar over a download list: the count and size of its entries, and its buttons. A manage bar
 * (downloaded lists) has manage/cancel and, in manage mode, select all; the other bar (downloads
 * in progress) has pause all/start all and clear all.
 */
public class ManageView extends LinearLayout implements View.OnClickListener {

    /**
     * The list page listens with the first six methods, the detail page with the next ones; each
     * of the first four passes on to its detail-page twin. Delete, download and link setting have
     * no button on this bar.
     */
    public static class ManageActionListener {
        /**
         * Default forwarding lets a listener that overrides only onEditClick still react to the
         * manage button.
         */
        public void onManageStart() {
            onEditClick();
        }

        public void onManageCancel() {
            onDoneClick();
        }

        public void onSelectAll(boolean isChecked) {
            onSelectAllChanged(isChecked);
        }

        public void onPauseAllClick() {
            onStartClick();
        }

        public void onDeleteClick() {
        }

        public void onClearAllClick() {
        }

        public void onEditClick() {
        }

        public void onDoneClick() {
        }

        public void onSelectAllChanged(boolean isAllSelected) {
        }

        public void onStartClick() {
        }

        public void onDownloadClick() {
        }

        public void onLinkSettingClick() {
        }
    }

    private final TextView mInfo;
    private final TextView mSelectAll;
    private final TextView mManage;
    private final TextView mPauseAll;
    private final TextView mClearAll;
    private ManageActionListener mListener;
    /**
     * Display state only; refreshView derives every button's label and visibility from these four
     * flags.
     */
    private boolean mIsManageType;
    private boolean mManageMode;
    private boolean mAllSelected;
    private boolean mPaused;

    public ManageView(Context context) {
        this(context, null);
    }

    public ManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Util.dipToPixel(context, 16), 0, 0, 0);
        mInfo = new TextView(context);
        mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mInfo.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
        // Weight 1 with zero width makes the info line take all spare space, pushing the buttons
        // to the right end.
        addView(mInfo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Buttons are added in their left-to-right order. Only clear all has a fixed label; the
        // others get theirs in refreshView.
        mSelectAll = addButton(context);
        mPauseAll = addButton(context);
        mClearAll = addButton(context);
        mClearAll.setText(R.string.download_clear_all);
        mManage = addButton(context);
        // Runs last, once every button exists, because refreshView touches all of them.
        refreshView();
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel(context, 16);
        button.setPadding(padding, 0, padding, 0);
        button.setTextColor(getResources().getColor(R.color.theme_red_font_color));
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel(context, 40)));
        return button;
    }

    @Override
    public void onClick(View v) {
        // The mode flips and the bar redraws before the listener is told, so a listener calling
        // isManageMode sees the new mode.
        if (v == mManage) {
            mManageMode = !mManageMode;
            refreshView();
            if (mListener != null) {
                if (mManageMode) {
                    mListener.onManageStart();
                } else {
                    mListener.onManageCancel();
                }
            }
        } else if (v == mSelectAll) {
            // Select all flips its own state first and then reports the new value to the listener.
            setAllSelected(!mAllSelected);
            if (mListener != null) {
                mListener.onSelectAll(mAllSelected);
            }
        } else if (mListener != null && v == mPauseAll) {
            mListener.onPauseAllClick();
        } else if (mListener != null && v == mClearAll) {
            mListener.onClearAllClick();
        }
    }

    public void setActionListener(ManageActionListener listener) {
        mListener = listener;
    }

    public void setIsManageType(boolean isManageType) {
        mIsManageType = isManageType;
        refreshView();
    }

    public boolean isManageMode() {
        return mManageMode;
    }

    public void exitManageMode() {
        mManageMode = false;
        refreshView();
    }

    public boolean isAllSelected() {
        return mAllSelected;
    }

    /**
     * Makes no listener call, so a presenter can set the label from its check count without the
     * change being reported back.
     */
    public void setAllSelected(boolean allSelected) {
        mAllSelected = allSelected;
        refreshView();
    }

    public void resetSelectAllState() {
        setAllSelected(false);
    }

    /** isPause: the downloads are stopped, so the button starts them. */
    public void setStartState(boolean isPause) {
        mPaused = isPause;
        refreshView();
    }

    public void setBookCountAndStorageSpace(int count, String storageSpace, int bookType) {
        // Comics (28) use the cartoon wording and every other type the book wording; both get the
        // count and the size text.
        mInfo.setText(getResources().getString(bookType == 28 ? R.string.download_cartoon_count
                : R.string.download_book_count, count, storageSpace));
    }

    public void setChapterCountAndStorageSpace(int count, String storageSpace, int bookType) {
        mInfo.setText(getResources().getString(R.string.download_chapter_count, count, storageSpace));
    }

    /**
     * The manage set and the download set never show together, and select all also needs manage
     * mode. Labels are set even on hidden buttons, so they are already right once a flag shows
     * them.
     */
    public void refreshView() {
        mManage.setVisibility(mIsManageType ? VISIBLE : GONE);
        mManage.setText(mManageMode ? R.string.cancel : R.string.download_manage);
        mSelectAll.setVisibility(mIsManageType && mManageMode ? VISIBLE : GONE);
        mSelectAll.setText(mAllSelected ? R.string.public_cancel_select_all : R.string.public_select_all);
        mPauseAll.setVisibility(mIsManageType ? GONE : VISIBLE);
        mPauseAll.setText(mPaused ? R.string.download_start_all : R.string.download_pause_all);
        mClearAll.setVisibility(mIsManageType ? GONE : VISIBLE);
    }
}

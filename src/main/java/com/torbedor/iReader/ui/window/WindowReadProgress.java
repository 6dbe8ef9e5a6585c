/*
 * Shows the reader's floating progress panel, which works either by page index or by position
 * percent in hundredths of a percent. init copies the book core, the mode, the minimum and the
 * step from the caller, and must run before build, because build ends by calling
 * onChangeDivideStatus, which reads bookCore. build inflates the layout, wires the line seek bar
 * and the chapter buttons, then adds the panel. While pagination is still running in page mode, a
 * disabled bar shows pagination percent instead. Dragging updates the page text and the chapter
 * name live.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.listener.ListenerChangeSeek;

import java.text.DecimalFormat;

// 阅读界面的进度条显示（悬浮窗口）
public class WindowReadProgress extends WindowBase {
	private TextView pageIndexText, preChapterText, nextChapterText,
			chapterNameText;
	private ImageView resetButton;
	private SeekBar pagingSeekBar;
	private Line_SeekBar lineSeekBar;
	private core bookCore;
	private boolean showByPage;
	private DecimalFormat percentFormat;
	/**
	 * Seek range passed to the line seek bar; the maximum is the last page index or percentMax.
	 */
	protected int mMinValue;
	protected int mMaxValue;
	/**
	 * Step applied by the two arrow buttons, negated for the left one.
	 */
	protected int mMuilt = 1;
	/**
	 * Full scale of percent mode: 10000 means 100.00%.
	 */
	private final int percentMax = 10000;

	/**
	 * Stays -1 until init or onChangeDivideStatus reads the book position.
	 */
	protected int mCurProgress = -1;

	private boolean divideFinished = true;
	private String currentChapterName;
	private ListenerChangeSeek changeSeekListener;

	public WindowReadProgress(Context context) {
		super(context);
	}

	public WindowReadProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowReadProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void build(int buttomAnimationStyle) {
		super.build(buttomAnimationStyle);
		enableAnimation();

		ViewGroup jumpGroup = (ViewGroup) mInflater.inflate(
				R.layout.pop_adjust_jump2, null);

		lineSeekBar = (Line_SeekBar) jumpGroup
				.findViewById(R.id.read_jump_group_id);
		// The arrows take mMuilt as it is when build runs, so a later init does not change their
		// step.
		Aliquot aliquot_L = new Aliquot(0,
				R.drawable.icon_schedule_triangle_pressed, 1);
		Aliquot aliquot_R = new Aliquot(0,
				R.drawable.icon_schedule_triangle_normal, 0);
		aliquot_L.mAliquotValue = -mMuilt;
		aliquot_R.mAliquotValue = mMuilt;

		pagingSeekBar = (SeekBar) jumpGroup
				.findViewById(R.id.disable_skbProgress);

		lineSeekBar.setAliquots(mMaxValue, mMinValue, mCurProgress, aliquot_L,
				aliquot_R, true);

		// Display only: a transparent thumb and a disabled state leave this bar as a plain
		// pagination gauge.
		pagingSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
		pagingSeekBar.setEnabled(false);

		// Listeners are read from the fields now, so the setters must be called before build or
		// they have no effect here.
		lineSeekBar.setListenerSeek(seekListener);
		lineSeekBar.setListenerBtnSeek(bListener);
		resetButton = (ImageView) jumpGroup.findViewById(R.id.read_jump_reset);
		resetButton.setOnClickListener(mClickListener);
		nextChapterText = (TextView) jumpGroup.findViewById(R.id.read_next_Chap);
		preChapterText = (TextView) jumpGroup.findViewById(R.id.read_pre_Chap);
		pageIndexText = (TextView) jumpGroup
				.findViewById(R.id.read_chap_currJump);
		chapterNameText = (TextView) jumpGroup
				.findViewById(R.id.read_chap_Name);
		nextChapterText.setOnClickListener(mClickListener);
		preChapterText.setOnClickListener(mClickListener);
		// The tags let the shared click listener tell the three buttons apart.
		preChapterText.setTag("Pre");
		nextChapterText.setTag("Next");
		resetButton.setTag("Reset");

		onChangeDivideStatus(0);
		addButtom(jumpGroup);
	}

	public void init(core bookCore, boolean showByPage, int min,
			int muit) {
		percentFormat = new DecimalFormat("0.00");
		this.bookCore = bookCore;
		this.showByPage = showByPage;
		if (showByPage) {
			mMaxValue = bookCore.getBookPageCount() - 1;
			mCurProgress = bookCore.getPageIndexCur();
		} else {
			mMaxValue = percentMax;
			// Example: a position percent of 0.25 gives 2500.
			mCurProgress = (int) (bookCore.getPositionPercent() * percentMax);
		}
		divideFinished = bookCore.isDividePageFinished();
		mMuilt = muit;
		mMinValue = min;
	}

	/**
	 * Re-reads range and position from the core and switches between the pagination gauge and the
	 * seek bar; percent is only used for the gauge.
	 */
	public void onChangeDivideStatus(int percent) {
		if (showByPage) {
			mMaxValue = bookCore.getBookPageCount() - 1;
			mCurProgress = bookCore.getPageIndexCur();
		} else {
			mMaxValue = percentMax;
			mCurProgress = (int) (bookCore.getPositionPercent() * percentMax);
		}
		divideFinished = bookCore.isDividePageFinished();

		boolean isDividePage = !divideFinished && showByPage;

		if (isDividePage) {
			lineSeekBar.setVisibility(View.GONE);
			pagingSeekBar.setVisibility(View.VISIBLE);

			pageIndexText.setVisibility(View.VISIBLE);
			pageIndexText.setText(APP.getString(R.string.being_paged));

			// The gauge runs 0 to 99, so percent is expected in that range.
			pagingSeekBar.setMax(99);
			pagingSeekBar.setProgress(percent);
		} else {
			lineSeekBar.setVisibility(View.VISIBLE);
			pagingSeekBar.setVisibility(View.GONE);

			// For a temporary chapter the seek bar, page text and name are hidden rather than
			// removed, keeping the layout size.
			if (bookCore.isTempChapterCur()) {
				lineSeekBar.setVisibility(View.INVISIBLE);
				pageIndexText.setVisibility(View.INVISIBLE);
				chapterNameText.setVisibility(View.INVISIBLE);
			} else {
				updatePageText(mCurProgress, mMaxValue);
				lineSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
				currentChapterName = bookCore.getChapterNameCur();
				updateChapterName(currentChapterName);
				lineSeekBar.setVisibility(View.VISIBLE);
				chapterNameText.setVisibility(View.VISIBLE);
				// With zero pages the maximum is -1 and the page text is hidden.
				if (mMaxValue >= 0) {
					pageIndexText.setVisibility(View.VISIBLE);
				} else {
					pageIndexText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 注册默认简单的Item Click 监听事件
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Only stored; build attaches it, so it must come first.
		mClickListener = onClickListener;
	}

	public void setListenerChangeSeek(ListenerChangeSeek listener) {
		changeSeekListener = listener;
	}

	private View.OnClickListener mClickListener;

	private ListenerSeekBtnClick bListener;

	public void setListenerSeekBtnClick(
			ListenerSeekBtnClick _aListenerSeekBtnClick) {
		bListener = _aListenerSeekBtnClick;
	}

	// 进度条响应事件
	private ListenerSeek seekListener = new ListenerSeek() {
		@Override
		public void onSeek(View seekLine, int curSeek, int count) {
			// The raw seek value is forwarded, in pages or in hundredths of a percent depending on
			// the mode.
			mCurProgress = curSeek;
			if (changeSeekListener != null)
				changeSeekListener.onChangeSeek(seekLine, mCurProgress);
			String name = bookCore.getChapterNameCur();
			if (name != null) {
				currentChapterName = name;
				updateChapterName(name);
			} else {
				updateChapterName("");
			}
		}

		@Override
		public void adjust(View seekLine, int addValue, int count) {
			// Ignores negative values and an empty range; the page text is left alone while
			// pagination is unfinished.
			if (addValue >= 0 && count > 0) {
				if (divideFinished)
					updatePageText(addValue, count);

				String name;
				if (showByPage) {
					name = bookCore.getChapterNameByPageIndex(addValue);
				} else {
					// Example: 5000 becomes 0.5 before the lookup.
					name = bookCore.getChapterNameByPercent((float) addValue / percentMax);
				}
				if (name != null) {
					currentChapterName = name;
					updateChapterName(name);
				} else {
					updateChapterName("");
				}
			}
		}
	};

	private void updateChapterName(String name) {
		if (chapterNameText != null) {
			if (!TextUtils.isEmpty(name)
					&& ConfigMgr.getInstance().getReadConfig().mLanguage) {
				// Non-empty names go through core.convertStrFanJian with mode 1 when the config's
				// mLanguage flag is set.
				name = core.convertStrFanJian(name, 1);
			}
			chapterNameText.setText(name);
		}
	}

	@SuppressLint("SetTextI18n")
	private void updatePageText(int curPosition, int maxPosition) {
		if (pageIndexText != null) {
			if (showByPage) {
				// Shown one-based: index 4 of maximum 99 reads "5/100".
				pageIndexText.setText(curPosition + 1 + "/" + (maxPosition + 1));
			} else {
				// With maxPosition 10000, 2537 gives 2537, then 25.37, shown as "25.37%".
				double position = Math.floor(curPosition * (float) percentMax / maxPosition);
				pageIndexText.setText(percentFormat.format((position / 100)) + "%");
			}
		}
	}
}

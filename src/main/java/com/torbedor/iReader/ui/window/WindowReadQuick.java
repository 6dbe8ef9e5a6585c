/*
 * Shows a small floating bar with a quick search button and previous and next buttons for the
 * reading screen. One click listener, set through setSearchRectListener before build, serves all
 * three; their tags tell them apart. Touch containment is narrowed to the quick search button's
 * horizontal span.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.R;

// 阅读界面的查找 翻页窗口
public class WindowReadQuick extends WindowBase {
	private ImageView quickSearchView;
	private ImageView prevSearchView;
	private ImageView nextSearchView;

	public WindowReadQuick(Context context) {
		super(context);
	}

	public WindowReadQuick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowReadQuick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void build(int xOffset) {
		setButtomBackground(R.drawable.transparent);
		super.build(xOffset);
		enableAnimation();

		ViewGroup jumpGroup = (ViewGroup) mInflater.inflate(
				R.layout.pop_read_search_quick, null);
		quickSearchView = (ImageView) jumpGroup.findViewById(R.id.search_quick);
		prevSearchView = (ImageView) jumpGroup.findViewById(R.id.search_prev);
		nextSearchView = (ImageView) jumpGroup.findViewById(R.id.search_next);
		quickSearchView.setTag("search");
		prevSearchView.setTag("pre");
		nextSearchView.setTag("next");
		// The listener is read here, so setting it after build leaves these buttons without it.
		quickSearchView.setOnClickListener(mClickListener);
		prevSearchView.setOnClickListener(mClickListener);
		nextSearchView.setOnClickListener(mClickListener);
		addButtom(jumpGroup);
	}

	public void setSearchRectListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public View.OnClickListener mClickListener;

	/**
	 * A point counts only if the base check passes and x lies strictly between the quick search
	 * view's left and right edges in its parent's coordinates.
	 */
	@Override
	protected boolean contains(float x, float y) {
		boolean contains = super.contains(x, y);
		if (contains) {
			if (!(x > quickSearchView.getLeft() && x < quickSearchView.getRight())) {
				contains = false;
			}
		}
		return contains;
	}
}

/*
 * Builds a horizontal bar of four text cells in code, each tagged so that the one listener shared
 * by three of them can tell which was clicked. The count cell gets no text and no click listener,
 * and its text comes only from setCountText. setSelectText lets the caller relabel the select-all
 * cell.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * Bottom bar of the file lists: select all (tag 1), the count of selected items, add (tag 2) and
 * delete (tag 3).
 */
public class BottomNavigationLayout extends LinearLayout {

	private final TextView mSelectButton;
	private final TextView mCountText;
	private final TextView mAddButton;
	private final TextView mDeleteButton;

	public BottomNavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mSelectButton = addItem(1, R.string.public_select_all);
		// Tag 0 and text id 0 make a blank cell, because addItem skips setText when the id is 0.
		mCountText = addItem(0, 0);
		mAddButton = addItem(2, R.string.svc_bottom_add);
		mDeleteButton = addItem(3, R.string.dialog_bookshelf_del_redownload);
	}

	private TextView addItem(int tag, int textId) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTag(tag);
		if (textId != 0) {
			view.setText(textId);
		}
		// Width 0 with weight 1 gives each of the four cells an equal share of the bar's width.
		addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return view;
	}

	public void setBottomClickListener(View.OnClickListener listener) {
		mSelectButton.setOnClickListener(listener);
		mAddButton.setOnClickListener(listener);
		mDeleteButton.setOnClickListener(listener);
	}

	public TextView getAddButton() {
		return mAddButton;
	}

	public TextView getDeleteButton() {
		return mDeleteButton;
	}

	public void setCountText(String count) {
		mCountText.setText(count);
	}

	public void setSelectText(String text) {
		mSelectButton.setText(text);
	}
}

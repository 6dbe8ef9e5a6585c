/*
 * Provides a LinearLayout whose background comes from the resource at index 0 of the same
 * styleable array that CompoundButton_EX reads. The background is applied once, during
 * construction. setGroupTitle can insert an inflated text row in front of the existing children.
 */
package com.torbedor.iReader.ui.extension.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;

import styles.PluginStyles;

public class GroupLinearLayout extends LinearLayout
{
	/**
	 * Resource id read from attrs. 0 when the attribute is missing.
	 */
	private int backgroundResId;

	public GroupLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
	}

	public GroupLinearLayout(Context context)
	{
		this(context, null);
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
	}

	private void applyAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, PluginStyles.SeekbarStyleable.mX, 0, 0);
		// With null attrs or no value the id is 0, and setBackgroundResource(0) removes any
		// background.
		backgroundResId = a.getResourceId(0, 0);
		setBackgroundResource(backgroundResId);
		a.recycle();
	}

	@SuppressLint("RtlHardcoded")
	public void setGroupTitle(int titlelId)
	{
		// The title is inserted only when the layout already has at least one child, so an empty
		// layout gets no title. Each call adds another title row.
		View title = getChildAt(0);
		if (title != null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the template's root layout attributes are dropped and
			// addView gives it this layout's default parameters.
			View v = inflater.inflate(R.layout.default_text, null);
			TextView t = (TextView) v.findViewById(R.id.defualt_text);
			t.setText(titlelId);
			// Index 0 places the title before all existing children.
			addView(v, 0);
		}
	}

}

/*
 * Shows a group button row whose buttons act as one-off actions. On click it records the index and
 * reports it to the group listener, but leaves every button unchecked. It adds per-position text
 * colors from the parent's color fields and optional backgrounds for the left, right and center
 * buttons. show reads these background ids when it builds the buttons, so setBackgroundID must
 * come first. The one-argument show inflates stretched buttons from a layout; the two-argument
 * show builds them in code at their natural width. Both attach clickListener to each button.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

public class GroupButtonUnSelected extends GroupButtonCompound
{
	/**
	 * Marks a background id that was never set through setBackgroundID.
	 */
	private static final int NO_BACKGROUND = -100;
	private LayoutInflater inflater2;
	private int leftBackgroundId = NO_BACKGROUND;
	private int rightBackgroundId = NO_BACKGROUND;
	private int centerBackgroundId = NO_BACKGROUND; // 居中按钮的背景图片

	public GroupButtonUnSelected(Context context, AttributeSet attr)
	{
		super(context, attr);
		// A second inflater is kept because the parent's is private.
		inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public GroupButtonUnSelected(Context context)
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

	/**
	 * 外部设置背景
	 * 
	 * @param leftId
	 * @param rightId
	 * @param centerId
	 */
	public void setBackgroundID(int leftId, int rightId, int centerId)
	{
		this.leftBackgroundId = leftId;
		this.rightBackgroundId = rightId;
		this.centerBackgroundId = centerId;
	}

	/**
	 * Builds buttons in code rather than from a layout. They are sized to their text with 10-pixel
	 * margins on both sides, and the row is cleared first.
	 */
	public void show(int ids, boolean isSplit)
	{
		buttonLayout.removeAllViews();
		// The row is cleared and the texts reloaded, so each call replaces the previous buttons.
		itemTexts = APP.getResources().getTextArray(ids);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		lp2.gravity = android.view.Gravity.CENTER;
		lp2.leftMargin = 10;
		lp2.rightMargin = 10;
		int length = itemTexts.length;
		for (int i = 0; i < length; i++)
		{
			CompoundButton_EX btDemo = new CompoundButton_EX(APP.getAppContext(), itemTexts[i]);
			// Color priority for each button: the first button takes colorLeft, the last takes
			// colorRight, then any button takes colorMiddle, then the theme color id color, else
			// the default state list. Example with colorLeft and colorMiddle set and three items:
			// index 0 gets colorLeft, and indexes 1 and 2 get colorMiddle.
			if (colorLeft != 0 && i == 0)
				btDemo.setTextColor(colorLeft);
			else if (colorRight != 0 && i == length - 1)
				btDemo.setTextColor(colorRight);
			else if (colorMiddle != 0)
				btDemo.setTextColor(colorMiddle);
			else if (color != 0)
			{
				btDemo.setTextColor(APP.mITheme.loadColor(color));
			} else
			{
				btDemo.setColorStateList();
			}
			btDemo.setOnClickListener(clickListener);
			btDemo.setText(itemTexts[i]);

			// The custom ids are used for every position only when centerBackgroundId has been
			// set. Otherwise every button gets common_buttons_selector.
			if (i == 0)
				btDemo.setBackgroundResourceId(centerBackgroundId != NO_BACKGROUND ? leftBackgroundId
						: R.drawable.common_buttons_selector);
			else if (i == length - 1)
				btDemo.setBackgroundResourceId(centerBackgroundId != NO_BACKGROUND ? rightBackgroundId
						: R.drawable.common_buttons_selector);
			else
				btDemo.setBackgroundResourceId(centerBackgroundId != NO_BACKGROUND ? centerBackgroundId
						: R.drawable.common_buttons_selector);
			buttonLayout.addView(btDemo, lp2);
		}
	}

	@Override
	public void show(int ids)
	{
		buttonLayout.removeAllViews();
		itemTexts = APP.getResources().getTextArray(ids);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		int length = itemTexts.length;
		for (int i = 0; i < length; i++)
		{
			// The inflated root must be a CompoundButton_EX or the cast fails.
			CompoundButton_EX btDemo = (CompoundButton_EX) inflater2.inflate(R.layout.default_compound_btn, null);
			// With a single item and colorLeft set, that button takes colorRight instead when it is
			// set, matching the right-side background it gets below.
			if (colorLeft != 0 && i == 0)
			{
				if (length == 1 && colorRight != 0)
				{
					btDemo.setTextColor(colorRight);
				} else
				{
					btDemo.setTextColor(colorLeft);
				}
			} else if (colorRight != 0 && i == length - 1)
				btDemo.setTextColor(colorRight);
			else if (colorMiddle != 0)
				btDemo.setTextColor(colorMiddle);
			else if (color != 0)
			{
				btDemo.setTextColor(APP.mITheme.loadColor(color));
			} else
			{
				btDemo.setColorStateList();
			}
			btDemo.setOnClickListener(clickListener);

			// A single item uses rightBackgroundId if set, else the standalone selector. The last
			// item uses rightBackgroundId or the right cap, and the first item uses
			// leftBackgroundId or the left cap. Example with two items and no custom ids: index 0
			// gets the left cap and index 1 the right cap.
			if (itemTexts.length == 1)
				btDemo.setBackgroundResourceId(rightBackgroundId != NO_BACKGROUND ? rightBackgroundId
						: R.drawable.common_buttons_selector);
			else if (itemTexts.length - 1 == i)
				btDemo.setBackgroundResourceId(rightBackgroundId != NO_BACKGROUND ? rightBackgroundId
						: R.drawable.btn_right_selector);
			else if (i == 0)
				btDemo.setBackgroundResourceId(leftBackgroundId != NO_BACKGROUND ? leftBackgroundId
						: R.drawable.btn_left_selector);
			else
				btDemo.setBackgroundResourceId(leftBackgroundId != NO_BACKGROUND ? centerBackgroundId
						: R.drawable.btn_right_selector);
			btDemo.setText(itemTexts[i]);
			buttonLayout.addView(btDemo, lp2);
		}
	}

	/**
	 * Field initializers run after the parent constructors, so this listener exists before any
	 * show call can attach it.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener()
	{
		{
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

		@Override
		public void onClick(View v)
		{
			// selectChild returns -1 when v is not in the row. In that case neither the index nor
			// the listener is touched.
			int index = selectChild(v);
			if (index >= 0)
			{
				selectedIndex = index;
				// The listener gets the text and index of the clicked button along with the
				// callback data from the base class.
				if (listener != null)
					listener.onGroupItemClick(GroupButtonUnSelected.this, itemTexts[selectedIndex], selectedIndex,
							getCallbackData());
			}
		}
	};

	@Override
	protected int selectChild(View v)
	{
		// Searches the row children for v by identity and returns its position or -1. Every
		// button, the clicked one included, ends up unchecked, so no selection stays visible.
		int index = -1;
		for (int i = 0; i < buttonLayout.getChildCount(); i++)
		{
			CompoundButton_EX btn = (CompoundButton_EX) buttonLayout.getChildAt(i);
			if (v == btn)
			{
				index = i;
				btn.setChecked(false);
			} else
			{
				btn.setChecked(false);
			}
		}
		return index;
	}

}

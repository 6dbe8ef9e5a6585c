/*
 * Shows a horizontal row of CompoundButton_EX buttons with an optional title, built on
 * BaseGroupButton. initView inflates default_group_compound_btn into this view and keeps its title
 * view and button row. show then fills the row from a string array resource and gives the outer
 * buttons end-cap backgrounds. The click listener, item texts and selected index come from
 * BaseGroupButton. The color fields set here are not applied by this class's show;
 * GroupButtonUnSelected reads them when it builds its buttons.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.view.widget.base.BaseGroupButton;

public class GroupButtonCompound extends BaseGroupButton
{
	/**
	 * 0 means unset for each field. color is a theme color id passed to loadColor by the subclass,
	 * while the other three are used directly as color values.
	 */
	protected int color, colorLeft, colorMiddle, colorRight;
	private TextView titleView;
	private LayoutInflater inflater;

	public GroupButtonCompound(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initView(context);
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

	public GroupButtonCompound(Context context)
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

	private void initView(Context context)
	{
		// -1 means no button has been selected yet.
		selectedIndex = -1;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the layout's children directly under this view, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.default_group_compound_btn, this, true);
		titleView = (TextView) findViewById(R.id.setting_group_content_id);
		buttonLayout = (LinearLayout) findViewById(R.id.setting_compound_layout);
		setBackgroundResourceId(android.R.color.transparent);
		// Any buttons in the layout template are removed here; show supplies the real ones.
		buttonLayout.removeAllViews();
	}

	public void setTitleId(int id)
	{
		titleView.setText(id);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * The row is cleared first, so each call replaces the previous buttons.
	 */
	@Override
	public void show(int ids)
	{
		buttonLayout.removeAllViews();
		Context context = getContext();
		// itemTexts is kept in step with the row, one text per child, so a child's index also
		// indexes its text.
		itemTexts = context.getResources().getTextArray(ids);
		// Full width together with weight 1 spreads the buttons evenly across the row.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		lp2.gravity = Gravity.CENTER;
		for (int i = 0; i < itemTexts.length; i++)
		{
			CompoundButton_EX btDemo = (CompoundButton_EX) inflater.inflate(R.layout.default_compound_btn, null);
			btDemo.setColorStateList();
			btDemo.setOnClickListener(buttonClickListener);

			// The background depends on position. A single item gets the standalone selector, the
			// last item the right cap and the first item the left cap. Middle items keep the
			// background from default_compound_btn. Example with three items: index 0 gets the
			// left cap, 1 is unchanged and 2 gets the right cap.
			if (itemTexts.length == 1)
				btDemo.setBackgroundResourceId(R.drawable.common_buttons_selector);
			else if (itemTexts.length - 1 == i)
				btDemo.setBackgroundResourceId(R.drawable.btn_right_selector);
			else if (i == 0)
				btDemo.setBackgroundResourceId(R.drawable.btn_left_selector);
			btDemo.setText(itemTexts[i]);
			buttonLayout.addView(btDemo, lp2);
		}
	}

	public void setColorRight(int color)
	{
		colorRight = color;
	}

	public void setColorLeft(int color)
	{
		colorLeft = color;
	}

	public void setColorMiddle(int color)
	{
		colorMiddle = color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}
}

/*
 * Provides a CompoundButton that can take its text in the constructor and whose background is
 * resolved through the app theme. The background resource id is kept in themeResId.
 * setBackgroundResourceId and the XML constructor store it and then call setTheme, which picks a
 * themed drawable or the packaged resource depending on whether the reader skin in the general
 * config is the default one. setGravityDrawable resolves an icon the same way and places it on one
 * side of the text. The group button classes in this package create these buttons and give them
 * backgrounds through setBackgroundResourceId.
 */
package com.torbedor.iReader.ui.extension.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import styles.PluginStyles;

public class CompoundButton_EX extends CompoundButton
{
	/**
	 * Background resource id last requested. 0 means none, and setTheme then does nothing;
	 * subclasses read it in their own setTheme.
	 */
	protected int themeResId;

	public CompoundButton_EX(Context context, CharSequence str)
	{
		super(context, null);
		// A null or empty str skips setText, so the button keeps the superclass's default text.
		if (str != null && !str.equals(""))
		{
			setText(str);
		}
		// Text is centered and kept on one line.
		this.setGravity(Gravity.CENTER);
		this.setSingleLine();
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

	public CompoundButton_EX(Context context, CharSequence str, int stringId)
	{
		super(context, null);
		if (str != null && !str.equals(""))
		{
			setText(str);
		}

		// Unlike the two-argument form, the text color comes from the theme color looked up by
		// stringId, and the button is not forced onto a single line.
		this.setTextColor(APP.mITheme.loadColor(stringId));
		this.setGravity(Gravity.CENTER);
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

	public CompoundButton_EX(Context context)
	{
		super(context);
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

	public CompoundButton_EX(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Only the attribute at index 0 of the styleable array is read. When it is absent, the
		// background stays as attrs left it and setTheme is not called.
		TypedArray a = context.obtainStyledAttributes(attrs, PluginStyles.SeekbarStyleable.mX, 0, 0);
		if (a.hasValue(0))
		{
			this.themeResId = a.getResourceId(0, 0);
			setTheme();
		}
		// The typed array must be recycled after the reads above and not before.
		a.recycle();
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

	@SuppressWarnings("deprecation")
	public void setColorStateList()
	{
		// A state-list color, so the text color changes with the view's state as the selector
		// defines.
		setTextColor(getContext().getResources().getColorStateList(R.color.compound_text_color_selector));
	}

	@SuppressWarnings("deprecation")
	public void setColorStateList(int id)
	{
		setTextColor(getContext().getResources().getColorStateList(id));
	}

	public void setTextSize(int size)
	{
		super.setTextSize(size);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setButtonDrawable(int id)
	{
		super.setButtonDrawable(id);
	}

	@Override
	public void setButtonDrawable(Drawable d)
	{
		super.setButtonDrawable(d);
	}

	public void setBackgroundResourceId(int id)
	{
		// The id is stored before it is applied, so any later setTheme call reapplies the same
		// background.
		themeResId = id;
		setTheme();
	}

	public void setTheme()
	{
		if (themeResId != 0)
		{
			try
			{
				// With a non-default skin, the theme may supply a replacement drawable for the id;
				// a null result falls back to the packaged resource.
				if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin))
				{
					Drawable d = APP.mITheme.theme(themeResId);
					if (d == null)
					{
						setBackgroundResource(themeResId);
					} else
					{
						setBackgroundDrawable(d);
					}
				} else
				{
					setBackgroundResource(themeResId);
				}
			} catch (Exception e)
			{
				LOG.E("LOG", "theme compoundButton theme error:" + themeResId);
			}
		}
	}

	public interface OnSwitchListener
	{
		/**
		 * Reports the new checked state together with the view it belongs to.
		 */
		public abstract void onSwitchedListener(final boolean isChecked, View v);
	}

	@Override
	public void setTextColor(int color)
	{
		super.setTextColor(color);
	}

	@SuppressLint("RtlHardcoded")
	public void setGravityDrawable(int flag, int id)
	{
		Drawable d = null;
		// Same skin rule as setTheme: a themed drawable when the skin is not the default, else the
		// packaged one.
		if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin))
		{
			d = APP.mITheme.theme(id);
			if (d == null)
			{
				d = getResources().getDrawable(id);
			}
		} else
		{
			d = getResources().getDrawable(id);
		}

		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
		// minimum size first. A drawable with no intrinsic size gets 0 by 0.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		// flag must equal exactly one of LEFT, TOP, RIGHT or BOTTOM. Any other value, including
		// combined flags, matches no case and leaves the compound drawables unchanged. Each match
		// clears the other three sides.
		switch (flag)
		{
			case Gravity.LEFT:
				this.setCompoundDrawables(d, null, null, null);
				break;
			case Gravity.TOP:
				this.setCompoundDrawables(null, d, null, null);
				break;
			case Gravity.RIGHT:
				this.setCompoundDrawables(null, null, d, null);
				break;
			case Gravity.BOTTOM:
				this.setCompoundDrawables(null, null, null, d);
				break;
		}
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		return;
	}
}

/*
 * Provides a CompoundButton_EX whose background ignores the reader skin. Its constructors only
 * delegate to the parent. Its setTheme override applies themeResId directly as a resource, so both
 * setBackgroundResourceId and the XML attribute path skip the theme lookup. Because the parent's
 * XML constructor calls setTheme, this override already runs inside super(context, attrs), after
 * the parent has stored themeResId.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.LOG;

public class CompoundButton_EX_NoTheme extends CompoundButton_EX
{

	public CompoundButton_EX_NoTheme(Context context, CharSequence str)
	{
		super(context, str);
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

	public CompoundButton_EX_NoTheme(Context context, CharSequence str, int stringId)
	{
		super(context, str, stringId);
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

	public CompoundButton_EX_NoTheme(Context context)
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

	public CompoundButton_EX_NoTheme(Context context, AttributeSet attrs)
	{
		super(context, attrs);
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
	public void setTheme()
	{
		// With themeResId at 0 nothing is applied. Otherwise the id goes straight to
		// setBackgroundResource, and any exception, such as one for an id with no resource, is
		// logged rather than thrown.
		if (themeResId != 0)
		{
			try
			{
				setBackgroundResource(themeResId);
			} catch (Exception e)
			{
				LOG.E("LOG", "theme CompoundButton_EX_NoTheme theme error:" + themeResId);
			}
		}
	}

}

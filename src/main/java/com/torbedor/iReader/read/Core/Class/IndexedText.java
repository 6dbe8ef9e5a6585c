/*
 * Pairs a string with an integer index in two public fields that nothing here sets or checks, so a
 * new instance has index 0 and null text.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

public class IndexedText
{
	public int index;
	public String text;

	public IndexedText()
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
}

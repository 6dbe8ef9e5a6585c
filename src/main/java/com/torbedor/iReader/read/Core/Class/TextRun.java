/*
 * Bundles a piece of text with its float width and height in public fields that the constructor
 * leaves unset, so a new run has null text and zero size.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

public class TextRun
{
	public String text;
	public float width;
	public float height;

	public TextRun()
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

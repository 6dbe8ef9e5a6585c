/*
 * Groups a line's text with start and end integers and an array of per-character widths stored as
 * shorts; the constructor sets none of them, so the text and the array start as null.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

public class LineBuffer
{
	public short[] charWidths;
	public int start;
	public int end;
	public String text;

	public LineBuffer()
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

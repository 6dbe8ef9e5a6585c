/*
 * Holds a font's text color, background color, size increase and family name as public fields with
 * no behavior; a new instance has zeros and a null family until callers fill it.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

public class FontInfo
{
	public int color;
	public int sizeIncrease;
	public int bgColor;
	public String fontFamily;

	public FontInfo()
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

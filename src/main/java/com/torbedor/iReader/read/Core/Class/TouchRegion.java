/*
 * Pairs an Android Region with a type code, TYPE_NORMAL or TYPE_SELECTED. Both fields are public
 * and unset at construction, so region is null and type is 0, which equals TYPE_NORMAL.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Region;

import com.android.internal.util.Predicate;

public class TouchRegion
{
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_SELECTED = 1;
	public Region region;
	public int type;

	public TouchRegion()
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

/*
 * Extends Android's RectF with one extra public integer, mFixH, carried alongside the float edges;
 * the constructor leaves the rectangle at RectF's default of all zeros.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.RectF;

import com.android.internal.util.Predicate;

public class RenderArea extends RectF
{
	public int mFixH;

	public RenderArea()
	{
		super();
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

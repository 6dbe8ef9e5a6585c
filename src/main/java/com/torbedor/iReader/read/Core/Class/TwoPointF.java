/*
 * Holds two float points, created with each instance, and measures the straight-line distance
 * between them or between any four given coordinates; printInfo logs both points.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.LOG;

public class TwoPointF
{
	public PointF mPoint1 = new PointF();
	public PointF mPoint2 = new PointF();

	public TwoPointF()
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

	/**
	 * True when the second point has a smaller coordinate than the first on the chosen axis, x if
	 * horizontal and y otherwise; equal coordinates give false.
	 */
	public boolean isForward(boolean isHorizontal)
	{
		if (isHorizontal)
			return mPoint2.x < mPoint1.x;
		else
			return mPoint2.y < mPoint1.y;
	}

	/**
	 * Euclidean distance through Math.hypot: points (0,0) and (3,4) give 5.
	 */
	public float getDistance()
	{
		return (float) Math.hypot(mPoint2.x - mPoint1.x, mPoint2.y - mPoint1.y);
	}

	public static float getDistanceOf(float x00, float y00, float x11, float y11)
	{
		return (float) Math.hypot(x11 - x00, y11 - y00);
	}

	public void printInfo()
	{
		LOG.E("LOG", "Point1:[" + mPoint1.x + "," + mPoint1.y + "],Point2:[" + mPoint2.x + "," + mPoint2.y + "]");
	}
}

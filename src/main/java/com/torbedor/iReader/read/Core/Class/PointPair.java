/*
 * Holds two mutable Android points, created with each instance, and answers whether the second
 * lies before the first along one axis; printInfo logs both coordinates through LOG.E.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Point;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.LOG;

public class PointPair
{
	public Point startPoint;
	public Point endPoint;
	
	public PointPair()
	{
		startPoint = new Point();
		endPoint = new Point();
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
	 * Compares x when horizontal and y otherwise, and equal coordinates count as not reversed;
	 * e.g. start x 50 with end x 20 gives true.
	 */
	public boolean isReversed(boolean isHorizontal)
	{
		if (isHorizontal)
			return endPoint.x < startPoint.x;
		else
			return endPoint.y < startPoint.y;
	}
	
	/**
	 * Both points are created in the constructor but are public, so this is false only if a caller
	 * has set one to null.
	 */
	public boolean isValid()
	{
		return (startPoint != null && endPoint != null);
	}

	public void printInfo()
	{
		LOG.E("LOG", "Point1:[" + startPoint.x + "," + startPoint.y + "],Point2:[" + endPoint.x + "," + endPoint.y + "]");
	}
}

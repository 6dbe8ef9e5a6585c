/*
 * Ties a text string to the document range it covers and to a pair of points, creating all three
 * at construction. A new segment starts with empty text and with a non-null range and points that
 * hold default values.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

public class TextSegment
{
	public PositionRange positionRange;
	public String text;
	public PointPair pointPair;

	public TextSegment()
	{
		text = "";
		positionRange = new PositionRange();
		pointPair = new PointPair();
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

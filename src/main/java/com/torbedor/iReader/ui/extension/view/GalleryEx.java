/*
 * Provides a Gallery whose scroll animation duration is set to 0 in every constructor, so changes
 * of selection move without animating. It also resets every child's static transformation to
 * identity. Fling handling is passed unchanged to Gallery.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.android.internal.util.Predicate;

public class GalleryEx extends Gallery
{
	public GalleryEx(Context context)
	{
		super(context);
		// A duration of 0 applies to all three constructors, so each way of creating the view
		// behaves the same.
		super.setAnimationDuration(0);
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

	public GalleryEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setAnimationDuration(0);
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

	public GalleryEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		super.setAnimationDuration(0);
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
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		// Clearing t and returning true tells the parent to apply an identity transformation to
		// each child, so no per-child scaling, alpha or matrix reaches the drawing.
		t.clear();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return super.onFling(e1, e2, velocityX, velocityY);
	}

}

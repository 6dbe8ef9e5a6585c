/*
 * Extends the platform SeekBar to paint an extra drawable behind the track and, optionally, to
 * ignore presses that do not start near the thumb. onDraw fills the padded content area with
 * secondaryDrawable before the normal SeekBar drawing. onTouchEvent uses the thumb recorded by
 * setThumb, widened by the system touch slop, to decide whether to accept a press.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

public class IreaderSeekBar extends SeekBar {
	/**
	 * Set only through the setThumb override; while it is null, the thumb-only check is skipped.
	 */
	Drawable thumbDrawable;
	/**
	 * Scaled touch slop in pixels, read once in each constructor.
	 */
	int touchSlop;
	/**
	 * Loaded from application resources when the instance is created; setmBackgroundDrawable
	 * replaces it.
	 */
	Drawable secondaryDrawable = APP.getResources().getDrawable(R.drawable.seek_bar_second_loading);
	boolean justDownThumb = false;
	public IreaderSeekBar(Context context) {
		super(context);
		initTouchSlop(context);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public IreaderSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop(context);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public IreaderSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop(context);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	private void initTouchSlop(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (justDownThumb && event.getAction() == MotionEvent.ACTION_DOWN && thumbDrawable != null) {
			// Returning false on ACTION_DOWN leaves the gesture unconsumed, so the following moves
			// do not reach this bar and the progress does not jump. The accepted band is the thumb
			// bounds shifted by the thumb offset and widened by touchSlop on each side.
			if (x > thumbDrawable.getBounds().right + getThumbOffset() + touchSlop || x < thumbDrawable.getBounds().left + getThumbOffset() - touchSlop) {
				return false;
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setThumb(Drawable thumb) {
		thumbDrawable = thumb;
		super.setThumb(thumb);
	}
	
	/**
	 * 设置是否必须点击thumb才能拖动进度条
	 * @param isJustDownThumb true:点击只能在thumb区域才生效，false：点击进度条任意位置都生效
	 */
	public void setIsJustDownThumb(boolean isJustDownThumb){
		justDownThumb = isJustDownThumb;
	}
	
	public void setmBackgroundDrawable(Drawable mBackgroundDrawable) {
		this.secondaryDrawable = mBackgroundDrawable;
	}

	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// save and restore undo both translations, so super.onDraw draws in its usual coordinates.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		int right = getWidth() - getPaddingLeft() - getPaddingRight();
		int bottom = getHeight() - getPaddingTop() - getPaddingBottom();

		// Moves the origin to the center of the content area and sets bounds of half the width and
		// height around it, so the drawable covers exactly that area. A width of 300 with left and
		// right paddings of 10 gives 280, a shift of 140, and bounds from -140 to 140.
		canvas.translate(right >> 1, bottom >> 1);
		secondaryDrawable.setBounds(-(getWidth() - getPaddingLeft() - getPaddingRight()) >> 1,
				-(getHeight() - getPaddingTop() - getPaddingBottom()) >> 1,
				(getWidth() - getPaddingLeft() - getPaddingRight()) >> 1,
				(getHeight() - getPaddingTop() - getPaddingBottom()) >> 1);
		secondaryDrawable.draw(canvas);
		canvas.restore();

		// Called after the drawable so that the progress and thumb paint on top of it.
		super.onDraw(canvas);
	}
}

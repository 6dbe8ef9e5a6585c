/*
 * Base for full-screen guide popups: each constructor hands the content view to PopupWindow and
 * then runs setup, which makes the popup fill its parent, stay unfocusable and ignore outside
 * touches, and gives it a colored background. Subclasses read the animate flag to decide whether
 * to play an animation on show, and inflateView builds a content view from a layout resource.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public abstract class BaseGuidePopup extends PopupWindow {

	protected boolean animate;

	public BaseGuidePopup(View contentView) {
		super(contentView);
		setup(contentView);
	}

	public BaseGuidePopup(View contentView, int width, int height) {
		super(contentView, width, height);
		setup(contentView);
	}

	public BaseGuidePopup(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		setup(contentView);
	}

	/**
	 * Runs right after the super constructor, so any width, height or focusable value passed in is
	 * replaced here.
	 */
	protected void setup(View view) {
		setContentView(view);
		setFocusable(false);
		setOutsideTouchable(false);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8c000000")));
	}

	@Override
	public void setTouchInterceptor(View.OnTouchListener listener) {
		super.setTouchInterceptor(listener);
	}

	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public static View inflateView(Context context, int resource) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(resource, null);
		return layoutView;
	}

}

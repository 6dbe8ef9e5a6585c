/*
 * Guide popup that can play a frame animation: after each show call it finds the image view whose
 * id was given to setAnimViewId and starts the AnimationDrawable set as its background.
 * setAnimate(true) and setAnimViewId must both be called before showing, and with animate false
 * nothing is started. Exceptions from showAtLocation and dismiss are printed and swallowed.
 */
package com.torbedor.iReader.guide;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class FrameAnimPopup extends BaseGuidePopup {

	public int frameCount;

	private View contentView;
	private int animViewId;

	public FrameAnimPopup(View view) {
		super(view);
		contentView = view;
	}

	public FrameAnimPopup(View view, int width, int height) {
		super(view, width, height);
		contentView = view;
	}

	public FrameAnimPopup(View view, int width, int height, boolean focusable) {
		super(view, width, height, focusable);
		contentView = view;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try {
			super.showAtLocation(parent, gravity, x, y);
			startFrameAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		startFrameAnimation();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		startFrameAnimation();
	}

	/**
	 * Throws if the id is not found in the content view or its background is not an
	 * AnimationDrawable. The start is posted to the image view's queue, so it runs after the
	 * current show call has returned.
	 */
	private void startFrameAnimation() {
		if (animate) {
			final ImageView iv = (ImageView) contentView.findViewById(animViewId);
			final AnimationDrawable drw = (AnimationDrawable) iv.getBackground();
			iv.post(new Runnable() {

				public void run() {
					drw.start();
				}
			});
		}
	}

	@Override
	public void setTouchInterceptor(View.OnTouchListener listener) {
		super.setTouchInterceptor(listener);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

 	public void setAnimViewId(int animViewId) {
		this.animViewId = animViewId;
	}
}

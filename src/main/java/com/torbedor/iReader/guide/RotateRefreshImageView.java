package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Image view that spins its content while a refresh is running.
 */
public class RotateRefreshImageView extends ImageView {

	private SpinAnimation animation;
	private float progress;
	private boolean stopRequested = false;

	public RotateRefreshImageView(Context context) {
		super(context);
		initAnimation();
	}

	public RotateRefreshImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	/**
	 * Initializes the refresh animation.
	 */
	private void initAnimation() {
		animation = new SpinAnimation();
		animation.setDuration(400L);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is rotated before super.onDraw so the image itself is drawn turned. The angle
		// is 360 times progress around the view centre, so progress 0.25 gives 90 degrees.
		canvas.rotate(360 * progress, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
		//removes the view's animation if a stop has been requested and the view rotated back to it's starting position
		if (stopRequested && (progress == 0 || progress == 1)) {
			clearAnimation();
		}
	}

	/**
	 * Starts the rotation.
	 */
	public void startRotation() {
		stopRequested = false;
		startAnimation(animation);
	}

	/**
	 * Stops the rotation.
	 */
	public void stopRotation() {
		// This only sets a flag. The spin continues until onDraw sees progress at 0 or 1, so the
		// image stops at its start angle rather than mid-turn.
		stopRequested = true;
	}

	/**
	 * Represents a rotating animation.
	 */
	private class SpinAnimation extends Animation {

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setRepeatMode(RESTART);
			// The animation repeats forever, so only clearAnimation in onDraw ends it.
			setRepeatCount(Animation.INFINITE);
			setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// With the linear interpolator, progress runs from 0 to 1 once per 400 ms turn.
			progress = interpolatedTime;
			invalidate();
		}
	}
}

/*
 * Supplies curves for a sliding bar, picked by an int type code through getInterpolator, which
 * hands out one shared instance per type and throws IllegalArgumentException for any other code.
 * Callers map a progress value through interpolateIn and interpolateOut and can size by getScale,
 * which is 1 unless a subclass overrides it. The accelerate/decelerate variant wraps Android's
 * AccelerateInterpolator and DecelerateInterpolator built with the same factor.
 */
package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class SlidingBarInterpolator {
	private static final String TAG = SlidingBarInterpolator.class.getSimpleName();
	static final int TYPE_ACCELERATE_DECELERATE = 0;
	static final int TYPE_LINEAR = 1;

	public static final SlidingBarInterpolator ACCELERATE_DECELERATE = new AccelerateDecelerateSlidingInterpolator();
	public static final SlidingBarInterpolator LINEAR = new LinearSlidingInterpolator();

	/**
	 * Returns the shared instance, so state held by a returned curve is seen by every caller of
	 * the same type.
	 */
	public static SlidingBarInterpolator getInterpolator(int type) {
		switch (type) {
			case TYPE_LINEAR:
				return SlidingBarInterpolator.LINEAR;

			case TYPE_ACCELERATE_DECELERATE:
				return SlidingBarInterpolator.ACCELERATE_DECELERATE;

			default:
				throw new IllegalArgumentException("Unknown id: " + type);
		}
	}

	/**
	 * Base scale of 1 leaves sizes unchanged; the linear variant keeps this.
	 */
	public float getScale(float totalDelta) {
		return 1.0f;
	}

	public abstract float interpolateIn(float currentDelta);

	public abstract float interpolateOut(float totalDelta);

	public static class AccelerateDecelerateSlidingInterpolator extends SlidingBarInterpolator {
		/**
		 * Android's curves use exponent 2*factor, so the default gives x^6 going in and 1-(1-x)^6
		 * going out.
		 */
		private static final float DEFAULT_FACTOR = 3.0f;

		private Interpolator accelerateInterpolator;
		private Interpolator decelerateInterpolator;

		public AccelerateDecelerateSlidingInterpolator() {
			this(DEFAULT_FACTOR);
		}

		public AccelerateDecelerateSlidingInterpolator(float factor) {
			accelerateInterpolator = new AccelerateInterpolator(factor);
			decelerateInterpolator = new DecelerateInterpolator(factor);
		}

		@Override
		public float interpolateIn(float currentDelta) {
			return accelerateInterpolator.getInterpolation(currentDelta);
		}

		@Override
		public float interpolateOut(float totalDelta) {
			return decelerateInterpolator.getInterpolation(totalDelta);
		}

		@Override
		public float getScale(float totalDelta) {
			// At 0.5 with factor 3: in is 0.015625 and out is 0.984375, so the divisor is 1.96875
			// and the scale is about 0.508; at 0 and at 1 the divisor is 1, so the scale returns
			// to 1.
			return 1.0f / (1.0f - interpolateIn(totalDelta) + interpolateOut(totalDelta));
		}
	}

	/**
	 * Both directions return the input unchanged.
	 */
	public static class LinearSlidingInterpolator extends SlidingBarInterpolator {

		@Override
		public float interpolateIn(float currentDelta) {
			return currentDelta;
		}

		@Override
		public float interpolateOut(float totalDelta) {
			return totalDelta;
		}
	}
}

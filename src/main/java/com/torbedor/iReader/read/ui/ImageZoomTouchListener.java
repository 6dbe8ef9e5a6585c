/*
 * Drags and pinch-zooms an ImageView through its image matrix and reports taps and left-edge drag
 * releases to a Handler as message 2. onTouch first offers each event to a GestureDetector, and
 * events it consumes stop there. Other events drive a small state machine: a first finger starts
 * drag mode, and a second finger more than 10 px away starts zoom mode around the midpoint. Each
 * move rebuilds currentMatrix from savedMatrix, so it applies the total change since the gesture
 * began. Any ImageView that sends events is switched to matrix scaling.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.app.MotionEventCompat;

public class ImageZoomTouchListener implements View.OnTouchListener {
	/**
	 * currentMatrix is what gets displayed; savedMatrix is the snapshot taken when the gesture
	 * starts, which every move rebuilds from.
	 */
	Matrix currentMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;

	int mode = MODE_NONE;

	// Remember some things for zooming
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing when zoom began; scale is the current spacing divided by this, so 100 px
	 * growing to 150 px gives 1.5.
	 */
	float oldDist = 1f;

	private GestureDetector gestureDetector;

	private Handler handler;

	private ImageView imageView;

	/**
	 * Set while a drag is left of x = 10, which tints the image red and fades it; releasing in
	 * that state sends message 2.
	 */
	boolean highlighted;

	int alpha;

	public ImageZoomTouchListener(Handler handler) {
		this.handler = handler;
		this.gestureDetector = new GestureDetector(new GestureListener());
		MotionEventCompat.initMethods();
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

	private float spacing(MotionEvent event) {
		float x = MotionEventCompat.getX(event, 0) - MotionEventCompat.getX(event, 1);
		float y = MotionEventCompat.getY(event, 0) - MotionEventCompat.getY(event, 1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = MotionEventCompat.getX(event, 0) + MotionEventCompat.getX(event, 1);
		float y = MotionEventCompat.getY(event, 0) + MotionEventCompat.getY(event, 1);
		point.set(x / 2, y / 2);
	}

	private float scale = 1;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Alpha returns to opaque on every event; only a drag at the left edge lowers it.
		alpha = 255;
		imageView = ((ImageView) v);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 手指压下屏幕
				currentMatrix.set(imageView.getImageMatrix());
				savedMatrix.set(currentMatrix);

				startPoint.set(event.getX(), event.getY());
				mode = MODE_DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上已经有压下后再有触点压下时
				oldDist = spacing(event);
				// A second finger closer than 10 px does not start zoom, so the scale ratio is
				// never divided by a tiny distance.
				if (oldDist > 10f) {
					savedMatrix.set(currentMatrix);
					midPoint(midPoint, event);
					mode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP: // 手指离开屏幕
			// Lifting any finger ends the gesture; later moves do nothing until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP: // 当屏幕上还有触点存在时
				mode = MODE_NONE;
				if (highlighted) {
					handler.sendEmptyMessage(2);
					highlighted = false;
				}
				break;
			case MotionEvent.ACTION_MOVE: // 手指在屏幕上滑动
				if (mode == MODE_DRAG) { // 单一的拖动事件
					currentMatrix.set(savedMatrix);
					currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					if (event.getX() < 10) {
						highlighted = true;
						alpha = 120;
					} else {
						highlighted = false;
					}
				} else if (mode == MODE_ZOOM) { // 缩放模式
					float tempDistance = spacing(event);
					if (tempDistance > 10f) {
						currentMatrix.set(savedMatrix);
						// Kept in the field so onSingleTapConfirmed can see the ratio of the
						// latest pinch; it is not the image's total zoom.
						scale = tempDistance / oldDist;
						currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
		}
		// Applied on every event, even when the matrix did not change.
		imageView.setImageMatrix(currentMatrix); // display the transformation on screen
		imageView.setAlpha(alpha);

		if (highlighted) {
			imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		} else {
			imageView.setColorFilter(null);
		}
		return true; // indicate event was handled
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		GestureListener() {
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

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Taps are reported only while the latest pinch ratio is exactly 1, or before any
			// pinch has happened.
			if (scale == 1) {
				handler.sendEmptyMessage(2);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Double taps are reported whatever the zoom.
			handler.sendEmptyMessage(2);
			return true;
		}
	}
}

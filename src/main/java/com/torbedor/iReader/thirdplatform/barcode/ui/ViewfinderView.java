/*
 * Draws a scanner overlay: a mask over everything outside the framing rectangle, eight bars
 * forming the rectangle's four corners, and a horizontal scan line. The scan line moves down on
 * each draw and wraps to the top. The framing rectangle is fetched from CameraManager on the first
 * draw and cached, and nothing is drawn while it is null. setDrawOptions switches the frame and
 * the line on or off and requests a redraw. The line advances once per onDraw call, so its speed
 * depends on how often the view is redrawn.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;

import camera.CameraManager;

/**
 * 在预览图像上画出识别框外的遮罩、识别框的四角和扫描线.
 */
public final class ViewfinderView extends View {

	private static final int[] LASER_ALPHAS = { 0, 128, 255, 128 };

	/**
	 * Corner thickness is in raw pixels, unlike cornerLength, which is scaled by density.
	 */
	private static final int CORNER_THICKNESS = 6;

	/**
	 * 刷新界面的间隔
	 */
	public static final long ANIMATION_DELAY = 30L;

	/**
	 * Static, so every instance's constructor overwrites the value shared by all views.
	 */
	private static float density;

	private final int maskColor;
	private final int cornerColor;

	private Paint paint;

	private Rect framingRect;
	private int frameOffset;
	private int cornerLength;
	/**
	 * Offset of the scan line below framingRect.top in pixels; it starts at 1 and returns to 1 on
	 * wrap.
	 */
	private int scanLineY = 1;

	/**
	 * 是否可以画出识别框
	 */
	private boolean drawFrame = true;

	/**
	 * 扫描线是否移动
	 */
	private boolean laserEnabled = true;

	public boolean scanFrozen;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		paint = new Paint();
		density = resources.getDisplayMetrics().density;
		frameOffset = 0;
		// Corners are 20 dp long, for example 60 px at density 3.
		cornerLength = (int) (20 * density);
		maskColor = resources.getColor(R.color.barcode_viewfinder_mask_color);
		cornerColor = resources.getColor(R.color.barcode_corner_color);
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
	public void onDraw(Canvas canvas) {
		if (!drawFrame) {
			return;
		}

		// Once cached, the rectangle is never refetched, so later changes in CameraManager's
		// framing rect are not picked up by this view.
		if (framingRect == null) {
			framingRect = CameraManager.getInstance().getFramingRect();
		}
		
		if (framingRect == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(maskColor);
		// 识别框外的部分画上遮罩
		canvas.drawRect(0, 0, width, framingRect.top, paint);
		// The left and right strips span only the frame's height, because the top and bottom bands
		// already cover the full width above and below it.
		canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);
		canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, paint);
		canvas.drawRect(0, framingRect.bottom, width, height, paint);
		paint.setColor(cornerColor);
		// 画四角
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerLength, framingRect.top
				+ CORNER_THICKNESS, paint);
		// Each corner is two bars meeting at the corner point: one cornerLength wide and
		// CORNER_THICKNESS tall, the other CORNER_THICKNESS wide and cornerLength tall.
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + CORNER_THICKNESS, framingRect.top
				+ cornerLength, paint);
		canvas.drawRect(framingRect.right - cornerLength, framingRect.top, framingRect.right, framingRect.top
				+ CORNER_THICKNESS, paint);
		canvas.drawRect(framingRect.right - CORNER_THICKNESS, framingRect.top, framingRect.right, framingRect.top
				+ cornerLength, paint);
		canvas.drawRect(framingRect.left, framingRect.bottom - CORNER_THICKNESS, framingRect.left + cornerLength,
				framingRect.bottom, paint);
		canvas.drawRect(framingRect.left, framingRect.bottom - cornerLength, framingRect.left + CORNER_THICKNESS,
				framingRect.bottom, paint);
		canvas.drawRect(framingRect.right - cornerLength, framingRect.bottom - CORNER_THICKNESS, framingRect.right,
				framingRect.bottom, paint);
		canvas.drawRect(framingRect.right - CORNER_THICKNESS, framingRect.bottom - cornerLength, framingRect.right,
				framingRect.bottom, paint);


		if (laserEnabled) {
			// The scan line is inset by half a corner length on each side, is drawn in the corner
			// colour, and is 4 px tall, centred on top + scanLineY.
			canvas.drawRect(framingRect.left + cornerLength / 2, framingRect.top + scanLineY - 2, framingRect.right
					- cornerLength / 2, framingRect.top + scanLineY + 2, paint);
			int adjustHeight = framingRect.bottom - framingRect.top;
			// 移动扫描线，到底部后scanLineY回到开始位置.
			scanLineY += (int) (5 * density);
			// With density 2 and a 400 px tall frame, the step is 10, so scanLineY runs 1, 11, …,
			// 391. The next value, 401, is at least 399, so it resets to 1.
			if (scanLineY >= adjustHeight - 1) {
				scanLineY = 1;
			}
		}
	}

	/**
	 * Set the draw options
	 * 
	 * @param drawFrame 是否画出识别框
	 * @param laserEnabled 扫描线是否移动
	 */
	public void setDrawOptions(boolean drawFrame, boolean laserEnabled) {
		this.drawFrame = drawFrame;
		this.laserEnabled = laserEnabled;
		// Invalidation makes the new options take effect on the next draw instead of waiting for
		// an unrelated redraw.
		invalidate();
	}

}

/*
 * Web view that dims its content in night mode by painting a translucent black rectangle over
 * everything it draws. Both constructors prepare the paint and the rectangle once. Each
 * dispatchDraw then checks PluginRely's night setting and, when it is on, covers the currently
 * visible area after the children are drawn.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 支持显示黑夜模式遮罩层的web控件
 */
public class NightedWebView extends CustomWebView {

	private Paint paint;
	private RectF bounds;

	public NightedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showLoadingDialog();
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

	public NightedWebView(Context context) {
		super(context);
		showLoadingDialog();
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

	// 初始化夜间遮罩画笔和绘制区域
	private void showLoadingDialog() {
		paint = new Paint();
		// Alpha is the night dim fraction scaled to 0–255 and read only once, at construction; for
		// example, 0.5 gives round(127.5) = 128.
		paint.setColor(Color.argb(
				Math.round(255.0F * PluginRely.getNightPercentDim()), 0, 0, 0));
		bounds = new RectF();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing the children first puts the overlay on top of the page.
		super.dispatchDraw(canvas);
		if (PluginRely.getEnableNight()) {
			// The canvas uses scrolled content coordinates, so offsetting by the scroll position
			// keeps the rectangle over the visible viewport.
			bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
			canvas.drawRect(bounds, paint);
		}
	}

}

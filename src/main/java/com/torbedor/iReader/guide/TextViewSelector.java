/*
 * Text view that tints its text while pressed. TextView handles each touch first, then ACTION_DOWN
 * and ACTION_UP toggle the pressed state, and setPressed swaps a color filter on the text paint.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewSelector extends TextView {

	private ColorMatrixColorFilter pressedFilter;

	public TextViewSelector(Context context, AttributeSet attribute) {
		super(context, attribute);
		createPressedFilter();
	}

	public TextViewSelector(Context context) {
		super(context);
		createPressedFilter();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			getPaint().setColorFilter(pressedFilter);
		} else {
			getPaint().setColorFilter(null);
		}
		// Forces a redraw so the filter change shows at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private final void createPressedFilter() {
		ColorMatrix matrix = new ColorMatrix();

		// Each RGB channel becomes 0.8 times itself plus 0.7, and alpha is kept, so a red of 200
		// draws as 160.7, which darkens the text.
		matrix.set(new float[] { 0.8f, 0, 0, 0, 0.7f, 
				0, 0.8f, 0, 0, 0.7f, 
				0, 0, 0.8f, 0, 0.7f, 
				0, 0, 0, 1, 0 });
		pressedFilter = new ColorMatrixColorFilter(matrix);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retrVal = super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			break;
		}
		return retrVal;
	}
}

/*
 * Builds a title-bar menu item that shows text in a centred TextView. TextMenuBuilder collects
 * text, size, color, typeface, four margins, four padding values and a click listener, and build
 * always uses the full constructor. getMenuView creates the TextView lazily from the context set
 * by setContextRef, caches it in mView and drops it once the weakly held context is gone. Default
 * size, padding and color are filled in at different points: padding in the builder's fields,
 * color in build, and size when the view is created.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class TextMenu extends Menu<TextView> {
	/**
	 * Size in sp used whenever textSize is 0 or negative.
	 */
	public static final int DEFAULT_TEXT_SIZE = 16;

	private CharSequence text;
	private float textSize;
	private ColorStateList textColor;
	private Typeface typeface;

	/**
	 * This shorter form leaves top and bottom margins and padding at 0.
	 */
	public TextMenu(CharSequence text, float textSize, int leftMargin, int rightMargin, int paddingLeft, int paddingRight, ColorStateList textColor, Typeface typeface, OnMenuItemListener onMenuItemListener) {
		super(onMenuItemListener, leftMargin, rightMargin);
		this.mPaddingLeft = paddingLeft;
		this.mPaddingRight = paddingRight;
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		this.typeface = typeface;
	}
	
	public TextMenu(CharSequence text, float textSize, int leftMargin,int topMargin, 
			int rightMargin, int bottomMargin, int paddingLeft, int paddingTop, 
			int paddingRight, int paddingBottom, ColorStateList textColor,
			Typeface typeface, OnMenuItemListener onMenuItemListener) {
		super(onMenuItemListener, leftMargin, topMargin, rightMargin, bottomMargin);
		this.mPaddingLeft = paddingLeft;
		this.mPaddingRight = paddingRight;
		this.mPaddingTop = paddingTop;
		this.mPaddingBottom = paddingBottom;
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		this.typeface = typeface;
	}
	/**
	 * Same lazy pattern as the image menu: no context reference returns the current mView, a live
	 * context reuses or builds the view, and a collected context clears it and returns null.
	 */
	@Override
	public TextView getMenuView() {
		if (mContextRef != null) {
			Context context = mContextRef.get();
			if (context != null) {
				if (mView != null) {
					return mView;
				}

				mView = new TextView(context);
				mView.setGravity(Gravity.CENTER);
				mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
				mView.setText(text);

				// The builder's textSize starts at 0, so a menu built without setTextSize gets 16
				// sp.
				if (textSize > 0) {
					mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				} else {
					mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
				}

				// The color is applied as given; build replaces it with a default only when no
				// setTextColor call was made.
				mView.setTextColor(textColor);

				if (typeface != null) {
					mView.setTypeface(typeface);
				}

				// The listener is captured when the view is built, so later changes to
				// mOnMenuItemListener do not reach an existing view.
				if (mOnMenuItemListener != null) {
					mView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							TextMenu.this.mOnMenuItemListener.onMenuItemClick(paramView);
						}
					});
				}

			} else {
				if (mView != null) {
					mView = null;
				}
			}
		}

		return mView;
	}

	public static class TextMenuBuilder {
		/**
		 * Horizontal padding defaults to 13 dp through Util.dipToPixel; paddingRight copies
		 * paddingLeft, so their order matters, while top and bottom padding default to 0.
		 */
		private int paddingLeft = Util.dipToPixel(APP.getAppContext(), 13);
		private int paddingRight = paddingLeft;
		private int paddingTop;
		private int paddingBottom;

		private int marginLeft;
		private int marginRight;
		private int marginTop;
		private int marginBottom;

		private CharSequence text;
		private float textSize;
		private ColorStateList textColor;
		private Typeface typeface;
		private Menu.OnMenuItemListener onMenuItemListener;
		/**
		 * Records that a color was chosen, even a null one, so build does not overwrite it with
		 * the default.
		 */
		private boolean hasTextColor;

		public TextMenuBuilder() {

		}

		public TextMenuBuilder setOnMenuItemListener(Menu.OnMenuItemListener listener) {
			onMenuItemListener = listener;
			return this;
		}

		public TextMenuBuilder setText(CharSequence text) {
			this.text = text;
			return this;
		}

		public TextMenuBuilder setTextSize(float size) {
			this.textSize = size;
			return this;
		}

		public TextMenuBuilder setTextColor(ColorStateList color) {
			this.textColor = color;
			hasTextColor = true;
			return this;
		}

		public TextMenuBuilder setTextColor(int color) {
			// valueOf gives one color for every view state, so pressed and normal look the same.
			this.textColor = ColorStateList.valueOf(color);
			hasTextColor = true;
			return this;
		}

		public TextMenuBuilder setTypeface(Typeface typeface) {
			this.typeface = typeface;
			return this;
		}

		public TextMenuBuilder setMarginLeft(int marginLeft) {
			this.marginLeft = marginLeft;
			return this;
		}

		public TextMenuBuilder setMarginRight(int marginRight) {
			this.marginRight = marginRight;
			return this;
		}
		
		public TextMenuBuilder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}
		
		public TextMenuBuilder setMarginBottom(int marginBottom) {
			this.marginBottom = marginBottom;
			return this;
		}

		public TextMenuBuilder setPaddingLeft(int paddingLeft) {
			this.paddingLeft = paddingLeft;
			return this;
		}

		public TextMenuBuilder setPaddingRight(int paddingRight) {
			this.paddingRight = paddingRight;
			return this;
		}
		
		public TextMenuBuilder setPaddingTop(int paddingTop) {
			this.paddingTop = paddingTop;
			return this;
		}
		
		public TextMenuBuilder setPaddingBottom(int paddingBottom) {
			this.paddingBottom = paddingBottom;
			return this;
		}

		/**
		 * Margins and other padding left unset stay 0, and text left unset reaches the view as
		 * null.
		 */
		public TextMenu build() {
			// Applied only when neither setTextColor overload was called.
			if (!hasTextColor) {
				textColor = ColorStateList.valueOf(0xff222222);
			}
			// Arguments follow the constructor's order of left, top, right, bottom for both
			// margins and padding, which differs from the order of the builder's setters.
			return new TextMenu(text, textSize, marginLeft, marginTop, marginRight, 
					marginBottom, paddingLeft, paddingTop, paddingRight, paddingBottom, textColor, typeface, onMenuItemListener);
		}

	}
}

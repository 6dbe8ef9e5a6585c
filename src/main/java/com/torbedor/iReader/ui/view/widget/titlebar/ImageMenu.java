/*
 * Builds a title-bar menu item that shows a drawable in an ImageView. ImageMenuBuilder gathers the
 * drawable, margins, padding, click listener and background, then passes them to the constructor;
 * margins go to Menu while padding stays in this class's own fields. getMenuView creates the view
 * lazily from the context stored by setContextRef and caches it in mView, so setContextRef must be
 * called before the first useful call.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ImageMenu extends Menu<ImageView> {
	private Drawable drawable;
	private int paddingLeft;
	private int paddingRight;
	private int backgroundResource;

	public ImageMenu(Drawable drawable, int leftMargin, int rightMargin, int paddingLeft, int paddingRight, OnMenuItemListener onMenuItemListener, int backgroundResource) {
		super(onMenuItemListener, leftMargin, rightMargin);
		this.drawable = drawable;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.backgroundResource = backgroundResource;
	}

	/**
	 * Without a context reference this returns whatever mView already holds, which is null before
	 * the first build; once the weakly held context is gone the cached view is dropped and null is
	 * returned.
	 */
	@Override
	public ImageView getMenuView() {
		if (mContextRef != null) {
			Context context = mContextRef.get();
			if (context != null) {
				if (mView != null) {
					return mView;
				}

				mView = new ImageView(context);
				mView.setImageDrawable(drawable);
				// Only horizontal padding is applied; top and bottom stay 0. These values are not
				// written to the base mPadding fields, so hasPadding reports false for image
				// menus.
				mView.setPadding(paddingLeft, 0, paddingRight, 0);

				// The listener is read once when the view is built, so it cannot be swapped on an
				// existing view.
				if (mOnMenuItemListener != null) {
					mView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							ImageMenu.this.mOnMenuItemListener.onMenuItemClick(paramView);
						}
					});
				}

				// A resource id of 0 means none was set, and the view keeps its default
				// background.
				if (backgroundResource != 0) {
					mView.setBackgroundResource(backgroundResource);
				}
			} else {
				if (mView != null) {
					mView = null;
				}
			}
		}


		return mView;
	}


	public static class ImageMenuBuilder {
		/**
		 * Padding defaults to 13 dp through Util.dipToPixel; paddingRight copies paddingLeft, so
		 * its declaration must stay below paddingLeft to see the converted value.
		 */
		private int paddingLeft = Util.dipToPixel(APP.getAppContext(), 13);
		private int paddingRight = paddingLeft;

		private int marginLeft;
		private int marginRight;

		private Drawable drawable;
		private Menu.OnMenuItemListener onMenuItemListener;
		private int backgroundResource;

		public ImageMenuBuilder() {

		}

		public ImageMenuBuilder setOnMenuItemListener(Menu.OnMenuItemListener listener) {
			onMenuItemListener = listener;
			return this;
		}

		public ImageMenuBuilder setDrawable(Drawable drawable) {
			this.drawable = drawable;
			return this;
		}

		public ImageMenuBuilder setDrawableResource(int drawableRes) {
			// mutate gives this menu its own drawable state, so later changes to it do not spread
			// to other drawables loaded from the same resource.
			drawable = (APP.getResources().getDrawable(drawableRes)).mutate();
			return this;
		}

		public ImageMenuBuilder setMarginLeft(int marginLeft) {
			this.marginLeft = marginLeft;
			return this;
		}

		public ImageMenuBuilder setMarginRight(int marginRight) {
			this.marginRight = marginRight;
			return this;
		}

		public ImageMenuBuilder setPaddingLeft(int paddingLeft) {
			this.paddingLeft = paddingLeft;
			return this;
		}

		public ImageMenuBuilder setPaddingRight(int paddingRight) {
			this.paddingRight = paddingRight;
			return this;
		}

		public ImageMenuBuilder setBackgroundResource(int res) {
			backgroundResource = res;
			return this;
		}

		/**
		 * Margins left unset stay 0, and a drawable left unset reaches the view as null.
		 */
		public ImageMenu build() {
			return new ImageMenu(drawable, marginLeft, marginRight, paddingLeft, paddingRight, onMenuItemListener, backgroundResource);
		}
	}

}

package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowSite;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
		JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
	public static boolean sEnabled = false;

	public ReadBook book;
	private int lastChapterIndex = -1;
	private Time currentTime = new Time();

	private DeepLinkHandler linkHandler;
	public BookView bookView;
	/**
	 * Shows the tag in a popup with an arrow pointing at rect. The content loads asynchronously,
	 * so placement happens in onLoad once its size is known.
	 */
	private final void showTaggingView(String tag, Rect rect) {
		final Rect actionRect =rect;
		final int marginLR = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
		final int marginTB = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
		// Leaves room for the layout's left and right padding plus a marginLR gap at each screen
		// edge.
		final int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - marginLR * 4;
		TaggingViewExtended taggingView = new TaggingViewExtended(getActivity(), tag, maxWidth, marginLR, marginTB);
		taggingView.setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {
			// Never runs; only keeps references to Predicate.
			{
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
			public void onClickLink(String downLink) {
				// Closes the popup shown under the same id before following the link.
				mControl.dissmiss(900000002);
				linkHandler.openLink(getActivity(), book, downLink);
			}
		});

		taggingView.setOnLoadListener(new   TaggingViewExtended.OnLoadListener() {
			// Never runs; only keeps references to Predicate.
			{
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
			public void onLoad(int width, int height) {
				((ViewGroup) taggingView.getParent()).removeView(taggingView);
				taggingView.setVisibility(View.VISIBLE);
				// Content wider than maxWidth is capped to it.
				int viewWidth = width > maxWidth ? maxWidth : width;
				int viewHeight = height;
				int mDisplayWidth = bookView.getMeasuredWidth();
				int mDisplayHeight = bookView.getMeasuredHeight();
				TaggingLayout layout = new TaggingLayout(getActivity());
				int width_offset = marginLR * 2;
				int height_offset = marginTB * 2;
				int mOffsetWidth = width_offset + viewWidth;
				int mOffsetHeight = height_offset + viewHeight + layout.getTriangleHeight();
				int winViewWidth = mOffsetWidth;
				int winViewHeight = mOffsetHeight;

				// Centres the popup on the rect's midpoint. For a rect from 100 to 300 with
				// mOffsetWidth 400, x is 200 - 200 = 0.
				int x = actionRect.left + (actionRect.right - actionRect.left) / 2 - (mOffsetWidth) / 2;
				int y = actionRect.top - (mOffsetHeight) - 5;
				int triangleWidth = layout.getTriangleWidth();
				// Keeps the popup on screen horizontally, leaving marginLR from the nearer edge.
				if (x < 0) {
					x = marginLR;
				} else if (x + mOffsetWidth > mDisplayWidth) {
					x = mDisplayWidth - (mOffsetWidth) - marginLR;
				}
				float pivotY = 1.0f;

				// The arrow's offset is relative to the popup's left edge, so it still points at
				// the rect's midpoint after x was clamped.
				int l = actionRect.left + (actionRect.right - actionRect.left) / 2 - x - triangleWidth / 2;
				layout.setTriangle(l, true);

				// With no room above, the side with more space wins. The height is capped to that
				// space, and the scroll view lets the capped content scroll.
				if (y < 0) {
					int upSpace = actionRect.top - 5;
					int downSpace = mDisplayHeight - actionRect.bottom - 5;
					if (upSpace < downSpace) // 箭头在上
					{
						y = actionRect.bottom;
						pivotY = 0.0f;
						layout.setTriangle(l, false);
						if (downSpace > mOffsetHeight)
							winViewHeight = mOffsetHeight;
						else
							winViewHeight = downSpace;
					} else {
						if (upSpace > mOffsetHeight)
							winViewHeight = mOffsetHeight;
						else
							winViewHeight = upSpace;
						y = actionRect.top - winViewHeight;
					}
				}
				ScrollView scollView = new ScrollView(getActivity());
				scollView.setLayoutParams(new WindowManager.LayoutParams(viewWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				scollView.addView(taggingView);
				scollView.setVerticalScrollBarEnabled(false);
				layout.addView(scollView);
				layout.setBackgroundColor(Color.TRANSPARENT);
				layout.setPadding(marginLR, marginTB, marginLR, marginTB);
				WindowSite win = new WindowSite(getActivity().getApplicationContext(), x, y, winViewWidth, winViewHeight);
				// Horizontal pivot as a fraction of the width. With the midpoint at 200, x at 30
				// and width 400, this is 170 / 400 = 0.425.
				float afloat = (actionRect.left + (actionRect.right - actionRect.left) / 2 - x) * 1.0f
						/ mOffsetWidth;
				// A pivotY of 1 anchors at the bottom for a popup above the rect, and 0 anchors at
				// the top for one below it.
				win.setWindowPivotY(pivotY, afloat);
				win.setBodyView(layout);
				mControl.show(900000002, win);
			}
		});
		if (this != null && getActivity().getWindow() != null) {
			// Attached invisibly to the activity so the view can load and measure before it is
			// placed.
			getActivity().addContentView(taggingView, new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		taggingView.setVisibility(View.INVISIBLE);
		taggingView.load();
	}
	/**
	 * Same placement as showTaggingView, but the view's size is read straight after construction,
	 * so the popup is shown at once.
	 */
	private final void showTaggingViewWithListener(String tag, Rect actionRect, View.OnClickListener onClickListener) {
		int mDisplayWidth = bookView.getMeasuredWidth();
		int mDisplayHeight = bookView.getMeasuredHeight();
		int marginLR = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
		int marginTB = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
		int width_offset = marginLR * 2;
		int height_offset = marginTB * 2;
		int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - marginLR * 4;
		TaggingLayout layout = new TaggingLayout(getActivity());
		TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(), tag, maxWidth);

		int viewWidth = taggingView.mWidth;
		int viewHeight = taggingView.mHeight;

		int mOffsetWidth = width_offset + viewWidth;
		int mOffsetHeight = height_offset + viewHeight + layout.getTriangleHeight();
		int winViewWidth = mOffsetWidth;
		int winViewHeight = mOffsetHeight;

		int x = actionRect.left + (actionRect.right - actionRect.left) / 2 - (mOffsetWidth) / 2;
		int y = actionRect.top - (mOffsetHeight) - 5;
		int triangleWidth = layout.getTriangleWidth();
		if (x < 0) {
			x = marginLR;
		} else if (x + mOffsetWidth > mDisplayWidth) {
			x = mDisplayWidth - (mOffsetWidth) - marginLR;
		}
		float pivotY = 1.0f;

		int l = actionRect.left + (actionRect.right - actionRect.left) / 2 - x - triangleWidth / 2;
		layout.setTriangle(l, true);

		if (y < 0) {
			int upSpace = actionRect.top - 5;
			int downSpace = mDisplayHeight - actionRect.bottom - 5;
			if (upSpace < downSpace) // 箭头在上
			{
				y = actionRect.bottom;
				pivotY = 0.0f;
				layout.setTriangle(l, false);
				if (downSpace > mOffsetHeight)
					winViewHeight = mOffsetHeight;
				else
					winViewHeight = downSpace;
			} else {
				if (upSpace > mOffsetHeight)
					winViewHeight = mOffsetHeight;
				else
					winViewHeight = upSpace;
				y = actionRect.top - winViewHeight;
			}
		}

		ScrollView scollView = new ScrollView(getActivity());
		scollView.setLayoutParams(new WindowManager.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		scollView.addView(taggingView);
		scollView.setVerticalScrollBarEnabled(false);
		layout.addView(scollView);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setPadding(marginLR, marginTB, marginLR, marginTB);
		// A null listener leaves the view without a click handler.
		if (onClickListener != null)
			taggingView.setOnClickListener(onClickListener);
		WindowSite win = new WindowSite(getActivity().getApplicationContext(), x, y, winViewWidth, winViewHeight);
		float afloat = (actionRect.left + (actionRect.right - actionRect.left) / 2 - x) * 1.0f / mOffsetWidth;
		win.setWindowPivotY(pivotY, afloat);
		win.setBodyView(layout);
		mControl.show(900000002, win);
	}
}

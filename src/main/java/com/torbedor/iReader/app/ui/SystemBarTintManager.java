/*
 * Adds two plain Views straight onto the window's decor view: one pinned to the top at status bar
 * height and one to the bottom at navigation bar height. A color or drawable set on them shows
 * through translucent system bars. Both start hidden, and callers turn each on and give it a
 * background.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

/**
 * 在半透明的状态栏、导航栏下面各放一个着色View
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;
	private final View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		// Both heights are measured once, here; the views keep these fixed sizes afterwards.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight());
		lp.gravity = Gravity.TOP;
		mStatusBarTintView.setVisibility(View.GONE);
		// The decor view is a FrameLayout, so the gravity in these FrameLayout.LayoutParams places
		// each view at the top or bottom edge.
		decor.addView(mStatusBarTintView, lp);

		mNavBarTintView = new View(activity);
		lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfor.getNavigationBarHeight(activity));
		lp.gravity = Gravity.BOTTOM;
		mNavBarTintView.setVisibility(View.GONE);
		decor.addView(mNavBarTintView, lp);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}

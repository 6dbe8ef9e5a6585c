/*
 * Pages a fixed list of prebuilt views, using each view itself as the page key. A view is added to
 * the container on instantiate and removed on destroy. Positions 0 and 1 take titles from string
 * resources; any other position gets an empty title.
 */
package com.torbedor.iReader.local.filelocal;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

import java.util.List;

public class LocalBookAdapterViewPager extends PagerAdapter {

	/**
	 * 界面列表
	 */
	private List<View> views;

	public LocalBookAdapterViewPager(List<View> views) {
		this.views = views;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the very view it added.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return views == null ? 0 : views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		String mPageTitle = "";
		switch (position) {
		case 0:
			mPageTitle = APP.getString(R.string.local_book_bar_menu_right);
			break;
		case 1:
			mPageTitle = APP.getString(R.string.local_book_bar_menu_left);
			break;

		default:
			break;
		}

		return mPageTitle;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);

	}
}

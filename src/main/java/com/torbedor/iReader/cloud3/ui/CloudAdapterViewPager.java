/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view at a position
 * to the container and returns that same view as its key, isViewFromObject matches that key by
 * identity, and destroyItem removes the view again.
 */
package com.torbedor.iReader.cloud3.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @Description 云详情的适配器
 * 
 */
public class CloudAdapterViewPager extends PagerAdapter {

	private List<View> pages = null;

	public CloudAdapterViewPager(List<View> viewlist) {
		pages = viewlist;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		// Positions 0 to 3 get fixed titles, and any other position gets an empty string.
		switch (position) {

		case 0:
			title = "书籍";
			break;
		case 1:
			title = "有声";
			break;
		case 2:
			title = "预订";
			break;
		case 3:
			title = "笔记本";
			break;
		}
		return title;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}
}

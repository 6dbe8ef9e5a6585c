/*
 * Measures a list's content height by inflating and measuring each item view off-screen, without
 * attaching it.
 */
package com.torbedor.iReader.tools;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	/**
	 * 按给定宽度测量前maxCount项（含分隔线）的总高度
	 */
	public static int measureListHeight(ListView listView, ListAdapter adapter, int maxCount, int width) {
		// For example, 5 items with maxCount 3, each 40px high, and a 1px divider give 3*40 + 2*1
		// = 122.
		int count = Math.min(adapter.getCount(), maxCount);
		int height = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			// Passing null as convertView makes the adapter create a new view for every item
			// measured.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			height += item.getMeasuredHeight();
		}
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}
		return height;
	}

	public static int getListViewHeight(ListView listView, ListAdapter adapter, int maxCount, int width) {
		// Adds the list's own top and bottom padding to the measured item height.
		return measureListHeight(listView, adapter, maxCount, width) + listView.getPaddingTop() + listView.getPaddingBottom();
	}
}

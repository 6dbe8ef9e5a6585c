/*
 * Serves a fixed list of prebuilt views to a ViewPager: instantiateItem attaches the view at a
 * position and returns it as the page key, and destroyItem detaches it.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the guide: one view each, in list order.
 */
public class SelBookPagerAdapter extends PagerAdapter {

    private ArrayList<View> mViews;

    public SelBookPagerAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

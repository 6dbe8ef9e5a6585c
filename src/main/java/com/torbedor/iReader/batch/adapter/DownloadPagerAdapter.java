package com.torbedor.iReader.batch.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** One page per DownloadTab, titled with the tab's title. */
public class DownloadPagerAdapter extends PagerAdapter {

    private final List<DownloadTab> mTabs;

    /** The page shown first is set on the pager by its page. */
    public DownloadPagerAdapter(List<DownloadTab> tabs, int firstPage) {
        mTabs = tabs;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mTabs.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}

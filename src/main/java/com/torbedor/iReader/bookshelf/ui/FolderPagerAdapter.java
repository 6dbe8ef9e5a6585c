/*
 * Supplies one ViewGridFolder page per folder name to a ViewPager and fills each page with a
 * FolderAdapter over the books that BookShelfManager returns for that folder. Grid views are
 * cached by position and reused after resetView when a page is built again, but a fresh adapter is
 * attached each time. Because getItemPosition always reports POSITION_NONE, notifyDataSetChanged
 * makes the pager rebuild every page. setFolderNames clears the cache, so pages for the new list
 * are inflated anew.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;

import java.util.ArrayList;

public class FolderPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by page position. Entries stay after destroyItem, so a page that scrolls back into
     * range reuses its earlier view.
     */
    private ArrayMap<Integer, ViewGridFolder> gridViews;
    private ArrayList<String> folderNames;

    public FolderPagerAdapter(Context context, ArrayList<String> folderNameList) {
        this.context = context;
        folderNames = folderNameList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridViews = new ArrayMap<Integer, ViewGridFolder>();
    }

    public void setFolderNames(ArrayList<String> folderNameList) {
        folderNames = folderNameList;
        gridViews.clear();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return folderNames == null ? 0 : folderNames.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "".toString();
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGridFolder gridView;

        if (gridViews.containsKey(position)) {
            gridView = gridViews.get(position);
            gridView.resetView();
        } else {
            gridView = (ViewGridFolder) inflater.inflate(R.layout.grid_view_folder, null);
            gridViews.put(position, gridView);
        }
        // The view id becomes the page position, so the third folder page gets id 2.
        gridView.setId(position);

        String folderClassName = folderNames.get(position);
        gridView.setmClassName(folderClassName);

        FolderAdapter adapterFolder = new FolderAdapter(APP.getAppContext(),
                BookShelfManager.getInstance().getFolderBooks(folderClassName));
        gridView.setAdapter(adapterFolder);

        container.addView(gridView);
        return gridView;
    }

}

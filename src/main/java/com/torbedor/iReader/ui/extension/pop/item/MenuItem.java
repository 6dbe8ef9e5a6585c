/*
 * Plain data for one menu entry: display name, image resource, id, and a visibility that defaults
 * to View.VISIBLE.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

/**
 * Entry of the app's menus.
 */
public class MenuItem {
    public int mId;
    public String mName;
    public int mImageId;
    public int mVISIBLE = View.VISIBLE;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }
}

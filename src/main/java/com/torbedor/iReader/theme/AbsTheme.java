package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * A skin is a directory under PATH.getSkinDir() named after the skin. It may hold a PNG for any
 * drawable, named after the resource entry; everything else comes from the app's resources.
 */
public abstract class AbsTheme implements ITheme {
    protected String mSkinName;
    protected Context mContext;

    public AbsTheme(String skinName, Context context) {
        mSkinName = skinName;
        mContext = context;
    }

    @Override
    public void initVersion(String skinName) {
        if (skinName != null) {
            mSkinName = skinName;
        }
    }

    @Override
    public boolean isCurrDefaultSkin(String skinName) {
        return skinName == null || DEFAULT_SKIN_NAME.equals(skinName);
    }

    @Override
    public int loadColor(int resId) {
        return mContext.getResources().getColor(resId);
    }

    @Override
    public Drawable theme(int resId) {
        if (isCurrDefaultSkin(mSkinName)) {
            return null;
        }
        String path = PATH.getSkinDir() + mSkinName + "/" + mContext.getResources().getResourceEntryName(resId) + ".png";
        return FILE.isExist(path) ? new BitmapDrawable(mContext.getResources(), path) : null;
    }
}

package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.cache.VolleyLoader;

/** Icon of a row of the local image list: a resource, or a small copy of the image file. */
public class LocalIconImageView extends ImageView {

    public LocalIconImageView(Context context) {
        super(context);
    }

    public LocalIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcBitmap(int resId) {
        setImageResource(resId);
    }

    public void setSrcBitmapPath(String path) {
        int size = getResources().getDisplayMetrics().widthPixels / 6;
        setImageBitmap(VolleyLoader.getInstance().get(path, size, size));
    }
}

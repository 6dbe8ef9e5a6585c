/*
 * Adds an icon view before the children ItemLineView already holds and an arrow view after them,
 * with setters for the title, icon, arrow and red point. The icon can come from a drawable or from
 * a URL loaded through VolleyLoader.
 */
package com.torbedor.iReader.ui.view.discover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/**
 * A discover row: an icon before the title and an arrow at the end.
 */
public class DiscoverItemLineView extends ItemLineView {

    private ImageView mIconView;
    private ImageView mArrowView;

    public DiscoverItemLineView(Context context) {
        super(context);
        // A 24 dp square icon, converted to pixels for this context.
        int size = Util.dipToPixel2(context, 24);
        mIconView = new ImageView(context);
        // Index 0 puts the icon before the row's existing views; the arrow is appended at the end.
        addView(mIconView, 0, new LayoutParams(size, size));
        mArrowView = new ImageView(context);
        addView(mArrowView);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setIconDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
    }

    /**
     * The icon is loaded from url; the drawable set before stays until it arrives.
     */
    public void setLeftIcon(String url) {
        VolleyLoader.getInstance().get(url, null, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The bitmap from the loader's response replaces whatever icon is showing.
                mIconView.setImageBitmap(response.mBitmap);
            }

            // An error does nothing, so the current icon stays.
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    public void setArrowDrawable(Drawable drawable) {
        mArrowView.setImageDrawable(drawable);
    }

    public void setNewRedPointVisibility(boolean visible) {
        // Passes through to the row's red point.
        setRedPoint(visible);
    }
}

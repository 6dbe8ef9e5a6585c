/*
 * Shows one image item per entry of a drawable list, each fitted inside its item. The list is
 * stored as given, not copied, so the caller's later changes to it show once the adapter is
 * notified.
 */
package com.torbedor.iReader.ui.view.themeDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * One picture per slot; a slot shows whatever drawable the list holds for it.
 */
public class ThemeGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Drawable> mDrawables;

    public ThemeGalleryAdapter(Context context, ArrayList<Drawable> drawables) {
        mContext = context;
        mDrawables = drawables;
    }

    @Override
    public int getItemCount() {
        return mDrawables.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each item is three fifths of the parent's width, e.g. 600 px gives 360 px, leaving room
        // for parts of neighbouring items. A parent not yet laid out has width 0 and gives 0-wide
        // items.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(parent.getWidth() * 3 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        // An 8 dp margin on every side separates neighbouring pictures.
        int margin = Util.dipToPixel2(mContext, 8);
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(mDrawables.get(position));
    }
}

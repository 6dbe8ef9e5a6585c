package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.Util;

/** Holder of a download row (DownloadItemLayout); subclasses bind one kind of entry into it. */
public abstract class DownloadItemHolder<T> extends RecyclerView.ViewHolder {

    /** What a row tells its list: a check box changed, a tap, the more menu's delete. */
    public interface ItemListener {
        void onCheckChanged();

        void onItemClick(DownloadData item);

        void onDeleteClick(DownloadData item);
    }

    final Context context;
    ItemListener listener;
    final ThreeStateCheckBox checkBox;
    final LinearLayout contentLayout;
    final DownloadItemLayout.CoverView coverView;
    final TextView titleView;
    final TextView authorView;
    final TextView infoView;
    final TextView statusView;
    final TextView trialView;
    final ImageView moreView;
    final View dividerView;
    /** How far the content moves right in manage mode: the check box's room. */
    final float multiModeOffset;
    final int dividerHeight;
    final int itemPadding;
    final int itemTopPadding;
    /** How far the more menu opens left of and above the button. */
    final int menuOffset;
    final int tingMenuOffset;

    DownloadItemHolder(Context context, DownloadItemLayout itemView) {
        super(itemView);
        this.context = context;
        checkBox = itemView.checkBox;
        contentLayout = itemView.contentLayout;
        coverView = itemView.coverView;
        titleView = itemView.titleView;
        authorView = itemView.authorView;
        infoView = itemView.infoView;
        statusView = itemView.statusView;
        trialView = itemView.trialView;
        moreView = itemView.moreView;
        dividerView = itemView.dividerView;
        multiModeOffset = context.getResources().getDimensionPixelSize(R.dimen.download_manage_view_height);
        dividerHeight = 1;
        itemPadding = Util.dipToPixel(context, 16);
        itemTopPadding = Util.dipToPixel(context, 12);
        menuOffset = Util.dipToPixel(context, 40);
        tingMenuOffset = Util.dipToPixel(context, 56);
    }

    abstract void bind(DownloadItemHolder holder, T item, boolean isMultiModeOn);
}

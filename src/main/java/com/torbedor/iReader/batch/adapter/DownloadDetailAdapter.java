/*
 * Reuses DownloadedAdapter's check and manage logic for one book's chapters, adds public names for
 * select-all and selection refresh, and builds chapter rows instead of album rows.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.iReader.batch.presenter.DownloadDetailPresenter;

/** The downloaded chapters of one book. */
public class DownloadDetailAdapter extends DownloadedAdapter<DownloadDetailPresenter> {

    public DownloadDetailAdapter(Context context, DownloadDetailPresenter presenter) {
        super(context, presenter);
    }

    public void setAllSelected(boolean allSelected) {
        setAllChecked(allSelected);
    }

    public void updateSelectionState() {
        notifySelectChanged();
    }

    @Override
    public DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets a fresh DownloadItemLayout; viewType is ignored because all rows share
        // one layout.
        return new ChapterDownloadAdapterItem(mContext, new DownloadItemLayout(mContext));
    }
}

/*
 * Shows DownloadData entries and reports selection to a presenter that also serves as the row
 * listener type. Check state lives on the entries (status 1 counts as checked), so counts and
 * selections come from scanning mData. Every bulk change ends in notifySelectChanged, which tells
 * only the presenter and does not redraw rows.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torbedor.iReader.batch.model.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded books. The check state lives in the entries; the presenter hears of every
 * change, of taps outside manage mode and of the more menu's delete.
 */
public class DownloadedAdapter<P extends DownloadItemHolder.ItemListener> extends RecyclerView.Adapter<DownloadItemHolder> {

    protected final Context mContext;
    protected final P mPresenter;
    private final ArrayList<DownloadData> mData = new ArrayList<DownloadData>();
    private boolean mManageMode;

    /**
     * Rows call this listener, not the presenter. In manage mode a tap only reports a check
     * change; outside it, the tap becomes an item click.
     */
    private final DownloadItemHolder.ItemListener mItemListener = new DownloadItemHolder.ItemListener() {
        @Override
        public void onCheckChanged() {
            mPresenter.onCheckChanged();
        }

        @Override
        public void onItemClick(DownloadData item) {
            if (mManageMode) {
                mPresenter.onCheckChanged();
            } else {
                mPresenter.onItemClick(item);
            }
        }

        @Override
        public void onDeleteClick(DownloadData item) {
            mPresenter.onDeleteClick(item);
        }
    };

    public DownloadedAdapter(Context context, P presenter) {
        mContext = context;
        mPresenter = presenter;
    }

    /** allSelected checks every entry. */
    public void setData(List<? extends DownloadData> data, boolean allSelected) {
        mData.clear();
        // No list notify happens here; with allSelected only the presenter hears of it, so the
        // caller refreshes the rows.
        mData.addAll(data);
        if (allSelected) {
            setAllChecked(true);
        }
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    public List<DownloadData> getSelectedItems() {
        ArrayList<DownloadData> selected = new ArrayList<DownloadData>();
        for (DownloadData data : mData) {
            if (data.getCheckedStatus() == 1) {
                selected.add(data);
            }
        }
        return selected;
    }

    /** Disabled entries keep their state. */
    public void setAllChecked(boolean checked) {
        for (DownloadData data : mData) {
            if (data.getCheckedStatus() != 2) {
                // Only stored statuses change; visible check boxes update when rows rebind, e.g.
                // after setManageMode's notifyDataSetChanged.
                data.setCheckStatus(checked ? 1 : 0);
            }
        }
        notifySelectChanged();
    }

    /** Leaving manage mode unchecks everything. */
    public void setManageMode(boolean manageMode) {
        mManageMode = manageMode;
        if (!manageMode) {
            // Unchecking first lets the presenter see the cleared selection before all rows rebind
            // in the new mode.
            setAllChecked(false);
        }
        notifyDataSetChanged();
    }

    public void notifySelectChanged() {
        mPresenter.onCheckChanged();
    }

    @Override
    public DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumDownloadAdapterItem(mContext, new DownloadItemLayout(mContext));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(DownloadItemHolder holder, int position) {
        // The listener is set at bind rather than at creation, so subclasses that override
        // onCreateViewHolder, such as DownloadDetailAdapter, need not set it.
        holder.listener = mItemListener;
        holder.bind(holder, mData.get(position), mManageMode);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

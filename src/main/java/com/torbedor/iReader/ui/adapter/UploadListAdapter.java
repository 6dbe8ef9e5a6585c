/*
 * Shows the files of a Wi-Fi transfer as rows built in code, one per FileIndexItem, each with the
 * name, a progress text and a status view. setData replaces the whole list and redraws it. Each
 * bind reads the item's name, upload status and sizes, so the screen changes only when setData or
 * another notify call rebinds the rows.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;

import java.util.List;

/**
 * Rows of the Wi-Fi transfer list: name, progress text (R.id.progress) and state dot
 * (R.id.status); each row is tagged with its item.
 */
public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.Holder> {

    private final Context mContext;
    private List<FileIndexItem> mData;

    /**
     * The presenter is not kept. Only the context is used, to build rows and convert sizes.
     */
    public UploadListAdapter(Context context, WifiSendPresenter presenter) {
        mContext = context;
    }

    public void setData(List<FileIndexItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 16dp in pixels serves as the row padding; half of it sets the progress text margins and
        // the status view's size.
        int padding = Util.dipToPixel2(mContext, 16);
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(mContext);
        name.setSingleLine();
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView progress = new TextView(mContext);
        progress.setId(R.id.progress);
        progress.setPadding(padding / 2, 0, padding / 2, 0);
        row.addView(progress);
        UploadStatusView status = new UploadStatusView(mContext);
        status.setId(R.id.status);
        row.addView(status, new LinearLayout.LayoutParams(padding / 2, padding / 2));
        return new Holder(row, name, progress, status);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FileIndexItem item = mData.get(position);
        holder.itemView.setTag(item);
        holder.name.setText(item.mFileName);
        holder.status.setStatus(item.mUploadStatus);
        // Status 4 and 5 show fixed failure and success texts. Status 2 shows the formatted sent
        // size, a slash and the formatted total size. Any other value shows the waiting text.
        holder.progress.setText(item.mUploadStatus == 4 ? "传输失败" : item.mUploadStatus == 5 ? "传输成功"
                : item.mUploadStatus == 2 ? Util.getFileSizeFormatStr(item.mUploadSize) + "/" + Util.getFileSizeFormatStr(item.mTotalSize) : "等待传输");
    }

    /**
     * Keeps the row's child views so binding does not search the view tree.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView progress;
        final UploadStatusView status;

        Holder(LinearLayout row, TextView name, TextView progress, UploadStatusView status) {
            super(row);
            this.name = name;
            this.progress = progress;
            this.status = status;
        }
    }
}

/*
 * Lists chapters being downloaded, one ChapterBean per row built in code: a weighted
 * name-and-state text, a pause/start text and a delete text. setData, clearData and removeItem
 * redraw the whole list. updateProgress finds one row by book and chapter and redraws only that
 * row. Clicks go to the DownloadView set through setItemListener.
 */
package com.torbedor.iReader.batch.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

import contract.DownloadView;

/**
 * The chapters being downloaded: name and state, a pause/start button and a delete button, which
 * report to the item listener. The rows need nothing of the presenter.
 */
public class DownloadingAdapter<P> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<ChapterBean> mData = new ArrayList<ChapterBean>();
    private DownloadView mListener;

    public DownloadingAdapter(P presenter) {
    }

    public void setItemListener(DownloadView listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setData(List<? extends DownloadData> data) {
        mData.clear();
        // Unchecked cast: every entry must be a ChapterBean, or a ClassCastException is thrown
        // when the entry is read later.
        mData.addAll((List<ChapterBean>) data);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void removeItem(DownloadData item) {
        mData.remove(item);
        notifyDataSetChanged();
    }

    /** status as DOWNLOAD_INFO's (1 running, 2 paused, 3 failed, 4 done), progress in percent. */
    public void updateProgress(String bookId, int chapterId, int status, int progress) {
        // The book id is compared as text, e.g. "12" matches an mBookId of 12. Only the first
        // match is updated, and an unknown pair changes nothing.
        for (int i = 0; i < mData.size(); i++) {
            ChapterBean bean = mData.get(i);
            if (String.valueOf(bean.mBookId).equals(bookId) && bean.mChapterId == chapterId) {
                bean.mStatus = status;
                bean.mProgress = progress;
                // Rebinds just this row, so progress ticks leave the other rows alone.
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(parent.getContext(), 60)));
        int padding = Util.dipToPixel(parent.getContext(), 16);
        // Creates three TextViews in a fixed order: 0 the weighted name and state, 1 pause/start,
        // 2 delete. Binding reads them back by index. Only the first has dark text and no right
        // padding.
        for (int i = 0; i < 3; i++) {
            TextView text = new TextView(parent.getContext());
            text.setPadding(padding, 0, i == 0 ? 0 : padding, 0);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(parent.getResources().getColor(i == 0 ? R.color.color_222222 : R.color.theme_red_font_color));
            row.addView(text, i == 0 ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ((TextView) row.getChildAt(2)).setText(R.string.download_delete);
        // An empty anonymous holder is enough, because binding reaches the texts through itemView.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChapterBean bean = mData.get(position);
        ViewGroup row = (ViewGroup) holder.itemView;
        // Status 1 shows the percent, e.g. 45 gives "45%"; 2 shows paused, 3 shows failed, and any
        // other status, 4 included, shows the waiting text.
        String state = bean.mStatus == 1 ? bean.mProgress + "%" : row.getResources().getString(
                bean.mStatus == 2 ? R.string.download_paused : bean.mStatus == 3 ? R.string.download_fail : R.string.download_waiting);
        ((TextView) row.getChildAt(0)).setText(bean.mChapterName + "\n" + state);
        ((TextView) row.getChildAt(1)).setText(bean.mStatus == 1 ? R.string.download_pause : R.string.download_start);
        // Listeners are set again on each bind so that they capture the bean now at this position.
        // Both the pause and the start label call onItemPause, and a null listener makes the click
        // do nothing.
        row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemPause(bean);
                }
            }
        });
        row.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemDelete(bean);
                }
            }
        });
    }
}

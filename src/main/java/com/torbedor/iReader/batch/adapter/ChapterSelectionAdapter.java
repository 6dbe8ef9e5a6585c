/*
 * Supplies one row per chapter to a list widget, reusing rows. A new row is a LinearLayout wrapped
 * by a ChapterDownloadItem that is stored in the view's tag, and a recycled row gets that holder
 * back from the tag. Each getView call rebinds the chapter at that position.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.List;

/** The chapters offered for download, one ChapterDownloadItem row each. */
public class ChapterSelectionAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DownloadData> mChapters;

    public ChapterSelectionAdapter(Context context, List<DownloadData> chapters) {
        mContext = context;
        mChapters = chapters;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mChapters == null ? 0 : mChapters.size();
    }

    @Override
    public Object getItem(int position) {
        return mChapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterDownloadItem holder;
        if (convertView == null) {
            convertView = new LinearLayout(mContext);
            holder = new ChapterDownloadItem((LinearLayout) convertView, mContext);
            convertView.setTag(holder);
        } else {
            holder = (ChapterDownloadItem) convertView.getTag();
        }
        // Each entry is cast to ChapterBean, so the list must hold ChapterBean instances.
        holder.bind(holder, (ChapterBean) mChapters.get(position));
        return convertView;
    }
}

package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.cloud3.vo.NoteChangeListener;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The notes of a book, newest first, with a date label row before each day's first note. A label
 * row's item is the note below it.
 */
public class NoteListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<LocalIdeaBean> mNotes = new ArrayList<LocalIdeaBean>();
    private final ArrayList<LocalIdeaBean> mRows = new ArrayList<LocalIdeaBean>();
    private NoteChangeListener mListener;

    public static class NoteLabelHolder {
        TextView date;
    }

    public static class NoteViewHolder {
        public LocalIdeaBean note;
        TextView summary;
        TextView remark;
    }

    public NoteListAdapter(Context context, CloudBook2 data) {
        mContext = context;
        setData(data);
    }

    public void setNoteChangeListener(NoteChangeListener listener) {
        mListener = listener;
    }

    public void setData(CloudBook2 data) {
        mNotes.clear();
        if (data != null) {
            mNotes.addAll(data.highLights);
            mNotes.addAll(data.percentIdeas);
        }
        buildRows();
    }

    public void replaceItem(int position, LocalIdeaBean note) {
        mNotes.set(mNotes.indexOf(mRows.get(position)), note);
        buildRows();
    }

    public void removeItem(LocalIdeaBean note) {
        mNotes.remove(note);
        buildRows();
    }

    /** The row of the note itself (not of its label), -1 when absent. */
    public int indexOf(LocalIdeaBean note) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i) == note && !isLabel(i)) {
                return i;
            }
        }
        return -1;
    }

    private void buildRows() {
        Collections.sort(mNotes, new Comparator<LocalIdeaBean>() {
            @Override
            public int compare(LocalIdeaBean lhs, LocalIdeaBean rhs) {
                return lhs.style == rhs.style ? 0 : (lhs.style > rhs.style ? -1 : 1);
            }
        });
        mRows.clear();
        String day = null;
        for (LocalIdeaBean note : mNotes) {
            if (!Util.getyyyy_MM_dd(note.style).equals(day)) {
                day = Util.getyyyy_MM_dd(note.style);
                mRows.add(note);
            }
            mRows.add(note);
        }
    }

    /** A label row is the first row, or one whose note differs from the row above and is of another day. */
    private boolean isLabel(int position) {
        if (position == 0) {
            return true;
        }
        LocalIdeaBean above = mRows.get(position - 1);
        LocalIdeaBean note = mRows.get(position);
        return above != note && !Util.getyyyy_MM_dd(above.style).equals(Util.getyyyy_MM_dd(note.style));
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isLabel(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalIdeaBean note = mRows.get(position);
        if (isLabel(position)) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.cloud_note_book_list_item_label, null);
                NoteLabelHolder holder = new NoteLabelHolder();
                holder.date = (TextView) convertView.findViewById(R.id.cloudnoteDate);
                convertView.setTag(holder);
            }
            ((NoteLabelHolder) convertView.getTag()).date.setText(Util.getyyyy_MM_dd(note.style));
            return convertView;
        }
        if (convertView == null) {
            convertView = createNoteView();
        }
        NoteViewHolder holder = (NoteViewHolder) convertView.getTag();
        holder.note = note;
        holder.summary.setText(note.summary);
        holder.remark.setText(note.remark);
        holder.remark.setVisibility(note.remark == null || note.remark.length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private View createNoteView() {
        int padding = Util.dipToPixel2(16);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);
        final NoteViewHolder holder = new NoteViewHolder();
        holder.summary = new TextView(mContext);
        holder.remark = new TextView(mContext);
        layout.addView(holder.summary);
        layout.addView(holder.remark);
        LinearLayout actions = new LinearLayout(mContext);
        int[] names = {R.string.w2c_note_delete, R.string.w2c_note_edit, R.string.w2c_note_share};
        for (int i = 0; i < names.length; i++) {
            final int eventType = i + 1;
            TextView action = new TextView(mContext);
            action.setText(names[i]);
            action.setPadding(0, padding / 2, padding, padding / 2);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNoteEvent(holder.note, eventType);
                    }
                }
            });
            actions.addView(action);
        }
        layout.addView(actions);
        layout.setTag(holder);
        return layout;
    }
}

package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * The cloud notebooks, one row each: the book's name and its number of notes.
 */
public class NoteBookAdapter extends BaseAdapter {

    public interface NoteBookClickListener {
        void onNoteBookClick(NoteBook noteBook);
    }

    private final Context mContext;
    private ArrayList<NoteBook> mNoteBooks = new ArrayList<NoteBook>();
    private NoteBookClickListener mListener;

    public NoteBookAdapter(Context context) {
        mContext = context;
    }

    public void setNoteBookClickListener(NoteBookClickListener listener) {
        mListener = listener;
    }

    public void setNoteBooks(ArrayList<NoteBook> noteBooks) {
        mNoteBooks = noteBooks;
    }

    /** The book with the same key takes the place of the old one; one without notes leaves. */
    public void updateNoteBook(NoteBook noteBook) {
        for (int i = 0; noteBook != null && i < mNoteBooks.size(); i++) {
            if (mNoteBooks.get(i).mUnique != null && mNoteBooks.get(i).mUnique.equals(noteBook.mUnique)) {
                if (noteBook.mTotalNoteNum > 0) {
                    mNoteBooks.set(i, noteBook);
                } else {
                    mNoteBooks.remove(i);
                }
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mNoteBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mNoteBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(mContext);
            int padding = Util.dipToPixel2(16);
            view.setPadding(padding, padding, padding, padding);
        }
        final NoteBook book = mNoteBooks.get(position);
        view.setText(book.mBookName + "  (" + book.mTotalNoteNum + ")");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNoteBookClick(book);
                }
            }
        });
        return view;
    }
}

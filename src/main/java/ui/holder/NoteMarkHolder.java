package ui.holder;

import android.content.Context;

import ui.adapter.NoteManager;

/** The row of a bookmark. */
public class NoteMarkHolder extends NoteViewHolder {
    public NoteMarkHolder(Context context, NoteManager manager) {
        super(context, manager);
    }
}

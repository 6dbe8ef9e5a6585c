package ui.holder;

import android.content.Context;

import ui.adapter.NoteManager;

/** The row of a idea. */
public class NoteTextHolder extends NoteViewHolder {
    public NoteTextHolder(Context context, NoteManager manager) {
        super(context, manager);
    }
}

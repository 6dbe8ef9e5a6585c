package ui.holder;

import android.content.Context;

import ui.adapter.NoteManager;

/** The row of a highlighted line. */
public class NoteLineHolder extends NoteViewHolder {
    public NoteLineHolder(Context context, NoteManager manager) {
        super(context, manager);
    }
}

/*
 * Base holder for note list rows; the shown subclasses only pass their arguments through, so every
 * row is a padded plain TextView. bind builds the row text from the item and installs a click
 * handler that reads the listener field at tap time, so setListener may come before or after bind.
 */
package ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.NoteItem;
import com.torbedor.iReader.tools.Util;

import ui.adapter.NoteManager;
import ui.listener.NoteItemListener;

/**
 * A row of the note list: the passage, and the note on it when there is one; a tap goes to the
 * listener.
 */
public class NoteViewHolder extends RecyclerView.ViewHolder {
    protected final NoteManager manager;
    protected NoteItemListener listener;

    public NoteViewHolder(Context context, NoteManager manager) {
        super(new TextView(context));
        this.manager = manager;
        // 16 dp on the sides and half of it, 8 dp, above and below.
        int padding = Util.dipToPixel2(16);
        itemView.setPadding(padding, padding / 2, padding, padding / 2);
    }

    public void setListener(NoteItemListener listener) {
        this.listener = listener;
    }

    public void bind(final NoteItem item, final int position) {
        String text = "";
        if (item instanceof LocalIdeaBean) {
            LocalIdeaBean note = (LocalIdeaBean) item;
            // Summary alone when the remark is null or empty, else summary, newline, remark; items
            // that are not LocalIdeaBean get empty text.
            text = note.remark == null || note.remark.length() == 0 ? note.summary : note.summary + "\n" + note.remark;
        }
        ((TextView) itemView).setText(text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }
}

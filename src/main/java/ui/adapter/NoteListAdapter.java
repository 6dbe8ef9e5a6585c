/*
 * RecyclerView adapter for note items of several kinds. Each item reports its UI type through
 * getUIType; createHolder turns that type into a text, line or mark holder built with the shared
 * context and NoteManager, and gives it the current listener. Binding passes the item and its
 * position to the holder's bind. The list is held by reference, and the mutators change it in
 * place without notifying the RecyclerView.
 */
package ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.NoteItem;
import ui.holder.NoteLineHolder;
import ui.holder.NoteMarkHolder;
import ui.holder.NoteTextHolder;
import ui.holder.NoteViewHolder;
import ui.listener.NoteItemListener;

import java.util.LinkedList;
import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids compared with getUIType; TYPE_INVALID is returned when there is no list or the
     * position is past its end.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_NOTE_ALT = 3;
    public static final int TYPE_HEADER = 4;
    public static final int TYPE_LINE = 5;
    public static final int TYPE_MARK = 6;

    private Context context;

    private NoteManager noteManager;
    private NoteItemListener listener;
    private List<NoteItem> items;

    public NoteListAdapter(Context context, NoteManager manager) {
        this.context = context;
        this.noteManager = manager;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int type) {
        return createHolder(type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Binding is skipped when there is no holder or list, or the position is past the end of
        // the list.
        if (viewHolder != null && null != items && i < items.size()) {
            ((NoteViewHolder) viewHolder).bind(items.get(i), i);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null || position >= items.size() ? TYPE_INVALID : items.get(position).getUIType();
    }

    private RecyclerView.ViewHolder createHolder(int type) {
        NoteViewHolder holder = null;
        // TYPE_NOTE and TYPE_NOTE_ALT share the text holder; TYPE_HEADER, TYPE_INVALID and any
        // other value fall to default and give null.
        switch (type) {
            case TYPE_NOTE:
            case TYPE_NOTE_ALT:
                holder = new NoteTextHolder(context, noteManager);
                break;
            case TYPE_LINE:
                holder = new NoteLineHolder(context, noteManager);
                break;
            case TYPE_MARK:
                holder = new NoteMarkHolder(context, noteManager);
                break;
            default:
                break;
        }

        // The listener is handed over only at creation, so setListener reaches only holders
        // created after it.
        if (null != holder) {
            holder.setListener(listener);
        }

        return holder;
    }

    public void setItems(List<NoteItem> notes) {
        items = notes;
    }

    /**
     * Appends in place to the list given to setItems; before any setItems call it does nothing.
     */
    public void addItems(LinkedList<Note> children) {
        if (null != items) {
            items.addAll(children);
        }
    }

    public void removeItem(NoteItem item) {
        if (null != items) {
            items.remove(item);
        }
    }

    public void removeItems(List<NoteItem> list) {
        if (null != items) {
            items.removeAll(list);
        }
    }

    public void clear() {
        if (null != items) {
            items.clear();
        }
    }

    public NoteItem getItem(int position) {
        // Returns null when no list is set; a position out of range throws from List.get.
        return items == null ? null : items.get(position);
    }

    public List<NoteItem> getItems() {
        return items;
    }

    public void setListener(NoteItemListener listener) {
        this.listener = listener;
    }
}

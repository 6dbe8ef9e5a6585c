/*
 * RecyclerView adapter for a notebook's pages, each shown by a NotePageHolder inflated from
 * notebook_item with the shared NotePresenter. onCreateViewHolder and onBindViewHolder forward to
 * createHolder and bindHolder, which can also be called directly. The page list is held by
 * reference, and setPages replaces it without notifying the RecyclerView.
 */
package ui.notebook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.handwrite.engine.NotePage;
import com.torbedor.iReader.ui.presenter.NotePresenter;

import ui.notepage.NotePageHolder;

import java.util.List;

public class NotePageAdapter extends RecyclerView.Adapter {
    private Context context;
    private NotePresenter presenter;
    private List<NotePage> pages;

    public NotePageAdapter(Context context, NotePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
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

    public void setPages(List<NotePage> list) {
        pages = list;
    }

    public NotePageHolder createHolder(ViewGroup view, int type) {
        // The parent is passed so its layout params apply, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.notebook_item, view, false);

        return new NotePageHolder(root, presenter);

    }

    public void bindHolder(NotePageHolder holder, int i) {
        // Binding is skipped for a null holder, a missing list or a position past its end.
        if (holder != null && null != pages && i < pages.size()) {
            holder.bind(pages.get(i), i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every row gets the same kind of holder.
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((NotePageHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }


}

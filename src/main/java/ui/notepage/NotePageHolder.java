/*
 * Binds a notebook page to a row whose item_title text shows the formatted page number, and passes
 * taps with the page and position to the presenter, if one was given. The root view must contain a
 * TextView with the item_title id.
 */
package ui.notepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.handwrite.engine.NotePage;
import com.torbedor.iReader.ui.presenter.NotePresenter;

/** A page of a notebook: its number; a tap goes to the presenter. */
public class NotePageHolder extends RecyclerView.ViewHolder {
    private final NotePresenter presenter;

    public NotePageHolder(View root, NotePresenter presenter) {
        super(root);
        this.presenter = presenter;
    }

    /**
     * The click listener is replaced on each bind, so a recycled row reports its newest page and
     * position.
     */
    public void bind(final NotePage page, final int position) {
        ((TextView) itemView.findViewById(R.id.item_title)).setText(itemView.getContext().getString(R.string.w2c_note_page, page.mPageNum));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onPageClick(page, position);
                }
            }
        });
    }
}

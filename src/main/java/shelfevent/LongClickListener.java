/*
 * Two callbacks for a long-pressed book view and its position: the press and a notify step.
 */
package shelfevent;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface LongClickListener {
    void onLongClick(BookImageView book, int position);

    void onLongClickNotify(BookImageView book, int position);
}

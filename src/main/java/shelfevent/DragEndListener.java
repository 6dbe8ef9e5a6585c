/*
 * Callback interface receiving the shelf item and its drag view when a drag ends.
 */
package shelfevent;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

public interface DragEndListener {
    void onDragEnd(BookShelfItem bookItem, BookDragView dragView);
}

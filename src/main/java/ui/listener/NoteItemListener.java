/*
 * Callback receiving the tapped note item and its row position.
 */
package ui.listener;

import com.torbedor.iReader.idea.bean.NoteItem;

public interface NoteItemListener {
    void onItemClick(NoteItem item, int position);
}

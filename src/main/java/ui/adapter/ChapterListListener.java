/*
 * Click and long-click callbacks receive the row item, its adapter and its position.
 */
package ui.adapter;

public interface ChapterListListener {
    void onItemClick(Object object, Object adapter, int pos);

    void onItemLongClick(Object object, Object adapter, int pos);
}

/*
 * Callback that reports whether adding to a book list succeeded, and that list's id.
 */
package com.torbedor.iReader.online.ui.booklist;

/**
 * 加入书单的结果
 */
public interface AddToBookListListener {
    void onAddToBookList(boolean success, String bookListId);
}

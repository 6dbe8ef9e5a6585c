/*
 * Presenter for the book list detail page; it adds only a constructor to FragmentPresenter.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;

public class BookListPresenter extends FragmentPresenter<BookListDetailFragment> {

    public BookListPresenter(BookListDetailFragment view) {
        super(view);
    }
}

/*
 * Callback for a selected bookshelf mark, plus a refresh request.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.bookshelf.item.BookShelfMark;

public interface OnBookItemListener {

    public void onItemSelected(BookShelfMark item);

    public void onRefresh();

}

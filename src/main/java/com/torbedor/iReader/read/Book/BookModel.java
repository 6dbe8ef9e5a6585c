package com.torbedor.iReader.read.Book;

import java.util.ArrayList;

/** The bookmarks side of an open book. A null position means the current page. */
public interface BookModel {
    BookItem getBookItem();

    ArrayList<BookMark> getBookMarkList();

    boolean addBookMark(String position, float x, float y);

    boolean deleteBookMarks(ArrayList<BookMark> marks);
}

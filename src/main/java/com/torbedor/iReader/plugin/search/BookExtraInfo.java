/*
 * A plain holder of a book's id, name and author, with its publisher and category each given as an
 * id and a name. The constructor only copies its arguments into the public fields.
 */
package com.torbedor.iReader.plugin.search;

/**
 * Publisher and category of a book, for the search index.
 */
public class BookExtraInfo {
    public int bookId;
    public String bookName;
    public int publisherId;
    public String publisher;
    public int categoryId;
    public String categoryName;
    public String author;

    public BookExtraInfo(int bookId, String bookName, int publisherId, String publisher, int categoryId, String categoryName, String author) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.publisherId = publisherId;
        this.publisher = publisher;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.author = author;
    }
}

/*
 * Plain data holder for a book chosen for insertion into the editor.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

public class BookInsertInfo {
    public int bookId;
    public String bookName;
    public String author;
    public String pic;
}

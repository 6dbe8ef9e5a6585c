/*
 * Plain data holder for one selectable book: its id, links, title, sort position, size and
 * selection flag.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

public class SelectBookInfo {
    public int bookId;
    public String coverUrl;
    public String bookUrl;
    public int bookType;
    public String bookTitle;
    public int sortIndex;
    public int width;
    public int height;
    public boolean selected;
}

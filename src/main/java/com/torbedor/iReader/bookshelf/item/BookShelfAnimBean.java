package com.torbedor.iReader.bookshelf.item;

/**
 * The book that the reader closes, handed to the shelf for its close animation.
 */
public class BookShelfAnimBean {

    public int resourceType;

    public String filePath;

    public String coverPath;

    public int type;

    public String name;

    public int bookId;

    public boolean isFolder;
}

package com.torbedor.iReader.bookshelf.item;

/** A book the reader asked to be told about when its price drops. */
public class PriceRemindBook {
    public int bookId;
    public String bookName;
    public String author;
    public String coverUrl;
    public String price;
    /** The book's file is on the device. */
    public boolean isAsset;
}

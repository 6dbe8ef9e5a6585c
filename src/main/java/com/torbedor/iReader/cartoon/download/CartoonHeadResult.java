package com.torbedor.iReader.cartoon.download;

/** The server took a change of a comic's update reminder: the book and whether it now reminds. */
public class CartoonHeadResult {
    public String bookId;
    public boolean notify;
}

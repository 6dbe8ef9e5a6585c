package com.torbedor.iReader.read.chap;

/** One issue of a magazine as the store lists it. */
public class MagazineIssue {
    public String bookId;
    public String bookName;
    public String title;
    public String iconUrl;
    public String volumeId;
    public boolean isNew;
}
